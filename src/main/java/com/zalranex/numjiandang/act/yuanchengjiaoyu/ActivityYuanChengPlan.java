/*
 * Shows a paged list of teaching and training plan articles, adding pages on pull-up and reloading
 * from page 1 on refresh. httpDate(page) fetches one page by appending its number to URL, and a
 * page-1 response clears list before adding. The adapter reads that same list, so every change is
 * followed by notifyDataSetChanged(). Tapping a row tags the entry with the screen title and
 * passes it to the plan detail screen. The add button is enabled only when a stored key is
 * non-empty, and it opens the publish screen.
 */
package com.zalranex.numjiandang.act.yuanchengjiaoyu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.alibaba.fastjson.JSON;
import com.zalranex.numjiandang.activity.ActivityBase;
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

/**
 * 远程教育：教学培训计划
 * 
 */
public class ActivityYuanChengPlan extends ActivityBase implements IXListViewListener, OnClickListener {
	
	/** 该Activity的Context */
	Context hhContext;

	/**
	 * The page number is appended as it is; page 2 requests this address followed by "2".
	 */
	String URL = "http://203.0.113.12/777index.php/home/article/lists/category/jxpxjh/p/";

	private ListViewAapaterDangxun hhApaterDangxun;
	/**
	 * Backing data for hhApaterDangxun: entries are added or cleared here, then the adapter is
	 * notified.
	 */
	private List<RetDangxun> list = new ArrayList<RetDangxun>();

	/**
	 * Static, so every instance shares this field, and it points at the list view of the instance
	 * created most recently.
	 */
	public static XListView hhXListViewDangxun;
	/**
	 * Page of the latest request; onLoadMore raises it before requesting and onFailure lowers it
	 * back.
	 */
	int page = 1;
	String sysTit = "教学培训计划";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activity_yuan_cheng_plan);
		setBarTitle(sysTit);
		setLeftButtonEnable();
		// Runs before the key check because it sets hhContext, which SharePreferenceUtil is given.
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

		hhXListViewDangxun = (XListView) findViewById(R.id.XListViewDangxun_plan);
		hhApaterDangxun = new ListViewAapaterDangxun(this,list);
		
		hhXListViewDangxun.setXListViewListener(this);
		hhXListViewDangxun.setAdapter(hhApaterDangxun);

		// 条目的点击跳转
		hhXListViewDangxun.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(hhContext, ActivityListContentJiaoYuPlan.class);
				// The list index is the position minus one, so the first data row is expected at
				// position 1.
				list.get(position - 1).setSysTit(sysTit);
				intent.putExtra("RETDANGXUN", list.get(position - 1));
				turnToActivityForIntent(intent, false);
			}
		});
	}

	private void httpDate(final int pageIndex) {
		MyHttpClient.getInstance(hhContext).get(URL+pageIndex, new MyAsyncHttpResponseHandler(new LoadDatahandler() {

					@Override
					public void onStart() {
						// The dialog appears only for the first page; later pages load while the
						// list itself stays visible.
						if (pageIndex == 1) {
							showProgreessDialog("加载中...");
						}
					}

					@Override
					public void onSuccess(String data) {
						super.onSuccess(data);
						// The list is cleared only once a page-1 response arrives, so the old rows
						// stay if a refresh fails.
						if (pageIndex == 1) {
							list.clear();
						}

						// A body of the literal text "null" means the page has no entries.
						if (!"null".equals(data)) {
							list.addAll(JSON.parseArray(data, RetDangxun.class));
							hhApaterDangxun.notifyDataSetChanged();
							hhXListViewDangxun.setPullLoadEnable(true);
							// Fewer than 10 entries counts as the last page. For example, 7 items
							// disable load-more, while 10 items keep it on for another request.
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
						// Lowers the counter so the next load-more asks for the same page again.
						// For example, if page 3 fails, page goes back to 2 and the next pull
						// requests 3.
						if (pageIndex > 1) {
							page--;
						}
					}
				}));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_yuan_cheng_plan, menu);
		return true;
	}

	@Override
	public void message(MessagePrivateContactproson msg) {

	}
	
	@Override
	public void onRefresh() {
		page = 1;
		httpDate(page);
		// The refresh and load-more indicators stop right after the request is sent, without
		// waiting for its response.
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
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.right_button:
			turnToActivity(ActivityPublishBase.class, false);

			break;
		}

	}
}
