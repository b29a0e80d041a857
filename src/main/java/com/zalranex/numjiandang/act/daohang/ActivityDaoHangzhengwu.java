/*
 * Lists the links of one navigation group in a list that does not page. onCreate prepares the list
 * with load-more disabled, then calls the no-argument httpDate. That method downloads the
 * navigation JSON, picks its getA() group and builds one RetDangxun row per link in the shared
 * list. A tapped row opens a web-view screen carrying that entry. The paged httpDate(int),
 * onRefresh and onLoadMore supply an article loader that clears the list on page 1 and appends
 * later pages.
 */
package com.zalranex.numjiandang.act.daohang;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.zalranex.numjiandang.activity.ActivityBase;
import com.zalranex.numjiandang.activity.ActivityWebViewBase;
import com.zalranex.numjiandang.activity.R;
import com.zalranex.numjiandang.adapter.ListViewAapaterDangxun;
import com.zalranex.numjiandang.entity.DaoHang;
import com.zalranex.numjiandang.entity.MessagePrivateContactproson;
import com.zalranex.numjiandang.entity.RetDangxun;
import com.zalranex.numjiandang.entity.RetDaoHangBase;
import com.zalranex.numjiandang.httpclient.LoadDatahandler;
import com.zalranex.numjiandang.httpclient.MyAsyncHttpResponseHandler;
import com.zalranex.numjiandang.httpclient.MyHttpClient;
import com.zalranex.numjiandang.units.GetTime;
import com.zalranex.numjiandang.view.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 政务
 */
public class ActivityDaoHangzhengwu extends ActivityBase implements XListView.IXListViewListener {
	Context hhContext;
	String URL = "http://203.0.113.12/777index.php/home/article/lists/category/tongzhi/p/";
	/**
	 * Static, so it points at the list view of whichever instance ran initView last.
	 */
	public static XListView hhXListViewDangxun;
	private List<RetDangxun> list = new ArrayList<RetDangxun>();
	private ListViewAapaterDangxun hhApaterDangxun;
	int page = 1;
	String sysTit = "通知公告";


	/**
	 * Last parsed navigation response; only its getA() group is shown here.
	 */
	private RetDaoHangBase retDaoHangBase;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dangxunitem);
		setBarTitle("政务");
		setLeftButtonEnable();
		initView();
		// Requests the navigation groups, not an article page.
		httpDate();

	}


	private void initView() {
		hhContext = this;
		hhXListViewDangxun = (XListView) findViewById(R.id.XListViewDangxun);
		hhApaterDangxun = new ListViewAapaterDangxun(this, list);

		// Load-more is disabled since all navigation links arrive in a single response.
		hhXListViewDangxun.setPullLoadEnable(false);
		hhXListViewDangxun.setAdapter(hhApaterDangxun);

		hhXListViewDangxun.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = null;
				intent = new Intent(hhContext, ActivityWebViewBase.class);
				// Position 1 selects list.get(0); that entry's content field holds the link URL
				// set in httpDate().
				intent.putExtra("RETDANGXUN", list.get(position - 1));
				turnToActivityForIntent(intent, false);
			}
		});
	}

	/**
	 * The captured pageIndex decides the merge: page 1 clears the list, and other pages are
	 * appended.
	 */
	private void httpDate(final int pageIndex) {
		MyHttpClient.getInstance(this).get(URL + pageIndex, new MyAsyncHttpResponseHandler(new LoadDatahandler() {
			@Override
			public void onStart() {
				super.onStart();
				showProgreessDialog("加载中...");
			}

			@Override
			public void onSuccess(String data) {
				super.onSuccess(data);
				Log.e("we=====", data);
				if (pageIndex == 1)
					list.clear();
				// When the body is the literal text null there are no items, so the list is
				// redrawn unchanged and load-more is switched off.
				if (!"null".equals(data)) {
					list.addAll(JSON.parseArray(data, RetDangxun.class));
					hhApaterDangxun.notifyDataSetChanged();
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
			}
		}));
	}

	@Override
	public void onRefresh() {
		// Resets to page 1; the indicators are stopped right after the request goes out.
		page = 1;
		httpDate(page);
		hhXListViewDangxun.stopRefresh();
		hhXListViewDangxun.stopLoadMore();
		hhXListViewDangxun.setRefreshTime(GetTime.getDate());
	}

	@Override
	public void onLoadMore() {
		// Bumps page, then requests it.
		page++;
		httpDate(page);
	}


	private void httpDate() {
		MyHttpClient.getInstance(this).get("http://203.0.113.12/777index.php/home//index/getNav",new MyAsyncHttpResponseHandler(new LoadDatahandler() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(String data) {
				super.onSuccess(data);
				Log.e("we=====", data);
				// fastjson parses the response into one object; a null result adds nothing.
				retDaoHangBase=JSON.parseObject(data, RetDaoHangBase.class);
				if(retDaoHangBase!=null){
					// This screen uses group A; the other navigation screens use groups B and C.
					List<DaoHang> daoHangList=retDaoHangBase.getA();
					for (DaoHang daoHang:daoHangList){
						RetDangxun dangxun=new RetDangxun();
						dangxun.setTitle(daoHang.getTitle());
						// The URL is kept in content so the click handler hands it on inside the
						// RetDangxun extra.
						dangxun.setContent(daoHang.getUrl());
						dangxun.setUpdate_time(daoHang.getUpdate_time());
						dangxun.setDescription(" ");
						// The list is not cleared, so each successful call appends its links after
						// the rows already there.
						list.add(dangxun);
					}
					hhApaterDangxun.notifyDataSetChanged();
				}
			}

			@Override
			public void onFailure(String error, String message) {
				// A failure only triggers the base handling, and the list is not changed.
				super.onFailure(error, message);
			}
		}));
	}

	@Override
	public void message(MessagePrivateContactproson msg) {

	}

}
