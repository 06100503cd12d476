package com.raldedex.hotpicket;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

/**
 * One AsyncHttpClient for the whole app. Every URL's scheme://host[:port] is replaced by the system
 * property hotpicket.backend (default http://127.0.0.1:8090); path and query are kept.
 */
public class HttpClients {

    private static final AsyncHttpClient client = new AsyncHttpClient();

    public static void get(Context context, String url, RequestParams params, ResponseHandlerInterface handler) {
        client.get(context, toBackend(url), params, handler);
    }

    public static void post(Context context, String url, RequestParams params, ResponseHandlerInterface handler) {
        client.post(context, toBackend(url), params, handler);
    }

    static String toBackend(String url) {
        return url.replaceFirst("^[A-Za-z][A-Za-z0-9+.-]*://[^/?#]*", System.getProperty("hotpicket.backend", "http://127.0.0.1:8090"));
    }
}
