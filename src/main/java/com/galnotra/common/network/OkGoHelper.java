/*
 * Sends JSON bodies with OkGo and hands the reply text or an error message to a RequestCallback.
 * Each overload passes down to the last one and fills in a default: the shop server address from
 * the settings, no API key, or POST. Every request is tagged with the one shared instance, so
 * destroy can cancel them.
 */
package com.galnotra.common.network;

import com.galnotra.common.SettingsManager;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpMethod;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.BodyRequest;

/**
 * Sends JSON requests through OkGo: to the shop server of the settings ("http://Ip:port" + path) or to a given base
 * URL (joined as written), with an optional API key (Authorization: Bearer). Replies come back on the main thread.
 */
public class OkGoHelper {
    private static OkGoHelper instance;

    public interface RequestCallback {
        void onSuccess(String response);

        void onError(String errorMessage);
    }

    public static synchronized OkGoHelper getInstance() {
        if (instance == null) {
            instance = new OkGoHelper();
        }
        return instance;
    }

    public void sendRequestWithJson(String path, String json, RequestCallback callback) {
        sendRequestWithJson("http://" + SettingsManager.getIp() + ":" + SettingsManager.getPort(), path, json, callback);
    }

    public void sendRequestWithJson(String baseUrl, String path, String json, RequestCallback callback) {
        sendRequestWithJson(baseUrl, path, json, null, callback);
    }

    public void sendRequestWithJson(String baseUrl, String path, String json, String apiKey, RequestCallback callback) {
        sendRequestWithJson(baseUrl, path, json, apiKey, HttpMethod.POST, callback);
    }

    public void sendRequestWithJson(String baseUrl, String path, String json, String apiKey, HttpMethod method,
                                    RequestCallback callback) {
        BodyRequest<String, ?> request;
        // PUT is the only method kept as given; any other method, GET included, is sent as POST.
        if (method == HttpMethod.PUT) {
            request = OkGo.<String>put(baseUrl + path);
        } else {
            request = OkGo.<String>post(baseUrl + path);
        }
        // A null key sends no Authorization header; an empty string still sends "Bearer ".
        if (apiKey != null) {
            request.headers("Authorization", "Bearer " + apiKey);
        }
        request.tag(this).upJson(json).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                callback.onSuccess(response.body());
            }

            @Override
            public void onError(Response<String> response) {
                // Falls back to a fixed text when there is no exception; a null exception message
                // comes through as "null".
                Throwable e = response.getException();
                callback.onError(e == null ? "请求失败" : String.valueOf(e.getMessage()));
            }
        });
    }

    /** Cancels the requests still in flight (they end in onError). */
    public void destroy() {
        // The tag is the singleton, so this cancels the requests of every caller, not only those
        // of the caller that runs destroy.
        OkGo.getInstance().cancelTag(this);
    }
}
