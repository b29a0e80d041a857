/*
 * Shows a paged list of articles from one category, fetched over HTTP, with pull-to-refresh and
 * load-more. onCreate builds the list and loads page 1. onRefresh resets page to 1 and onLoadMore
 * increments it, and both then call httpDate. Its callback clears the shared list on page 1,
 * appends the parsed JSON array and switches load-more on or off. Tapping a row opens a detail
 * screen with that entry, and the add button opens a publish screen for logged-in users.
 */
package com.zalranex.numjiandang.act.dangyuanxianfeng;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.zalranex.numjiandang.act.dangdequnzongjiaoyu.ActivityQunZongJiaoYuPublishBase;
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

/**
 * 先锋模范秀
 */
public class Activityxianfengmofanxiu extends ActivityBase implements XListView.IXListViewListener ,View.OnClickListener{
	Context hhContext;
	/**
	 * httpDate appends the page number to this prefix, so page 2 ends in /p/2.
	 */
	String URL = "http://203.0.113.12/777index.php/home/article/lists/category/gzshxf/p/";
	/**
	 * Static, so it points at the list view of whichever instance ran initView last.
	 */
	public static XListView hhXListViewDangxun;
	private List<RetDangxun> list = new ArrayList<RetDangxun>();
	private ListViewAapaterDangxun hhApaterDangxun;
	/**
	 * Current page: onLoadMore raises it before requesting, and onFailure rolls it back.
	 */
	int page = 1;
	/**
	 * Written onto the tapped entry before the entry is passed to the detail screen.
	 */
	String sysTit = "先锋模范秀";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dangxunitem);
		setBarTitle("时代先锋");
		setLeftButtonEnable();
		setRightButton(R.drawable.btn_add_nor, "", this);
		setRightButtonEnable();
		initView();
		// The first load uses page 1, which shows the progress dialog and replaces the list.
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
				Intent intent = null;
				intent = new Intent(hhContext, ActivityListContentBase.class);
				// Row positions are one more than list indexes, so position 1 reads list.get(0).
				list.get(position - 1).setSysTit(sysTit);
				intent.putExtra("RETDANGXUN", list.get(position - 1));
				turnToActivityForIntent(intent, false);
			}
		});
	}

	/**
	 * pageIndex is captured, so the later callbacks know which page they answer even if page has
	 * changed since.
	 */
	private void httpDate(final int pageIndex) {
		MyHttpClient.getInstance(this).get(URL + pageIndex, new MyAsyncHttpResponseHandler(new LoadDatahandler() {
			@Override
			public void onStart() {
				super.onStart();
				// Only the first page shows a progress dialog; later pages load without one.
				if (pageIndex == 1)
					showProgreessDialog("加载中...");
			}

			@Override
			public void onSuccess(String data) {
				super.onSuccess(data);
				Log.e("we=====", data);
				if (pageIndex == 1)
					list.clear();
				// A body that is the literal text null means no items and is treated as the end of
				// the data.
				if (!"null".equals(data)) {
					list.addAll(JSON.parseArray(data, RetDangxun.class));
					hhApaterDangxun.notifyDataSetChanged();
					hhXListViewDangxun.setPullLoadEnable(true);
					// A page with fewer than 10 items counts as the last one: 7 items turns
					// load-more off, while exactly 10 leaves it on.
					if (JSON.parseArray(data, RetDangxun.class).size() < 10)
						hhXListViewDangxun.setPullLoadEnable(false);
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
				// Undoes the onLoadMore increment so the next attempt asks for the same page
				// again; a failed page 3 leaves page at 2.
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
		// The indicators are reset as soon as the request is sent; the data arrives later in
		// httpDate's callback.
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


	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.right_button:
			// Publishing needs a login; without one, only a toast is shown.
			if(islogin()) {
				intent = new Intent(this, ActivityQunZongJiaoYuPublishBase.class);
				// Passes this category's upload path string to the publish screen under the key
				// getstring.
				intent.putExtra("getstring", "index/uploadfile_gzshxf");
				turnToActivityForIntent(intent, false);
			}else{
				showToask("登录后，才能操作");
			}
			break;
		default:
			break;
		}

	}

}
