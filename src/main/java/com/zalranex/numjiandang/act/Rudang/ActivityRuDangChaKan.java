/*
 * Shows a list of entries fetched from the server for the stored user id, and opens a detail
 * screen for the entry the user taps. onCreate builds the list view and its adapter over the
 * shared list, then sends one POST through httpDate. A successful response either shows the
 * server's message or replaces the list contents and refreshes the adapter. Item clicks read from
 * the same list. Pull-to-refresh is switched off in initView and again after each successful load.
 */
package com.zalranex.numjiandang.act.Rudang;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.zalranex.numjiandang.activity.ActivityBase;
import com.zalranex.numjiandang.activity.ActivityListContentBase;
import com.zalranex.numjiandang.activity.R;
import com.zalranex.numjiandang.adapter.ListViewAapaterDangxun;
import com.zalranex.numjiandang.entity.MessagePrivateContactproson;
import com.zalranex.numjiandang.entity.RetBase;
import com.zalranex.numjiandang.entity.RetDangxun;
import com.zalranex.numjiandang.httpclient.LoadDatahandler;
import com.zalranex.numjiandang.httpclient.MyAsyncHttpResponseHandler;
import com.zalranex.numjiandang.httpclient.MyHttpClient;
import com.zalranex.numjiandang.units.GetTime;
import com.zalranex.numjiandang.units.SharePreferenceUtil;
import com.zalranex.numjiandang.view.XListView;

import java.util.ArrayList;
import java.util.List;

public class ActivityRuDangChaKan extends ActivityBase implements
		XListView.IXListViewListener {

	String URL = "http://203.0.113.1/777index.php/home/index/getAppay";

	/**
	 * Static, so every instance shares this one field, and each onCreate overwrites it with its
	 * own list view.
	 */
	public static XListView hhXListViewDangxun;
	/**
	 * Created in initView before the adapter, so the adapter, the click handler and the response
	 * callback all work on this one list.
	 */
	private List<RetDangxun> list = null;
	private ListViewAapaterDangxun hhApaterDangxun;
	Context hhContext;
	int page = 1;
	String sysTit = "热点新闻";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dangxunitem);
		setBarTitle("查看入党申请书");
		setLeftButtonEnable();
		initView();
		httpDate(page);
	}

	private void initView() {

		list = new ArrayList<RetDangxun>();
		hhContext = this;
		hhXListViewDangxun = (XListView) findViewById(R.id.XListViewDangxun);
		hhXListViewDangxun.setPullRefreshEnable(false);
		hhApaterDangxun = new ListViewAapaterDangxun(this, list);
		hhXListViewDangxun.setXListViewListener(this);
		hhXListViewDangxun.setAdapter(hhApaterDangxun);
		hhXListViewDangxun.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(hhContext,
						ActivityListContentBase.class);
				// The clicked position is reduced by one, so row 1 maps to the first entry. The
				// entry's title is set before the entry is put into the intent.
				list.get(position - 1).setSysTit("详情");
				intent.putExtra("RETDANGXUN", list
						.get(position - 1));
				turnToActivityForIntent(intent, false);

			}
		});
	}

	private void httpDate(final int pageIndex) {
		RequestParams params = new RequestParams();
		// Reads hhContext, so initView must run first; onCreate keeps that order.
		params.put("uid", new SharePreferenceUtil(hhContext).getUId());
		MyHttpClient.getInstance(this).post(URL, params,
				new MyAsyncHttpResponseHandler(new LoadDatahandler() {
					@Override
					public void onStart() {
						super.onStart();
						showProgreessDialog("加载中...");
					}

					@Override
					public void onSuccess(String data) {
						super.onSuccess(data);
						Log.e("New:===", data);
						dismissProgressDialog();
						RetBase retBase = JSON.parseObject(data, RetBase.class);
						// A status of "0" only shows the server's info text as a toast and leaves
						// the list as it was.
						if (retBase.getStatus().equals("0")) {
							// 错误信息
							showToask(retBase.getInfo());
						} else {
							// Clear before addAll, so each successful response replaces the whole
							// list rather than appending to it.
							list.clear();
							list.addAll(JSON.parseArray(retBase.getData(),
									RetDangxun.class));
							hhApaterDangxun.notifyDataSetChanged();
							hhXListViewDangxun.setPullRefreshEnable(false);
						}
					}

					@Override
					public void onFailure(String error, String message) {
						super.onFailure(error, message);
						// On failure only the dialog is closed, and the current entries stay.
						dismissProgressDialog();
					}
				}));
	}

	@Override
	public void message(MessagePrivateContactproson msg) {

	}

	@Override
	public void onRefresh() {
		// The refresh indicators are stopped right after the request is sent, not in its
		// callbacks.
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
}
