/*
 * Shows a paged, pull-to-refresh list of documents from one category and opens a content screen
 * when a row is tapped. onCreate builds the list view and adapter, then fetches page 1. onRefresh
 * and onLoadMore set or advance the page counter. The response handler clears, appends and
 * notifies the adapter. A failure on a later page rolls the counter back so that page is requested
 * again.
 */
package com.zalranex.numjiandang.act.dangxun;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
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

public class ActivityDangxunWenjian extends ActivityBase implements XListView.IXListViewListener {

	String URL = "http://203.0.113.7/777index.php/home/article/lists/category/wenjian/p/";
	private ListViewAapaterDangxun hhApaterDangxun;
	Context hhContext;
	public static XListView hhXListViewDangxun;
	/**
	 * The adapter is built over this instance, so responses add to it in place instead of
	 * replacing it.
	 */
	private List<RetDangxun> list = new ArrayList<RetDangxun>();
	int page = 1;//第几页

	String sysTit = "党内文件";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dangxunitem);
		setBarTitle("党内文件");
		setLeftButtonEnable();
		initView();
		httpDate(page);

	}

	private void initView() {
		hhContext = this;
		hhXListViewDangxun = (XListView) findViewById(R.id.XListViewDangxun);
		hhApaterDangxun = new ListViewAapaterDangxun(ActivityDangxunWenjian.this, list);
		hhXListViewDangxun.setXListViewListener(this);
		hhXListViewDangxun.setAdapter(hhApaterDangxun);
		hhXListViewDangxun.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

				Intent intent = new Intent(hhContext, ActivityListContentBase.class);
				// Position 1 maps to list index 0. The item is tagged with this screen's title and
				// then passed as the RETDANGXUN extra.
				list.get(arg2 - 1).setSysTit(sysTit);
				intent.putExtra("RETDANGXUN", list.get(arg2 - 1));
				turnToActivityForIntent(intent, false);
			}
		});
	}

	private void httpDate(final int pageNo) {

		MyHttpClient.getInstance(ActivityDangxunWenjian.this).get(URL + pageNo, new MyAsyncHttpResponseHandler(new LoadDatahandler() {

			@Override
			public void onStart() {
				super.onStart();
				// The progress dialog appears only for the first page.
				if (pageNo == 1) {
					showProgreessDialog("加载中...");
				}
			}

			@Override
			public void onSuccess(String data) {
				super.onSuccess(data);
				Log.e("we=====", data);
				if (pageNo == 1) {
					list.clear();
				}
				// The text null means no items; the adapter is still notified, and further pulls
				// are disabled.
				if (!"null".equals(data)) {
					list.addAll(JSON.parseArray(data, RetDangxun.class));
					hhApaterDangxun.notifyDataSetChanged();
					hhXListViewDangxun.setPullLoadEnable(true);
					// Under 10 items ends paging. For example, 9 items disables pull-to-load,
					// while 10 leaves it on.
					if (JSON.parseArray(data, RetDangxun.class).size() < 10) {
						hhXListViewDangxun.setPullLoadEnable(false);
					}
				} else {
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
				// Restores the counter after a failed later page, so a failed page 5 leaves page
				// at 4 and the next pull retries 5.
				if (pageNo > 1) {
					page--;
				}
			}
		}));
	}

	@Override
	public void onRefresh() {
		page = 1;
		httpDate(page);
		hhXListViewDangxun.stopRefresh();
		hhXListViewDangxun.stopLoadMore();
		hhXListViewDangxun.setRefreshTime(GetTime.getDate());
	}

	@Override
	public void onLoadMore() {
		page++;
		httpDate(page);
	}

	@Override
	public void message(MessagePrivateContactproson msg) {

	}

}
