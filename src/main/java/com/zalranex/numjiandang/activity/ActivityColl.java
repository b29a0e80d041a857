/*
 * Shows the logged-in user's bookmarked documents in a pull-to-refresh list and opens one on tap.
 * httpDate posts the stored user id, turns each returned bookmark into a RetDangxun for the list
 * adapter, and toggles an empty-list hint. onRefresh reloads from page one, and onLoadMore raises
 * the page number before calling it again.
 */
package com.zalranex.numjiandang.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.zalranex.numjiandang.adapter.ListViewAapaterDangxun;
import com.zalranex.numjiandang.entity.MessagePrivateContactproson;
import com.zalranex.numjiandang.entity.RetBase;
import com.zalranex.numjiandang.entity.RetColl;
import com.zalranex.numjiandang.entity.RetDangxun;
import com.zalranex.numjiandang.httpclient.LoadDatahandler;
import com.zalranex.numjiandang.httpclient.MyAsyncHttpResponseHandler;
import com.zalranex.numjiandang.httpclient.MyHttpClient;
import com.zalranex.numjiandang.units.SharePreferenceUtil;
import com.zalranex.numjiandang.view.XListView;
import com.zalranex.numjiandang.view.XListView.IXListViewListener;

import java.util.ArrayList;
import java.util.List;

public class ActivityColl extends ActivityBase implements IXListViewListener {

	/**
	 * Static, so it refers to the list view of the instance that ran initView most recently.
	 */
	public static XListView hhXListViewDangxun;

	private ListViewAapaterDangxun hhApaterDangxun;

	Context hhContext;
	private List<RetDangxun> list = new ArrayList<RetDangxun>();

	/**
	 * Page counter; only page 1 clears the list and shows the progress dialog.
	 */
	int page = 1;
	String sysTit = "我的收藏";// 菜单标题

	public ActivityColl() {
	}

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
		// Loading more by pulling up starts out disabled.
		hhXListViewDangxun.setPullLoadEnable(false);
		hhXListViewDangxun.setAdapter(hhApaterDangxun);
		hhXListViewDangxun.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int p,
					long arg3) {
				Intent de = new Intent(hhContext, ActivityListContentBase.class);
				// Clicked position p maps to entry p - 1, so position 1 is the first record; the
				// record is tagged with the menu title before it is sent under RETDANGXUN.
				list.get(p - 1).setSysTit(sysTit);
				de.putExtra("RETDANGXUN", list.get(p - 1));
				turnToActivityForIntent(de, false);
			}
		});
	}

	@Override
	public void message(MessagePrivateContactproson msg) {
	}

	// 获取收藏列表
	private void httpDate(final int pageNum) {
		RequestParams param = new RequestParams();
		SharePreferenceUtil mSharePreferenceUtil=new SharePreferenceUtil(hhContext);
		param.put("uid", mSharePreferenceUtil.getUId());
		String addressString = "http://203.0.113.12/777index.php/home/index/bookmark_list";
		MyHttpClient.getInstance(this).post(addressString, param,
				new MyAsyncHttpResponseHandler(new LoadDatahandler() {
					@Override
					public void onStart() {
						super.onStart();
						if (pageNum == 1) {
							showProgreessDialog("加载中...");
						}
					}

					@Override
					public void onSuccess(String msg) {
						super.onSuccess(msg);
						Log.e("we=====", msg);
						// A first-page reply replaces the list, and later pages append to it.
						if (pageNum == 1) {
							list.clear();
						}
						RetBase mRetBase = JSON.parseObject(msg, RetBase.class);
						if (mRetBase != null && mRetBase.getData() != null) {
							// The data field holds a JSON array of bookmarks; each one becomes a
							// RetDangxun with the document id, the title, an empty description and
							// the add time as its update time.
							List<RetColl> mRetColl = JSON.parseArray(
									mRetBase.getData(), RetColl.class);
							for (RetColl retColl : mRetColl) {
								RetDangxun retDangxun = new RetDangxun();
								retDangxun.setId(retColl.getDocument_id());
								retDangxun.setTitle(retColl.getTitle());
								retDangxun.setDescription("");
								retDangxun.setUpdate_time(retColl.getAddtime());
								list.add(retDangxun);
							}
							hhApaterDangxun.notifyDataSetChanged();
							if (list.size() <= 0) {
								findViewById(R.id.TextViewSerachUserTishi)
										.setVisibility(View.VISIBLE);
							} else {
								findViewById(R.id.TextViewSerachUserTishi)
										.setVisibility(View.GONE);
							}
						} else {
							// When the reply or its data is missing, the list keeps its items and
							// further pull-up loading is turned off.
							hhApaterDangxun.notifyDataSetChanged();
							showToask("没有更多");
							hhXListViewDangxun.setPullLoadEnable(false);
						}
						// The dialog from onStart is closed on both the success and the failure
						// path.
						dismissProgressDialog();
					}

					@Override
					public void onFailure(String error, String msg) {
						super.onFailure(error, msg);
						dismissProgressDialog();
					}
				}));
	}

	@Override
	public void onRefresh() {// 刷新
		page = 1;
		httpDate(page);
		// The indicators are stopped right after the request is sent, because the post returns
		// before the reply arrives.
		hhXListViewDangxun.stopRefresh();
		hhXListViewDangxun.stopLoadMore();
		hhXListViewDangxun.setRefreshTime("时间");
	}

	@Override
	public void onLoadMore() {
		page += 1;
		httpDate(page);
	}
}
