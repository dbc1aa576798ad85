// Part of the stand-in for OkGo 2.x (com.lzy.okgo): an HTTP POST; with file params the body is
// multipart/form-data (one part per file, named by the key), otherwise an empty form.
package com.lzy.okgo.request;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostRequest extends BaseRequest<PostRequest> {

    private final List<String> mFileKeys = new ArrayList<>();
    private final List<File> mFiles = new ArrayList<>();

    public PostRequest(String url) {
        super(url);
    }

    public PostRequest addFileParams(String key, List<File> files) {
        if (key != null && files != null) {
            for (File file : files) {
                mFileKeys.add(key);
                mFiles.add(file);
            }
        }
        return this;
    }

    /**
     * The body carries only the files; OkGo 2.x's PostRequest also sends string params, which this
     * stub gives no way to set.
     */
    @Override
    protected void setMethod(Request.Builder builder) {
        RequestBody body;
        if (mFiles.isEmpty()) {
            body = new FormBody.Builder().build();
        } else {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (int i = 0; i < mFiles.size(); i++) {
                File file = mFiles.get(i);
                String type = URLConnection.guessContentTypeFromName(file.getName());
                MediaType mediaType = MediaType.parse(type == null ? "application/octet-stream" : type);
                multipart.addFormDataPart(mFileKeys.get(i), file.getName(), RequestBody.create(mediaType, file));
            }
            body = multipart.build();
        }
        builder.post(body);
    }
}
