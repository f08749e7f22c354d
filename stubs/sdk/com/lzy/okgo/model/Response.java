// Stand-in written for this project: OkGo's reply of a request (the library is not served by any registry).
package com.lzy.okgo.model;

public final class Response<T> {

    private final T body;
    private final Throwable exception;
    private final okhttp3.Response rawResponse;

    private Response(T body, Throwable exception, okhttp3.Response rawResponse) {
        this.body = body;
        this.exception = exception;
        this.rawResponse = rawResponse;
    }

    public static <T> Response<T> success(T body, okhttp3.Response rawResponse) {
        return new Response<>(body, null, rawResponse);
    }

    /** A failure: rawResponse is null when no reply came (timeout, refused connection, cancel). */
    public static <T> Response<T> error(okhttp3.Response rawResponse, Throwable exception) {
        return new Response<>(null, exception, rawResponse);
    }

    public T body() {
        return body;
    }

    public Throwable getException() {
        return exception;
    }

    public okhttp3.Response getRawResponse() {
        return rawResponse;
    }
}
