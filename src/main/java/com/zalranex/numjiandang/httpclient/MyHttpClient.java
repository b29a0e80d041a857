/*
 * Sends the app's GET and POST requests through one shared loopj client. Each URL is first passed
 * through url(), which can send a fixed set of hosts to a server named by the numjiandang.server
 * system property. The client subclass gives every request its own HttpContext layered on the
 * shared one.
 */
package com.zalranex.numjiandang.httpclient;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MyHttpClient {
    /**
     * The match is anchored at the start. The lookahead accepts the host only when it is followed
     * by "/", "?" or the end, so a longer host sharing the prefix does not match, and being
     * zero-width it leaves that character for substring.
     */
    private static final Pattern HOST = Pattern
            .compile("^http://(203\\.0\\.113\\.(1|7|10|12)|api2\\.sinaapp\\.com)(?=[/?]|$)");
    private static MyHttpClient instance;
    // loopj 1.4.4 runs all requests in one HttpContext, where httpclient 4.5 keeps each request's
    // connection: requests in parallel could take up another's released one. A context a request.
    private AsyncHttpClient client = new AsyncHttpClient() {
        @Override
        protected RequestHandle sendRequest(DefaultHttpClient http, HttpContext shared, HttpUriRequest request,
                String contentType, ResponseHandlerInterface handler, Context context) {
            // BasicHttpContext(shared) reads attributes it lacks from shared but stores new ones
            // in itself, so what one request sets stays out of the others.
            return super.sendRequest(http, new BasicHttpContext(shared), request, contentType, handler, context);
        }
    };

    public static synchronized MyHttpClient getInstance(Context context) {
        if (instance == null) {
            instance = new MyHttpClient();
        }
        return instance;
    }

    public static String url(String url) {
        String server = System.getProperty("numjiandang.server");
        if (server == null || server.length() == 0) {
            return url;
        }
        Matcher m = HOST.matcher(url);
        return m.find() ? server + url.substring(m.end()) : url;
    }

    public void get(String url, MyAsyncHttpResponseHandler handler) {
        client.get(url(url), handler);
    }

    public void post(String url, RequestParams params, MyAsyncHttpResponseHandler handler) {
        client.post(url(url), params, handler);
    }
}
