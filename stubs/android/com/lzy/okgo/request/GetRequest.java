// Part of the stand-in for OkGo 2.x (com.lzy.okgo): an HTTP GET.
package com.lzy.okgo.request;

import okhttp3.Request;

public class GetRequest extends BaseRequest<GetRequest> {

    public GetRequest(String url) {
        super(url);
    }

    @Override
    protected void setMethod(Request.Builder builder) {
        builder.get();
    }
}
