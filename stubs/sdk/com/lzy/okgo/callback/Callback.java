// Stand-in written for this project: OkGo's request callback (the library is not served by any registry).
// Every method but convertResponse runs on the Android main thread; convertResponse runs on OkHttp's thread.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

public interface Callback<T> {

    void onStart(Request<T, ? extends Request> request);

    /** Turns the reply of a 2xx/3xx/4xx (but 404) status into the body handed to onSuccess. */
    T convertResponse(okhttp3.Response response) throws Throwable;

    void onSuccess(Response<T> response);

    void onCacheSuccess(Response<T> response);

    /** Transport failures, 404 and 5xx statuses (with the raw response), and conversion failures. */
    void onError(Response<T> response);

    void onFinish();

    void uploadProgress(Progress progress);

    void downloadProgress(Progress progress);
}
