package com.zalranex.numjiandang.httpclient;

import com.loopj.android.http.AsyncHttpResponseHandler;

public class MyAsyncHttpResponseHandler extends AsyncHttpResponseHandler {
    private LoadDatahandler mHandler;

    public MyAsyncHttpResponseHandler(LoadDatahandler mHandler) {
        this.mHandler = mHandler;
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
        mHandler.onFailure(String.valueOf(error), content);
    }

    @Override
    public void onFinish() {
        mHandler.onFinish();
    }
}
