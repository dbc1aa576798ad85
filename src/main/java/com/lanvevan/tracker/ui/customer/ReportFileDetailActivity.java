/*
 * Shows the details of one generated report file and downloads it into the app's download
 * directory if it is not already there, so the user can open it in another app or email it as an
 * attachment. iniData reads the record and the format from the intent. iniView then builds the
 * local path from the report name, id and format, and either marks the file as downloaded or
 * starts an OkGo download. The download callbacks set isDownload, isError, the progress text and
 * the operation label. The row click and the title button read those flags to retry the download
 * after an error, or to launch a chooser once the file exists.
 */
package com.lanvevan.tracker.ui.customer;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.common.GpsApplication;
import com.lanvevan.tracker.model.ReportGeneratedFileListEntry;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.utils.DateUtil;
import com.lanvevan.tracker.utils.MarkerIconUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;

import java.io.File;

import okhttp3.Call;
import okhttp3.Response;

public class ReportFileDetailActivity extends BaseActivity {
    private static final String TAG = "ReportFileDetail";
    /**
     * Record taken from the "filedata" extra; its name, id, type and time range feed the labels,
     * the local file name, the download URL and the mail text.
     */
    private ReportGeneratedFileListEntry.RecordBean mFileData ;
    /**
     * Constants.ReportFile_EXCEL selects the .xlsx name and the Excel MIME type; any other value
     * is handled as PDF.
     */
    private int fileformat;

    private TextView tvDownloadProgress;
    private TextView tvOperation;
    /**
     * Download directory plus getFileName(); the view and mail intents both share this path.
     */
    private String  fileFullPath;
    /**
     * True only once a file of at least 200 bytes is on disk; openFile and sendMail refuse to act
     * until it is set.
     */
    private boolean isDownload=false;
    /**
     * Set by a failed or too-small download; it switches the row click from opening the file to
     * retrying, and the label to the refresh text.
     */
    private boolean isError =false;
    /**
     * Percentage kept across progress callbacks so that invalid progress values can still move it
     * forward.
     */
    private int totalProgress =0;

    @Override
    protected void iniData() {
        super.iniData();
        mFileData = (ReportGeneratedFileListEntry.RecordBean)getIntent().getSerializableExtra("filedata");
        if (mFileData==null){
            finish();
        }
        // A missing extra defaults to Excel.
        fileformat =getIntent().getIntExtra("fileformat",Constants.ReportFile_EXCEL);

    }

    @Override
    protected void iniView() {
        setContentView(R.layout.activity_file_detail);
        ((TextView)findViewById(R.id.tabs_title)).setText(mFileData.getReportname());
        findViewById(R.id.tabs_right_tv).setVisibility(View.VISIBLE);
        ((TextView)findViewById(R.id.tabs_right_tv)).setText(getStrByResId(R.string.email));  //发送邮件
        ((TextView)findViewById(R.id.tv_reporttype)).setText(getStrByResId(MarkerIconUtil.getReportTypeDisplay(mFileData.getReporttype())));  //报表类型
        ((TextView)findViewById(R.id.tv_devicenumber)).setText(""+mFileData.getDevicecount());  //设备数量
        ((TextView)findViewById(R.id.tv_fileid)).setText(""+mFileData.getReportfileid());
        ((TextView)findViewById(R.id.tv_begintime)).setText(DateUtil.getStringTimeByLong(mFileData.getDatastarttime()));  //开始时间
        ((TextView)findViewById(R.id.tv_endtime)).setText(DateUtil.getStringTimeByLong(mFileData.getDataendtime()));  //结束时间
        ((TextView)findViewById(R.id.tv_fileformat)).setText(fileformat==Constants.ReportFile_EXCEL?"Excel":"PDF");  //文件格式

        // Shows "0%" until the progress callbacks, an existing file or a failure change it.
        tvDownloadProgress= (TextView)findViewById(R.id.tv_downloadprogress);   //下载进度
        tvDownloadProgress.setText("0%");

        tvOperation = (TextView)findViewById(R.id.tv_operation);
        findViewById(R.id.rly_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleOptionClick();   //查看或重新下载
            }
        });

        // isError starts false, so the first label is the view-file text.
        setOperationText();  // 查看或重新下载

        String path= GpsApplication.downloadFilePath;
        String fileName=getFileName() ;
        // The name is derived only from report name, id and format, so a second visit to the same
        // report finds the earlier download; e.g. report "Trip", id 15, Excel gives Trip_15.xlsx.
        fileFullPath =GpsApplication.downloadFilePath+ fileName;
        if (new File(fileFullPath).exists()){
            Log.i(TAG,"File already downloaded:"+fileName);
            isDownload=true;
            tvDownloadProgress.setText("100%");
        }else {
            Log.i(TAG,"Need download file:"+fileName);
            // Downloads to the same directory and name that were just checked, so a later visit
            // skips the download.
            downloadFile(getFileDownloadUrl(), path,  fileName);
        }
    }

    private  String getFileName(){
        String fileName;
        if (fileformat==Constants.ReportFile_EXCEL){
            fileName=mFileData.getReportname()+"_"+mFileData.getReportfileid()+".xlsx";
        }else {
            fileName=mFileData.getReportname()+"_"+mFileData.getReportfileid()+".pdf";
        }
        return fileName;
    }

    private String getFileDownloadUrl(){
        // The id and the format integer are appended right after the configured base, so that base
        // must already end with the query separator; e.g. id 15 gives
        // ...reportfileid=15&filetype=<format>.
        return String.format("%sreportfileid=%s&filetype=%s",Constants.Config.REPORTDOWNLOAD_URL,mFileData.getReportfileid(),fileformat);
    }

    /**
     * Row click: after an error it retries the download, otherwise it tries to open the file.
     */
    private void handleOptionClick(){
        if (isError){
            String path= GpsApplication.downloadFilePath;
            String fileName=getFileName() ;
            Log.i(TAG,"download  file again:"+fileName);
            downloadFile(getFileDownloadUrl(), path,  fileName);
        } else {
            openFile();
        }
    }

    private void openFile() {
        if (isError){
            showShortToast(getStrByResId(R.string.filefailtips));
            return;
        }else if (!isDownload){
            showShortToast(getStrByResId(R.string.downloading));    //文件还在下载中
            return;
        }
        Intent intent=getFileIntent(fileFullPath);
        startActivity(Intent.createChooser(intent, getStrByResId(R.string.chooseapp)));
    }

    private Intent getFileIntent(String path ) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Lets the chosen viewer start as a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Uri uri=getFileUri(path, intent);
        if (fileformat==Constants.ReportFile_EXCEL){
            intent.setDataAndType(uri, "application/vnd.ms-excel");
        }else {
            intent.setDataAndType(uri, "application/pdf");
        }
        return intent;
    }

    private Uri getFileUri(String path ,Intent intent) {
        Uri uri = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(this, this.getPackageName()+".fileprovider", new File(path));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(new File(path));
        }
        return uri;
    }

    public void onTitleRightListener(View v){  //发送邮件
        sendMail();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onTitleLeftListener(View v) {  //返回
        onBackPressed();
    }

    public void onTitleRightTextListener(View view) {  //发送邮件
        sendMail();
    }

    /**
     * Uses the same gates as openFile, then sends the downloaded file as an attachment. The
     * subject is the report name with its time range, e.g. "Trip(start ~ end)", and the body lists
     * name, type, begin and end on separate lines.
     */
    private void sendMail(){
        if (isError){
            showShortToast(getStrByResId(R.string.filefailtips));
            return;
        }else if (!isDownload){
            showShortToast(getStrByResId(R.string.downloading));    //文件还在下载中
            return;
        }

        Intent intent=new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"reports@mail.example"});
        intent.putExtra(Intent.EXTRA_SUBJECT, mFileData.getReportname()+"("+DateUtil.getStringTimeByLong(mFileData.getDatastarttime())+" ~ "+DateUtil.getStringTimeByLong(mFileData.getDataendtime())+")");
        intent.putExtra(Intent.EXTRA_TEXT,getStrByResId(R.string.reportname)+":"+mFileData.getReportname()+"\n"
        +getStrByResId(R.string.reportType)+":"+getStrByResId(MarkerIconUtil.getReportTypeDisplay(mFileData.getReporttype()))+"\n"
        +getStrByResId(R.string.beginTime)+":"+DateUtil.getStringTimeByLong(mFileData.getDatastarttime())+"\n"
        +getStrByResId(R.string.endTime)+":"+DateUtil.getStringTimeByLong(mFileData.getDataendtime())+"\n");   //mail内容

        Uri uri=getFileUri(fileFullPath,intent);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // The message/rfc822 type limits the chooser to mail-capable apps.
        intent.setType("message/rfc822");
        startActivity(Intent.createChooser(intent, "Choose Email Client"));
    }

    private void downloadFile(String url,String dirPath,String fileName){
        // The dialog stays up for the whole download; onSuccess and onError both hide it.
        mProssDialog.setTitle(getStrByResId(R.string.downloading));

        mProssDialog.show();
        OkGo.get(url)
                .tag(this)
                .execute(new FileCallback(dirPath, fileName) {

                    @Override
                    public void onSuccess(File file, Call call, Response response) {
                        hideProssDialog();
                        // A body under 200 bytes is treated as a server error rather than a
                        // report. The file is deleted so the existence check in iniView does not
                        // take it as downloaded next time.
                        if (file.length()<200){  //文件过小，认为错误
                            isDownload=false;
                            tvDownloadProgress.setText(getStrByResId(R.string.fail));
                            isError=true;
                            showShortToast(getStrByResId(R.string.filefailtips)); //文件下载错误
                            file.delete();
                        }else {
                            isDownload=true;
                            isError=false;
                            totalProgress=100;
                            tvDownloadProgress.setText("100%");
                        }
                        setOperationText();
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        hideProssDialog();
                        Log.i(TAG,"############## Download file error:"+e.getMessage());
                        isDownload=false;
                        isError=true;
                        tvDownloadProgress.setText(getStrByResId(R.string.fail));
                        setOperationText();
                    }

                    @Override
                    public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
                        Log.i(TAG,"### download progress:"+progress);
                        // progress is a fraction, so 0.375 becomes 37. A negative value means the
                        // progress is unknown, and each callback then adds 2 to the previous
                        // value.
                        int progressInt= (int)(progress*100);
                        if (progressInt<0){  //进度无效，只能递增
                            totalProgress+=2;
                        }else {
                            totalProgress=progressInt;
                        }
                        // Values past 100 are held at 99, so stepping from 100 gives 102, shown as
                        // 99; the "100%" text then comes from onSuccess.
                        if (totalProgress>100){
                            totalProgress=99;
                        }

                        tvDownloadProgress.setText(totalProgress+"%");
                    }
                });
    }

    /**
     * The label reflects only isError: the refresh text after a failure, the view text otherwise.
     */
    private void setOperationText(){
        if (isError){
            tvOperation.setText(getStrByResId(R.string.refresh));
        }else {
            tvOperation.setText(getStrByResId(R.string.viewfile));
        }
    }
}
