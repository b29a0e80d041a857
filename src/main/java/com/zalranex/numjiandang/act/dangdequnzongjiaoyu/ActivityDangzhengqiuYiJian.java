/*
 * Shows a paged, pull-to-refresh list of consultation articles with no right-hand button. httpDate
 * fetches one page by number; page 1 replaces the list, later pages append, and a null body or a
 * short page turns pull-loading off. onLoadMore raises page and onRefresh resets it to 1. A tapped
 * item is flagged as a meeting and as a consultation, the static meeting flag in
 * ActivityMeetingList is cleared, and the item opens in ActivityListContentBase.
 */
package com.zalranex.numjiandang.act.dangdequnzongjiaoyu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.zalranex.numjiandang.act.xinhuifeng.ActivityMeetingList;
import com.zalranex.numjiandang.activity.ActivityBase;
import com.zalranex.numjiandang.activity.ActivityListContentBase;
import com.zalranex.numjiandang.activity.R;
import com.zalranex.numjiandang.adapter.ListViewAapaterDangxun;
import com.zalranex.numjiandang.entity.MessagePrivateContactproson;
import com.zalranex.numjiandang.entity.RetDangxun;
import com.zalranex.numjiandang.httpclient.LoadDatahandler;
import com.zalranex.numjiandang.httpclient.MyAsyncHttpResponseHandler;
import com.zalranex.numjiandang.httpclient.MyHttpClient;
import com.zalranex.numjiandang.units.GetTime;
import com.zalranex.numjiandang.view.XListView;

import java.util.ArrayList;
import java.util.List;

public class ActivityDangzhengqiuYiJian extends ActivityBase implements XListView.IXListViewListener, View.OnClickListener {
    /**
     * Static, so the most recently created instance's list view replaces any earlier one.
     */
    public static XListView hhXListViewDangxun;
    private ListViewAapaterDangxun hhApaterDangxun;
    Context hhContext;
    /**
     * Page numbers are appended as they are, e.g. page 2 ends the request URL in /p/2.
     */
    String URL = "http://203.0.113.12/777index.php/home/article/lists/category/jdbf/p/";
    private List<RetDangxun> list =new ArrayList<>();
    int page = 1;
    /**
     * Title written into each item before it is opened.
     */
    String sysTit = "详情";



    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dangxunitem);
        setBarTitle("征求意见");

        setLeftButtonEnable();
        initView();
        httpDate(page);
    }
    private void initView() {
        hhContext=ActivityDangzhengqiuYiJian.this;
        hhXListViewDangxun = (XListView) findViewById(R.id.XListViewDangxun);

        hhApaterDangxun = new ListViewAapaterDangxun(this, list);
        hhXListViewDangxun.setXListViewListener(this);
        hhXListViewDangxun.setAdapter(hhApaterDangxun);

        hhXListViewDangxun.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent =new Intent(hhContext, ActivityListContentBase.class);
                // Position 1 maps to list.get(0); the item's fields are set in place before it is
                // serialized into the intent, so the opened screen sees these values.
                list.get(position - 1).setSysTit(sysTit);
                list.get(position - 1).setIsmeeting(true);
                list.get(position - 1).setZhengqiu(true);
                // A static flag set before the detail screen starts; any reader of
                // ActivityMeetingList.isMetting sees false from here on.
                ActivityMeetingList.isMetting = false;
                intent.putExtra("RETDANGXUN", list.get(position - 1));
                turnToActivityForIntent(intent,false);
            }
        });
    }


    private void httpDate(final int pageIndex) {
        MyHttpClient.getInstance(this).get(URL + pageIndex, new MyAsyncHttpResponseHandler(new LoadDatahandler() {
            @Override
            public void onStart() {
                super.onStart();
                if (pageIndex == 1) {
                    showProgreessDialog("加载中...");
                }
            }

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                Log.e("we=====", content);
                // Page 1 replaces the list instead of appending to it.
                if (pageIndex == 1) {
                    list.clear();
                }
                // The server sends the literal text null when the page has no items.
                if (!"null".equals(content)) {
                    list.addAll(JSON.parseArray(content, RetDangxun.class));
                    hhApaterDangxun.notifyDataSetChanged();
                    hhXListViewDangxun.setPullLoadEnable(true);
                    // Fewer than 10 items marks the last page: 4 items disable pull-loading, 10
                    // leave it enabled.
                    if (JSON.parseArray(content, RetDangxun.class).size() < 10) {
                        hhXListViewDangxun.setPullLoadEnable(false);
                    }
                }else {
                    hhApaterDangxun.notifyDataSetChanged();
                    showToask("没有更多");
                    hhXListViewDangxun.setPullLoadEnable(false);
                }
                dismissProgressDialog();
            }

            @Override
            public void onFailure(String error, String message) {
                super.onFailure(error, message);
                dismissProgressDialog();
                hhXListViewDangxun.stopLoadMore();
                // Only a failed load beyond page 1 rolls page back, keeping it in step with the
                // last page that loaded.
                if (pageIndex > 1) {
                    page--;
                }
            }
        }));


    }
    @Override
    public void onRefresh() {
        page = 1;
        httpDate(page);
        // These run right after the request is sent, before its result arrives.
        hhXListViewDangxun.stopRefresh();
        hhXListViewDangxun.stopLoadMore();
        // The refresh label shows the date from GetTime.getDate.
        hhXListViewDangxun.setRefreshTime(GetTime.getDate());
    }
    @Override
    public void onLoadMore() {
        // Incremented before the request; a failed request rolls it back.
        page++;
        httpDate(page);
    }


    @Override
    public void message(MessagePrivateContactproson messagePrivateContactproson) {

    }

    @Override
    public void onClick(View v) {
        // No button is registered with this listener, so every click falls to default and nothing
        // happens.
        switch (v.getId()) {
            default:
                break;
        }
    }

}
