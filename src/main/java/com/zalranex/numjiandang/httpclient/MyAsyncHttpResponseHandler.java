/*
 * Bridges loopj's callbacks to a LoadDatahandler: start, success, failure and finish each forward
 * to mHandler, and a failure's Throwable is passed on as text. The static LIVE set holds each
 * handler strongly from construction until onFinish.
 */
package com.zalranex.numjiandang.httpclient;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class MyAsyncHttpResponseHandler extends AsyncHttpResponseHandler {
    // loopj 1.4.4 keeps the handler only weakly while its answer waits on the main looper
    private static final Set<Object> LIVE = Collections.synchronizedSet(new HashSet<Object>());
    private LoadDatahandler mHandler;

    public MyAsyncHttpResponseHandler(LoadDatahandler mHandler) {
        this.mHandler = mHandler;
        LIVE.add(this);
    }

    @Override
    public void onStart() {
        mHandler.onStart();
    }

    @Override
    public void onSuccess(String content) {
        mHandler.onSuccess(content);
    }

    @Override
    public void onFailure(Throwable error, String content) {
        // String.valueOf yields "null" for a null error instead of throwing.
        mHandler.onFailure(String.valueOf(error), content);
    }

    @Override
    public void onFinish() {
        // Removal comes first, so the entry leaves LIVE even if mHandler.onFinish throws.
        LIVE.remove(this);
        mHandler.onFinish();
    }
}
