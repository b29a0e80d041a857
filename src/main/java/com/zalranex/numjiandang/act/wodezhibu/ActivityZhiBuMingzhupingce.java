/*
 * Shows a paged article list whose page number is appended to URL. A refresh resets page to 1, and
 * the first page's reply replaces the list; load-more increments page and appends. A reply of the
 * literal text "null" disables further loading. A failed later page rolls page back so that the
 * next load-more asks for it again. Tapping an item tags it with sysTit and opens the detail
 * screen.
 */
package com.zalranex.numjiandang.act.wodezhibu;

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

public class ActivityZhiBuMingzhupingce extends ActivityBase implements XListView.IXListViewListener{

	Context hhContext;
	String URL = "http://203.0.113.12/777index.php/home/article/lists/category/gongzuo/p/";
	private List<RetDangxun> list = new ArrayList<RetDangxun>();
	private ListViewAapaterDangxun hhApaterDangxun;
	int page = 1;
	/**
	 * Static, so the reference is shared by every instance of this screen.
	 */
	public static XListView hhXListViewDangxun;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dangxunitem);
		setBarTitle("民主评测");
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
				Intent intent = new Intent(hhContext, ActivityListContentBase.class);
				// The clicked position is offset by one, so position 1 maps to list index 0.
				list.get(position-1).setSysTit(sysTit);
				intent.putExtra("RETDANGXUN", list.get(position-1));
				turnToActivityForIntent(intent, false);

			}
		});
	}
	/**
	 * pageNum is final so the callbacks see the page this request was made for, even if page
	 * changes meanwhile.
	 */
	private void httpDate(final int pageNum) {
		final String url = URL + pageNum;
		MyHttpClient.getInstance(this).get(url,
				new MyAsyncHttpResponseHandler(new LoadDatahandler() {
					@Override
					public void onStart() {
						super.onStart();
					}

					public void onSuccess(final String ret) {
						super.onSuccess(ret);
						Log.e("we=====", ret);
						if (pageNum == 1) {
							list.clear(); // 第一次拉取最新数据，清楚之前的list的数据
						}
						// The body text "null" means no more items; the adapter is still notified
						// so a cleared first page redraws empty.
						if (!"null".equals(ret)) {
							list.addAll(JSON.parseArray(ret, RetDangxun.class));
							hhApaterDangxun.notifyDataSetChanged();
							hhXListViewDangxun.setPullLoadEnable(true);
						} else {
							hhApaterDangxun.notifyDataSetChanged();
							showToask("没有更多");
							hhXListViewDangxun.setPullLoadEnable(false);
						}

					};

					@Override
					public void onFailure(String error, String message) {
						super.onFailure(error, message);
						hhXListViewDangxun.stopLoadMore();
						// Page 1 is never decremented, so page stays at 1 or above.
						if (pageNum > 1) {
							page--;
						}
					}

				}));
	}
	
	/**
	 * Category title attached to each tapped article before it is passed on.
	 */
	String sysTit = "干部工作";
	@Override
	public void onRefresh() {
		page = 1;
		httpDate(page);
		// The indicators are stopped right after the request is sent, not when its reply arrives.
		hhXListViewDangxun.stopRefresh();
		hhXListViewDangxun.stopLoadMore();
		hhXListViewDangxun.setRefreshTime(GetTime.getDate()); // 设置更新时间
	}

	@Override
	public void onLoadMore() {
		// page is raised before the request; a failure undoes this in onFailure.
		page ++;
		httpDate(page);
	}
	@Override
	public void message(MessagePrivateContactproson msg) {
		
	}
}
