/*
 * Shows a pull-to-refresh list of notice and news entries and opens a tapped entry in a web view
 * screen. On creation, a navigation request appends one row for each returned DaoHang. A pull-down
 * refresh requests page 1 of the paged article endpoint instead, which clears the list and so
 * replaces those navigation rows with parsed RetDangxun records. Both loaders write into the one
 * list the adapter reads, and each calls notifyDataSetChanged after changing it.
 */
package com.zalranex.numjiandang.act.daohang;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.zalranex.numjiandang.activity.ActivityBase;
import com.zalranex.numjiandang.activity.ActivityWebViewBase;
import com.zalranex.numjiandang.activity.R;
import com.zalranex.numjiandang.adapter.ListViewAapaterDangxun;
import com.zalranex.numjiandang.entity.DaoHang;
import com.zalranex.numjiandang.entity.MessagePrivateContactproson;
import com.zalranex.numjiandang.entity.RetDangxun;
import com.zalranex.numjiandang.entity.RetDaoHangBase;
import com.zalranex.numjiandang.httpclient.LoadDatahandler;
import com.zalranex.numjiandang.httpclient.MyAsyncHttpResponseHandler;
import com.zalranex.numjiandang.httpclient.MyHttpClient;
import com.zalranex.numjiandang.units.GetTime;
import com.zalranex.numjiandang.view.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * @description:通知与资讯
 * @package_name:com.zalranex.numjiandang.act.daohang.ActivityDaoHangzixun
 */
public class ActivityDaoHangzixun extends ActivityBase implements XListView.IXListViewListener {

    private RetDaoHangBase retDaoHangBase;
    String URL = "http://203.0.113.12/777index.php/home/article/lists/category/tongzhi/p/";
    /**
     * The single backing list shared by the adapter, both loaders and the click handler; it is
     * changed in place so the adapter keeps a valid reference.
     */
    private List<RetDangxun> list = new ArrayList<>();
    private ListViewAapaterDangxun hhApaterDangxun;
    /**
     * Static, so the reference outlives this instance; it is assigned in initView and stays null
     * until the first onCreate has run.
     */
    public static XListView hhXListViewDangxun;
    /**
     * Page number of the paged endpoint; onRefresh resets it to 1 and onLoadMore adds one before
     * each request, so after two load-mores the request asks for page 3.
     */
    int page=1;
    Context hhContext;
    String sysTit="通知公告";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dangxunitem);
        setBarTitle("资讯");
        setLeftButtonEnable();
        initView();
        httpDate();
    }
    private void initView() {
        hhContext = this;

        hhXListViewDangxun = (XListView) findViewById(R.id.XListViewDangxun);
        hhApaterDangxun = new ListViewAapaterDangxun(this, list);
        hhXListViewDangxun.setPullLoadEnable(false);
        hhXListViewDangxun.setAdapter(hhApaterDangxun);

        hhXListViewDangxun.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // XListView 的头部占一个位置
                Intent intent = new Intent(hhContext,ActivityWebViewBase.class);
                // The whole RetDangxun goes into the extra, which putExtra only accepts as
                // Serializable or Parcelable; for navigation rows its content field holds the link
                // url.
                intent.putExtra("RETDANGXUN", list.get(position - 1));
                turnToActivityForIntent(intent, false);
            }

        });
    }
    @Override
    public void message(MessagePrivateContactproson msg) {

    }
    /**
     * Requests one page by appending pageIndex to URL, so page 2 fetches the path ending in p/2.
     */
    private void httpDate(final int pageIndex) {
        MyHttpClient.getInstance(this).get(URL+pageIndex, new MyAsyncHttpResponseHandler(
                new LoadDatahandler() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        showProgreessDialog("加载中...");
                    }

                    @Override
                    public void onSuccess(String response) {
                        super.onSuccess(response);
                        Log.e("we=====", response);
                        // Page 1 means a refresh, so old rows, including the navigation rows from
                        // creation, are dropped before new ones are added.
                        if(pageIndex==1){
                            list.clear();
                        }
                        // A body that is exactly the text null marks an empty page; any other body
                        // is parsed as a JSON array and appended after the rows already shown.
                        if (!"null".equals(response)){
                            list.addAll(JSON.parseArray(response, RetDangxun.class));
                            hhApaterDangxun.notifyDataSetChanged();
                         }else{
                             hhApaterDangxun.notifyDataSetChanged();
                             showToask("没有更多");
                             // Turns load-more off after an empty page, so reaching the end no
                             // longer asks for higher pages.
                             hhXListViewDangxun.setPullLoadEnable(false);
                         }

                        dismissProgressDialog();

                    }

                    @Override
                    public void onFailure(String errorMsg, String response) {
                        super.onFailure(errorMsg, response);
                        // On failure only the dialog closes; the list keeps its rows and page
                        // keeps its incremented value.
                        dismissProgressDialog();
                    }
                }));
    }

    @Override
    public void onRefresh() {
        page=1;
        httpDate(page);
        // Both indicators are stopped right after the request is sent rather than when its
        // response arrives, and the refresh time is stamped at that moment.
        hhXListViewDangxun.stopRefresh();
        hhXListViewDangxun.stopLoadMore();
        hhXListViewDangxun.setRefreshTime(GetTime.getDate());
    }
    @Override
    public void onLoadMore() {
        page+=1;
        httpDate(page);
    }

    private void httpDate() {
        // Runs once at creation; unlike the paged loader, it does not clear the list and shows no
        // progress dialog.
        MyHttpClient.getInstance(this).get("http://203.0.113.12/777index.php/home//index/getNav", new MyAsyncHttpResponseHandler(new LoadDatahandler() {

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(String data) {
                        super.onSuccess(data);
                        Log.e("we=====", data);

                        retDaoHangBase = JSON.parseObject(data, RetDaoHangBase.class);
                         // The mapping runs only when parseObject returned an object; each DaoHang
                         // becomes one appended row with its url as content and a single-space
                         // description.
                         if(retDaoHangBase!=null){
                             List<DaoHang> daoHangs = retDaoHangBase.getD();
                             for (DaoHang daoHang : daoHangs){
                                 RetDangxun dangxun = new RetDangxun();
                                 dangxun.setTitle(daoHang.getTitle());
                                 dangxun.setContent(daoHang.getUrl());
                                 dangxun.setUpdate_time(daoHang.getUpdate_time());
                                 dangxun.setDescription(" ");
                                 list.add(dangxun);
                             }
                             hhApaterDangxun.notifyDataSetChanged();
                         }
                    }

                    @Override
                    public void onFailure(String errorMsg, String data) {
                        super.onFailure(errorMsg, data);
                    }
                }));
    }
}
