package com.raldedex.hotpicket;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * One AsyncHttpClient for the whole app. Every URL's scheme://host[:port] is replaced by the system
 * property hotpicket.backend (default http://127.0.0.1:8090); path and query are kept.
 */
public class HttpClients {

    private static final AsyncHttpClient client = new AsyncHttpClient() {
        // a context of its own for each request: in the one the client shares, requests running at once
        // take each other's connection and fail with "Connection has been shut down"
        @Override
        protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest,
                String contentType, ResponseHandlerInterface responseHandler, Context context) {
            return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
        }
    };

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
