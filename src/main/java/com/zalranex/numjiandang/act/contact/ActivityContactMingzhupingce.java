/*
 * Pages through a list of entries from a category endpoint, with pull-to-refresh and load-more,
 * and opens a tapped entry in ActivityContentMingzhu. httpDate(p) GETs the URL with the page
 * number appended. Page 1 replaces the list and later pages are appended. Fewer than 10 entries
 * turns load-more off. A failed page above 1 rolls the page counter back. onRefresh resets the
 * counter to 1 and onLoadMore advances it.
 */
package com.zalranex.numjiandang.act.contact;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.zalranex.numjiandang.activity.ActivityBase;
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

public class ActivityContactMingzhupingce extends ActivityBase implements
		XListView.IXListViewListener {
	String URL = "http://203.0.113.1/777index.php/home/article/lists/category/mzcp/p/";

	/**
	 * Static, so every instance shares this one field, and each onCreate overwrites it.
	 */
	public static XListView hhXListViewDangxun;
	private List<RetDangxun> list = new ArrayList<RetDangxun>();
	private ListViewAapaterDangxun hhApaterDangxun;
	int page = 1;
	Context hhContext;
	String sysTit = "民主测评";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dangxunitem);
		setBarTitle("首页");
		setLeftButtonEnable();
		initView();
		httpDate(page);
	}

	private void initView() {
		hhContext = this;
		hhXListViewDangxun = (XListView) findViewById(R.id.XListViewDangxun);
		hhApaterDangxun = new ListViewAapaterDangxun(this, list);
		hhXListViewDangxun.setXListViewListener(this);
		hhXListViewDangxun.setAdapter(hhApaterDangxun);
		hhXListViewDangxun.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(hhContext,
						ActivityContentMingzhu.class);
				// The entry is tagged with sysTit before it is passed on, and the clicked position
				// is reduced by one, so row 1 maps to the first entry.
				list.get(position - 1).setSysTit(sysTit);
				intent.putExtra("RETDANGXUN", list
						.get(position - 1));
				turnToActivityForIntent(intent, false);
			}
		});
	}

	private void httpDate(final int p) {
		MyHttpClient.getInstance(this).get(URL + p,
				new MyAsyncHttpResponseHandler(new LoadDatahandler() {
					@Override
					public void onStart() {
						super.onStart();
						if (p == 1) {
							showProgreessDialog("加载中...");
						}
					}

					@Override
					public void onSuccess(String data) {
						super.onSuccess(data);
						Log.e("we=====", data);
						// Page 1 replaces the list, so a refresh does not leave the old rows above
						// the new ones.
						if (p == 1) {
							list.clear();
						}
						if (!"null".equals(data)) {
							list.addAll(JSON
									.parseArray(data, RetDangxun.class));
							hhApaterDangxun.notifyDataSetChanged();
							// Load-more is turned on and then off again if the page is short. For
							// example, 10 entries keep it on and 4 turn it off.
							hhXListViewDangxun.setPullLoadEnable(true);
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
						// Undoes the increment from onLoadMore, so the next load-more requests the
						// failed page again.
						if (p > 1) {
							page--;
						}
					}
				}));
	}

	@Override
	public void onRefresh() {
		// The refresh indicators are stopped right after the request is sent, not when it
		// completes.
		page = 1;
		httpDate(page);
		hhXListViewDangxun.stopRefresh();
		hhXListViewDangxun.stopLoadMore();
		hhXListViewDangxun.setRefreshTime(GetTime.getDate());
	}

	@Override
	public void onLoadMore() {
		// The page count still advances when a request returns "null"; a failed request takes it
		// back.
		page++;
		httpDate(page);
	}

	@Override
	public void message(MessagePrivateContactproson msg) {
	}
}
