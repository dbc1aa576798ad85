// Part of the stand-in for OkGo 2.x (com.lzy.okgo): a callback that writes the response body to
// destFileDir/destFileName, reporting the progress on the main looper, and hands over the File.
package com.lzy.okgo.callback;

import android.os.Environment;

import com.lzy.okgo.OkGo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Response;
import okhttp3.ResponseBody;

public abstract class FileCallback extends AbsCallback<File> {

    /** Default folder when none is given (as OkGo 2.x). */
    public static final String DM_TARGET_FOLDER = File.separator + "download" + File.separator;
    /** Least time (ms) between two progress reports. */
    private static final long REFRESH_TIME = 200;

    private final String mDestFileDir;
    private final String mDestFileName;

    public FileCallback(String destFileDir, String destFileName) {
        mDestFileDir = destFileDir;
        mDestFileName = destFileName;
    }

    @Override
    public File convertSuccess(Response response) throws Exception {
        String dirPath = mDestFileDir;
        if (dirPath == null || dirPath.length() == 0) {
            dirPath = Environment.getExternalStorageDirectory().getPath() + DM_TARGET_FOLDER;
        }
        String fileName = mDestFileName;
        if (fileName == null || fileName.length() == 0) {
            // When no name is given, this stub takes the last segment of the encoded URL path, or
            // "download" if that segment is empty. OkGo 2.x instead looks first for a file name in
            // the response's Content-Disposition header.
            String path = response.request().url().encodedPath();
            fileName = path.substring(path.lastIndexOf('/') + 1);
            if (fileName.length() == 0) fileName = "download";
        }
        File dir = new File(dirPath);
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create folder " + dir);
        }
        File file = new File(dir, fileName);
        ResponseBody body = response.body();
        if (body == null) {
            throw new IOException("empty response body");
        }
        final long total = body.contentLength();
        InputStream in = body.byteStream();
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            long sum = 0;
            long lastSum = 0;
            long lastTime = System.nanoTime() / 1000000;
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                sum += len;
                long now = System.nanoTime() / 1000000;
                if (now - lastTime >= REFRESH_TIME || sum == total) {
                    long speed = (sum - lastSum) * 1000 / Math.max(1, now - lastTime);
                    postProgress(sum, total, speed);
                    lastSum = sum;
                    lastTime = now;
                }
            }
            if (sum != lastSum || sum == 0) {
                long now = System.nanoTime() / 1000000;
                postProgress(sum, total, (sum - lastSum) * 1000 / Math.max(1, now - lastTime));
            }
            out.flush();
        } catch (Exception e) {
            out.close();
            file.delete();
            throw e;
        } finally {
            try {
                out.close();
            } catch (IOException ignored) {
            }
            in.close();
        }
        return file;
    }

    private void postProgress(final long current, final long total, final long speed) {
        final float progress = total > 0 ? current * 1.0f / total : -1f;
        OkGo.getInstance().getDelivery().post(new Runnable() {
            @Override
            public void run() {
                downloadProgress(current, total, progress, speed);
            }
        });
    }
}
