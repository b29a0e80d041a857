/*
 * Shows a paged, pull-to-refresh list of activity news and lets a logged-in user add an entry.
 * onCreate loads page 1 through httpDate; onLoadMore raises page and onRefresh resets it to 1.
 * Page 1 replaces the list, later pages append, and a null body or a page under 10 items turns
 * pull-loading off. A tapped item gets sysTit and opens in ActivityListContentCommentBase; the add
 * button checks for a stored key before opening ActivitySiFengJianShe with IS set to 3.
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
import com.zalranex.numjiandang.units.GetTime;
import com.zalranex.numjiandang.units.SharePreferenceUtil;
import com.zalranex.numjiandang.view.XListView;

import java.util.ArrayList;
import java.util.List;

public class ActivityHuoDongFengCai extends ActivityBase implements XListView.IXListViewListener, View.OnClickListener {
    /**
     * Static, so each new instance's initView replaces the stored list view.
     */
    public static XListView hhXListViewDangxun;
    private ListViewAapaterDangxun hhApaterDangxun;
    Context hhContext;
    /**
     * Page numbers are appended as they are, so page 5 ends the URL in /p/5.
     */
    String URL = "http://203.0.113.12/777index.php/home/article/lists/category/qzjylxfc/p/";
    private List<RetDangxun> list =new ArrayList<>();
    int page = 1;
    /**
     * Title stamped on each clicked item.
     */
    String sysTit = "干部工作";



    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dangxunitem);
        setBarTitle("活动动态");

        setLeftButtonEnable();
        setRightButtonEnable();
        // The add button shows no text; its clicks reach onClick as R.id.right_button.
        setRightButton(R.drawable.btn_add_nor,"",this);
        initView();
        httpDate(page);
    }
    private void initView() {
        hhContext= ActivityHuoDongFengCai.this;
        hhXListViewDangxun = (XListView) findViewById(R.id.XListViewDangxun);

        hhApaterDangxun = new ListViewAapaterDangxun(this, list);
        hhXListViewDangxun.setXListViewListener(this);
        hhXListViewDangxun.setAdapter(hhApaterDangxun);

        hhXListViewDangxun.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent =new Intent(hhContext, ActivityListContentCommentBase.class);
                // Position 1 reads list.get(0); the item is changed in place, then passed in the
                // intent.
                list.get(position - 1).setSysTit(sysTit);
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
                // The dialog appears only on page 1; success and failure both dismiss it.
                if (pageIndex == 1) {
                    showProgreessDialog("加载中...");
                }
            }

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                Log.e("we=====", content);
                // Page 1 replaces the list, later pages append.
                if (pageIndex == 1) {
                    list.clear();
                }
                // The literal text null as body means nothing came back for this page.
                if (!"null".equals(content)) {
                    list.addAll(JSON.parseArray(content, RetDangxun.class));
                    hhApaterDangxun.notifyDataSetChanged();
                    hhXListViewDangxun.setPullLoadEnable(true);
                    // A page under 10 items counts as the last: 9 entries disable pull-loading,
                    // exactly 10 keep it on.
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
                // Rolled back only on load-more failures, so page keeps naming the last page that
                // loaded.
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
        // Stopped as soon as the request is issued, not when its response arrives.
        hhXListViewDangxun.stopRefresh();
        hhXListViewDangxun.stopLoadMore();
        hhXListViewDangxun.setRefreshTime(GetTime.getDate());
    }
    @Override
    public void onLoadMore() {
        // Bumped before the request and restored on failure.
        page++;
        httpDate(page);
    }


    @Override
    public void message(MessagePrivateContactproson messagePrivateContactproson) {

    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.right_button:
                /**
                 * 登陆后判断
                 */
                SharePreferenceUtil util = new SharePreferenceUtil(hhContext);
                // A stored key of length zero stops the action with a toast and no navigation.
                if (util.getKEY().length()<=0) {
                    showToask("登录后，才能操作");
                    break;
                }
                intent = new Intent(hhContext,ActivitySiFengJianShe.class);
                // IS is the string 3 here, while ActivityDangQunSiFengList opens the same screen
                // with 1.
                intent.putExtra("IS","3");
                turnToActivityForIntent(intent,false);
                break;
            default:
                break;
        }
    }

}
