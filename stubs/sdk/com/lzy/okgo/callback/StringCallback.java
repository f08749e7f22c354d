// Stand-in written for this project: OkGo's callback that reads the reply as a String (the library is not
// served by any registry).
package com.lzy.okgo.callback;

import android.util.Log;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

public abstract class StringCallback implements Callback<String> {

    @Override
    public String convertResponse(okhttp3.Response response) throws Throwable {
        return response.body() == null ? null : response.body().string();
    }

    @Override
    public void onStart(Request<String, ? extends Request> request) {
    }

    @Override
    public void onCacheSuccess(Response<String> response) {
    }

    @Override
    public void onError(Response<String> response) {
        Log.w("OkGo", "request failed", response.getException());
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void uploadProgress(Progress progress) {
    }

    @Override
    public void downloadProgress(Progress progress) {
    }
}
