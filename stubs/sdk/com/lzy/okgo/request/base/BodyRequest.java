// Stand-in written for this project: OkGo's request with a body (the library is not served by any registry).
// Without a body set, the params are sent as a form (empty when there are none).
package com.lzy.okgo.request.base;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.RequestBody;

public abstract class BodyRequest<T, R extends BodyRequest> extends Request<T, R> {

    private RequestBody body;

    protected BodyRequest(String url) {
        super(url);
    }

    @SuppressWarnings("unchecked")
    public R upRequestBody(RequestBody body) {
        this.body = body;
        return (R) this;
    }

    public R upJson(String json) {
        return upRequestBody(RequestBody.create(MediaType.parse("application/json;charset=utf-8"), json));
    }

    protected abstract String method();

    @Override
    protected void build(okhttp3.Request.Builder builder) {
        RequestBody b = body;
        if (b == null) {
            FormBody.Builder form = new FormBody.Builder();
            params.forEach(form::add);
            b = form.build();
        }
        builder.method(method(), b);
    }
}
