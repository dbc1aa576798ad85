/*
 * Holds one downloaded report file's name, timestamp, size, absolute path and a selection flag,
 * and classifies the file by its name's extension into a PDF or EXCEL report constant.
 */
package com.lanvevan.tracker.model;

import android.text.TextUtils;

import com.lanvevan.tracker.common.Constants;

import java.io.Serializable;

public class DownloadFileEntry implements Serializable {
    private String fileName; //文件名
    private long createtime; //文件修改时间
    private long fileSize; //文件大小
    private boolean selected; //文件是否被选中
    private String absolutePath; //文件的绝对路径

    public DownloadFileEntry(){
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setCreatetime(long createtime) {
        this.createtime = createtime;
    }

    public long getCreatetime() {
        return createtime;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setAbsolutePath(String absolutePath) {
        this.absolutePath = absolutePath;
    }

    public String getAbsolutePath() {
        return absolutePath;
    }

    //1图片格式 2pdf格式
    public int getFileFormat(){
        // A null or empty name cannot be classified and falls back to ReportFile_EXCEL.
        if(TextUtils.isEmpty(fileName)){
            return Constants.ReportFile_EXCEL;
        }
        int lastPointIndex=fileName.lastIndexOf(".");//获取最后一个"."的位置
        // The dot must be neither the first nor the last character: "a.PDF" has the dot at index 1
        // and yields the extension "PDF", while ".pdf" or "report." skip to the default.
        if(lastPointIndex > 0 && lastPointIndex != fileName.length() - 1){
            String format=fileName.substring(lastPointIndex+1);
            if("PDF".equalsIgnoreCase(format)){
                return Constants.ReportFile_PDF; //pdf
            }
            // Every extension other than pdf, which is matched case-insensitively above, maps to
            // ReportFile_EXCEL.
            return Constants.ReportFile_EXCEL; //图片格式
        }
        return Constants.ReportFile_EXCEL;
    }
}
