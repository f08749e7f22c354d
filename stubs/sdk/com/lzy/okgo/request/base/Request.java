// Stand-in written for this project: OkGo's request builder (the library is not served by any registry).
// execute() runs the call on OkHttp and hands the outcome to the callback on the Android main thread, as
// OkGo does: 404 and 5xx statuses go to onError with the raw response attached.
package com.lzy.okgo.request.base;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.ForwardingSource;
import okio.Okio;

/**
 * Builds an OkHttp call from url, headers, tag and the subclass's method and body, runs it on the
 * given or shared client with the call listed in OkGo so that cancelTag finds it, and posts
 * onStart, the outcome and download progress to the main thread. Unlike OkGo, it never reports
 * uploadProgress, since request bodies are sent unwrapped. It also has no cache modes, so
 * onCacheSuccess is never called.
 */
public abstract class Request<T, R extends Request> {

    protected final String url;
    protected final Map<String, String> params = new LinkedHashMap<>();
    private final Headers.Builder headers = new Headers.Builder();
    private Object tag;
    private OkHttpClient client;

    protected Request(String url) {
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R client(OkHttpClient client) {
        this.client = client;
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R params(Map<String, String> params) {
        this.params.putAll(params);
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R headers(String key, String value) {
        headers.set(key, value);
        return (R) this;
    }

    /** The method and body (and, for a request without body, the query) of the OkHttp request. */
    protected abstract void build(okhttp3.Request.Builder builder);

    public void execute(Callback<T> callback) {
        Request<T, R> request = this;
        onMain(() -> {
            callback.onStart(request);
            Call call;
            try {
                okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(url).headers(headers.build()).tag(tag);
                build(builder);
                call = (client != null ? client : OkGo.getInstance().getOkHttpClient()).newCall(builder.build());
            } catch (Throwable e) {
                finish(callback, Response.error(null, e));
                return;
            }
            OkGo.getInstance().calls().add(call);
            call.enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call c, IOException e) {
                    OkGo.getInstance().calls().remove(c);
                    finish(callback, Response.error(null, e));
                }

                @Override
                public void onResponse(Call c, okhttp3.Response raw) {
                    OkGo.getInstance().calls().remove(c);
                    if (raw.code() == 404 || raw.code() >= 500) {
                        raw.close();
                        finish(callback, Response.error(raw, new RuntimeException("network error! http response code is 404 or 5xx!")));
                        return;
                    }
                    try {
                        okhttp3.Response counted = raw.newBuilder().body(counting(raw.body(), callback)).build();
                        finish(callback, Response.success(callback.convertResponse(counted), raw));
                    } catch (Throwable e) {
                        raw.close();
                        finish(callback, Response.error(raw, e));
                    }
                }
            });
        });
    }

    private void finish(Callback<T> callback, Response<T> response) {
        onMain(() -> {
            if (response.getException() == null) {
                callback.onSuccess(response);
            } else {
                callback.onError(response);
            }
            callback.onFinish();
        });
    }

    /** The body as it is, reporting downloadProgress on the main thread while it is read (at most every 300 ms). */
    private ResponseBody counting(ResponseBody body, Callback<T> callback) {
        long total = body.contentLength();
        return ResponseBody.create(body.contentType(), total, Okio.buffer(new ForwardingSource(body.source()) {
            private long read;
            private long last;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long n = super.read(sink, byteCount);
                read += n > 0 ? n : 0;
                long now = System.nanoTime() / 1_000_000;
                if (n < 0 || now - last >= 300) {
                    last = now;
                    Progress progress = new Progress();
                    progress.currentSize = read;
                    progress.totalSize = total;
                    onMain(() -> callback.downloadProgress(progress));
                }
                return n;
            }
        }));
    }

    private static void onMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
