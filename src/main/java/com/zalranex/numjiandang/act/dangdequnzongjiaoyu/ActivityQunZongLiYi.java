/*
 * Shows a paged list of articles, fetched as JSON from a fixed URL ending in the page number, on
 * an XListView with pull-to-refresh and load-more. The field page is shared state: onRefresh
 * resets it to 1, onLoadMore advances it, and httpDate undoes that advance when a later page
 * fails. httpDate clears list only for page 1 and otherwise appends to it. The adapter was built
 * on the same list object, so it shows every page loaded so far. Tapping an item opens the comment
 * screen for it, and the right button opens the publish screen in mode "2".
 */
package com.zalranex.numjiandang.act.dangdequnzongjiaoyu;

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
import com.zalranex.numjiandang.activity.ActivityListContentCommentBase;
import com.zalranex.numjiandang.activity.R;
import com.zalranex.numjiandang.adapter.ListViewAapaterDangxun;
import com.zalranex.numjiandang.entity.MessagePrivateContactproson;
import com.zalranex.numjiandang.entity.RetDangxun;
import com.zalranex.numjiandang.httpclient.LoadDatahandler;
import com.zalranex.numjiandang.httpclient.MyAsyncHttpResponseHandler;
import com.zalranex.numjiandang.httpclient.MyHttpClient;
import com.zalranex.numjiandang.units.GetTime;
import com.zalranex.numjiandang.view.XListView;
import com.zalranex.numjiandang.view.XListView.IXListViewListener;

import java.util.ArrayList;
import java.util.List;

public class ActivityQunZongLiYi extends ActivityBase implements
		IXListViewListener, OnClickListener {
	public static XListView hhXListViewDangxun;
	Context hhContext;
	private ListViewAapaterDangxun hhApaterDangxun;
	String URL = "http://203.0.113.12/777index.php/home/article/lists/category/wwqzsly/p/";
	private List<RetDangxun> list;
	/**
	 * Number of the last page requested, starting at 1.
	 */
	int page = 1;
	String sysTit = "详情";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		list = new ArrayList<RetDangxun>();
		setContentView(R.layout.activity_dangxunitem);
		setBarTitle("重要评论");
		setLeftButtonEnable();
		setRightButtonEnable();
		setRightButton(R.drawable.btn_add_nor, "", this);
		initView();
		httpDate(page);
	}

	private void initView() {
		hhContext = this;
		hhXListViewDangxun = (XListView) findViewById(R.id.XListViewDangxun);
		hhApaterDangxun = new ListViewAapaterDangxun(this, list);
		hhXListViewDangxun.setXListViewListener(this);
		hhXListViewDangxun.setAdapter(hhApaterDangxun);
		hhXListViewDangxun.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				Intent intent = new Intent(hhContext,
						ActivityListContentCommentBase.class);
				// The tapped position is one more than the index into list, so position 1 opens
				// element 0. The item is tagged with sysTit before it is passed on as RETDANGXUN.
				list.get(arg2 - 1).setSysTit(sysTit);
				intent.putExtra("RETDANGXUN", list.get(arg2 - 1));
				intent.putExtra("IS", true);
				turnToActivityForIntent(intent, false);

			}
		});
	}

	private void httpDate(final int pageIndex) {
		// 服务器地址
		MyHttpClient.getInstance(this).get(URL + "" + pageIndex,
				new MyAsyncHttpResponseHandler(new LoadDatahandler() {
					@Override
					public void onStart() {
						super.onStart();
						// Only the first page shows the blocking dialog. Load-more requests run
						// without it.
						if (pageIndex == 1) {
							showProgreessDialog("加载中...");
						}
					}

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						Log.e("we=====", content);
						if (pageIndex == 1) {
							list.clear();
						}
						// A body equal to the text null is handled as an empty page: load-more is
						// switched off and a no-more toast is shown.
						if (!"null".equals(content)) {
							list.addAll(JSON.parseArray(content, RetDangxun.class));
							hhApaterDangxun.notifyDataSetChanged();
							hhXListViewDangxun.setPullLoadEnable(true);
							// A page with fewer than 10 items is taken as the last one. With 25
							// items, pages 1 and 2 leave load-more on, and page 3, with 5 items,
							// turns it off.
							if (JSON.parseArray(content, RetDangxun.class).size() < 10)
								hhXListViewDangxun.setPullLoadEnable(false);
						} else {
							hhApaterDangxun.notifyDataSetChanged();
							showToask("没有更多");
							hhXListViewDangxun.setPullLoadEnable(false);
						}
						dismissProgressDialog();
					}

					@Override
					public void onFailure(String error, String msg) {
						super.onFailure(error, msg);
						dismissProgressDialog();
						hhXListViewDangxun.stopLoadMore();
						// Undoing onLoadMore's increment makes the next load-more ask for the same
						// page again. Page 1 is never decremented, so page stays at least 1.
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
		// The refresh indicator stops as soon as the request is sent, not when the response
		// arrives.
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
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.right_button: {
			Intent intent = new Intent(hhContext, ActivitySiFengJianShe.class);
			// Mode "2" makes ActivitySiFengJianShe post to index/uploadfile_qzly.
			intent.putExtra("IS", "2");
			turnToActivityForIntent(intent, false);
			break;
		}
		}
	}
}
