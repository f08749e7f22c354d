// Stand-in written for this project: OkGo's logging interceptor for OkHttp (the library is not served by any
// registry). At level BODY it logs each request and reply with headers and body to java.util.logging.
package com.lzy.okgo.interceptor;

import java.io.IOException;
import java.util.logging.Logger;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okio.Buffer;

/**
 * Passes calls on at NONE and logs requests and replies with headers and bodies at BODY; OkGo's
 * interceptor also has the levels BASIC and HEADERS, which are absent here.
 */
public class HttpLoggingInterceptor implements Interceptor {

    public enum Level {
        NONE, BODY
    }

    private final Logger logger;
    private volatile Level printLevel = Level.NONE;
    private volatile java.util.logging.Level colorLevel = java.util.logging.Level.INFO;

    public HttpLoggingInterceptor(String tag) {
        logger = Logger.getLogger(tag);
    }

    public void setPrintLevel(Level level) {
        printLevel = level;
    }

    public void setColorLevel(java.util.logging.Level level) {
        colorLevel = level;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (printLevel == Level.NONE) {
            return chain.proceed(request);
        }
        StringBuilder out = new StringBuilder("--> ").append(request.method()).append(' ').append(request.url()).append('\n')
                .append(request.headers());
        if (request.body() != null) {
            Buffer buffer = new Buffer();
            request.body().writeTo(buffer);
            out.append(buffer.readUtf8()).append('\n');
        }
        logger.log(colorLevel, out.toString());
        Response response = chain.proceed(request);
        logger.log(colorLevel, "<-- " + response.code() + ' ' + response.message() + ' ' + request.url() + '\n'
                + response.headers() + response.peekBody(1 << 20).string());
        return response;
    }
}
