// Stand-in written for this project: OkGo's PUT request (the library is not served by any registry).
package com.lzy.okgo.request;

import com.lzy.okgo.request.base.BodyRequest;

public class PutRequest<T> extends BodyRequest<T, PutRequest<T>> {

    public PutRequest(String url) {
        super(url);
    }

    @Override
    protected String method() {
        return "PUT";
    }
}
