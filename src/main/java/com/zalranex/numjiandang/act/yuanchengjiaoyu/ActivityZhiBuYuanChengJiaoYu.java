/*
 * Lists teaching resource articles in pages, loading more on pull-up and starting again from page
 * 1 on refresh. httpDate fetches the page given by appending its number to URL. A successful
 * page-1 response clears list before the new entries are added, and the adapter is then notified.
 * Tapping a row tags the entry with the screen title and opens the general content screen with it.
 * The add button opens the publish screen and is enabled only when a stored key exists.
 */
package com.zalranex.numjiandang.act.yuanchengjiaoyu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.alibaba.fastjson.JSON;
import com.zalranex.numjiandang.activity.ActivityBase;
import com.zalranex.numjiandang.activity.ActivityListContentBase;
import com.zalranex.numjiandang.activity.ActivityPublishBase;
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
import com.zalranex.numjiandang.view.XListView.IXListViewListener;

import java.util.ArrayList;
import java.util.List;

public class ActivityZhiBuYuanChengJiaoYu extends ActivityBase implements IXListViewListener, OnClickListener {
	
	/** 该Activity的Context */
	Context hhContext;

	/**
	 * The page index is appended directly; page 1 requests this address followed by "1".
	 */
	String URL = "http://203.0.113.12/777index.php/home/article/lists/category/xxtd/p/";

	private ListViewAapaterDangxun hhApaterDangxun;
	private List<RetDangxun> list = new ArrayList<RetDangxun>();

	/**
	 * Instance field, set in initView() and used by the response handlers to switch load-more on
	 * or off.
	 */
	public XListView hhXListViewDangxun;
	int page = 1;
	String sysTit = "教学资源";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dangxunitem);
		setBarTitle(sysTit);
		setLeftButtonEnable();
		// Must come before the key check, since it assigns the hhContext passed to
		// SharePreferenceUtil.
		initView();
		//先知道有key没
		if (new SharePreferenceUtil(hhContext).getKEY().length() > 0) {
			setRightButtonEnable();
		}
		setRightButton(R.drawable.btn_add_nor, null, this);
		httpDate(page);
	}

	private void initView() {
		hhContext = this;

		hhXListViewDangxun = (XListView) findViewById(R.id.XListViewDangxun);
		hhApaterDangxun = new ListViewAapaterDangxun(this, list);

		hhXListViewDangxun.setXListViewListener(this);
		hhXListViewDangxun.setAdapter(hhApaterDangxun);

		// 条目的点击跳转
		hhXListViewDangxun.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(hhContext,
						ActivityListContentBase.class);
				// Rows are read at the position minus one, so the first entry sits at position 1.
				list.get(position - 1).setSysTit(sysTit);
				intent.putExtra("RETDANGXUN", list.get(position - 1));
				turnToActivityForIntent(intent, false);
			}
		});
	}

	private void httpDate(final int pageIndex) {
		MyHttpClient.getInstance(ActivityZhiBuYuanChengJiaoYu.this).get(
				URL+pageIndex, new MyAsyncHttpResponseHandler(new LoadDatahandler() {

					@Override
					public void onStart() {
						super.onStart();
						// Only the first page shows the blocking dialog.
						if (pageIndex == 1) {
							showProgreessDialog("加载中...");
						}
					}

					@Override
					public void onSuccess(String data) {
						super.onSuccess(data);
						Log.e("we=====",data);
						// Clearing waits for a successful page-1 response, so a failed refresh
						// keeps the current rows.
						if (pageIndex == 1) {
							list.clear();
						}

						// The server's literal "null" text means no entries, which shows a toast
						// and turns off load-more.
						if (!"null".equals(data)) {
							list.addAll(JSON.parseArray(data, RetDangxun.class));
							hhApaterDangxun.notifyDataSetChanged();
							hhXListViewDangxun.setPullLoadEnable(true);
							// A page shorter than 10 entries ends paging. For example, 4 entries
							// turn load-more off, and exactly 10 leave it on.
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
						// Rolls the counter back after a failed later page so that the next pull
						// retries it. For example, a failed page 2 resets page to 1.
						if (pageIndex > 1) {
							page--;
						}
					}
				}));
	}

	@Override
	public void onRefresh() {
		page = 1;
		// The indicators are stopped at once and do not wait for this request to finish.
		httpDate(page);
		hhXListViewDangxun.stopRefresh();
		hhXListViewDangxun.stopLoadMore();
		hhXListViewDangxun.setRefreshTime(GetTime.getDate());

	}

	@Override
	public void onLoadMore() {
		page = page + 1;
		httpDate(page);
	}

	@Override
	public void message(MessagePrivateContactproson msg) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.right_button:
			turnToActivity(ActivityPublishBase.class, false);

			break;
		}

	}

}
