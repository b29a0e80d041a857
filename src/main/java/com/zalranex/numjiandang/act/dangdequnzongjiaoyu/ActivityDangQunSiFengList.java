/*
 * Shows a paged, pull-to-refresh list of articles from one category. onCreate loads page 1;
 * onLoadMore raises page and onRefresh resets it to 1, both calling httpDate. httpDate clears the
 * list on page 1, appends parsed items, and switches pull-loading off when a page is short or the
 * body is null. A tapped item is stamped with sysTit and opened in ActivityListContentCommentBase,
 * and the right button opens ActivitySiFengJianShe.
 */
package com.zalranex.numjiandang.act.dangdequnzongjiaoyu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.zalranex.numjiandang.activity.ActivityBase;
import com.zalranex.numjiandang.activity.ActivityListContentCommentBase;
import com.zalranex.numjiandang.activity.R;
import com.zalranex.numjiandang.adapter.ListViewAapaterDangxun;
import com.zalranex.numjiandang.entity.MessagePrivateContactproson;
import com.zalranex.numjiandang.entity.RetDangxun;
import com.zalranex.numjiandang.httpclient.LoadDatahandler;
import com.zalranex.numjiandang.httpclient.MyAsyncHttpResponseHandler;
import com.zalranex.numjiandang.httpclient.MyHttpClient;
import com.zalranex.numjiandang.view.XListView;

import java.util.ArrayList;
import java.util.List;

public class ActivityDangQunSiFengList extends ActivityBase implements XListView.IXListViewListener, View.OnClickListener {
    /**
     * Static, so each initView call overwrites it with the list view of the most recently created
     * instance.
     */
    public static XListView hhXListViewDangxun;
    private ListViewAapaterDangxun hhApaterDangxun;
    Context hhContext;
    /**
     * The page number is appended directly: page 3 requests the URL ending in /p/3.
     */
    String URL = "http://203.0.113.12/777index.php/home/article/lists/category/sfjd/p/";
    private List<RetDangxun> list =new ArrayList<>();
    /**
     * Page last requested; a failed load past page 1 lowers it again.
     */
    int page = 1;
    /**
     * Written into each clicked item before the item is passed on.
     */
    String sysTit = "党内文件";



    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dangxunitem);
        setBarTitle("四风监督");

        setLeftButtonEnable();
        setRightButtonEnable();
        setRightButton(R.drawable.btn_publish_selector," 我要监督 ",this, 40);
        initView();
        httpDate(page);
    }
    private void initView() {
        hhContext=ActivityDangQunSiFengList.this;
        hhXListViewDangxun = (XListView) findViewById(R.id.XListViewDangxun);

        hhApaterDangxun = new ListViewAapaterDangxun(this, list);
        hhXListViewDangxun.setXListViewListener(this);
        hhXListViewDangxun.setAdapter(hhApaterDangxun);

        hhXListViewDangxun.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent =new Intent(hhContext, ActivityListContentCommentBase.class);
                // The click position is one ahead of the list index, so position 1 reads
                // list.get(0); the item is changed in place and then put into the intent.
                list.get(position - 1).setSysTit(sysTit);
                intent.putExtra("RETDANGXUN", list.get(position - 1));
                intent.putExtra("IS",true);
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
                // Page 1 replaces the list; later pages append to it.
                if (pageIndex == 1) {
                    list.clear();
                }
                // A body of the literal text null means no items: pull-loading is turned off and
                // the user is told there is no more.
                if (!"null".equals(content)) {
                    list.addAll(JSON.parseArray(content, RetDangxun.class));
                    hhApaterDangxun.notifyDataSetChanged();
                    hhXListViewDangxun.setPullLoadEnable(true);
                    // A page with fewer than 10 entries is taken as the last: 7 entries turn
                    // pull-loading off, while exactly 10 leave it on and the next request may come
                    // back as null.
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
                // Only load-more failures step page back; a failed page 1 leaves it at 1.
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
        // Header and footer are stopped straight after the request is issued, without waiting for
        // its response.
        hhXListViewDangxun.stopRefresh();
        hhXListViewDangxun.stopLoadMore();
        hhXListViewDangxun.setRefreshTime("时间");
    }
    @Override
    public void onLoadMore() {
        // page advances before the request; a failed request steps it back, so the next load asks it again.
        page++;
        httpDate(page);
    }


    @Override
    public void message(MessagePrivateContactproson messagePrivateContactproson) {

    }

    @Override
    public void onClick(View v) {
        Intent intent ;
        switch (v.getId()) {
            case R.id.right_button:
                intent = new Intent(hhContext,ActivitySiFengJianShe.class);
                // The IS extra is the string 1 here, while ActivityHuoDongFengCai opens the same
                // screen with 3.
                intent.putExtra("IS","1");
                turnToActivityForIntent(intent,false);
                break;
            default:
                break;
        }
    }

}
