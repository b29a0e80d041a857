/*
 * Shows announcements in a paged, pull-to-refresh list and opens a content screen for a tapped
 * row. Unlike the category lists, it posts the stored user id and a limit value to one fixed
 * address. The page counter starts at 0, so page 0 both clears the list and shows the dialog. The
 * response arrives wrapped in a RetBase object, and the item array is parsed from its data field.
 */
package com.zalranex.numjiandang.act.dangxun;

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

/**
 * 通知公告
 */
public class ActivityDangxunTongZhi extends ActivityBase implements XListView.IXListViewListener, View.OnClickListener {

	String URL = "http://203.0.113.7/777index.php/home/index/announcement";
	private ListViewAapaterDangxun hhApaterDangxun;
	Context hhContext;
	public static XListView hhXListViewDangxun;
	private List<RetDangxun> list = new ArrayList<RetDangxun>();
	/**
	 * Zero-based, unlike the category lists; every check below compares against 0 rather than 1.
	 */
	int page = 0;//第几页

	String sysTit = "通知公告";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dangxunitem);
		setBarTitle("通知公告");
		setLeftButtonEnable();
		initView();
		httpDate(page);
	}

	private void initView() {
		hhContext = this;
		hhXListViewDangxun = (XListView) findViewById(R.id.XListViewDangxun);

		hhApaterDangxun = new ListViewAapaterDangxun(ActivityDangxunTongZhi.this, list);
		hhXListViewDangxun.setXListViewListener(this);
		hhXListViewDangxun.setAdapter(hhApaterDangxun);
		hhXListViewDangxun.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

				Intent intent = new Intent(hhContext, ActivityListContentBase.class);
				// Row positions run one ahead of list indices; the item is tagged with the
				// announcement title before being passed on.
				list.get(arg2 - 1).setSysTit(sysTit);
				intent.putExtra("RETDANGXUN", list.get(arg2 - 1));
				turnToActivityForIntent(intent, false);
			}
		});
	}

	@Override
	public void message(MessagePrivateContactproson msg) {

	}

	private void httpDate(final int pageNo) {
		RequestParams params = new RequestParams();
		// The context comes from hhContext, which initView sets before onCreate makes the first
		// request.
		params.put("uid", new SharePreferenceUtil(hhContext).getUId());
		// The limit is the page number times 10, sent as text. Page 0 sends "0", and page 2 sends
		// "20".
		params.put("limit", pageNo*10+"");
		Log.e("AGT:page", pageNo*10+"");
		MyHttpClient.getInstance(ActivityDangxunTongZhi.this).post(URL,params,new MyAsyncHttpResponseHandler(new LoadDatahandler() {
			@Override
			public void onStart() {
				super.onStart();
				if (pageNo == 0) {
					showProgreessDialog("加载中...");
				}
			}

			@Override
			public void onSuccess(String data) {
				super.onSuccess(data);
				Log.e("TongZHI:", data);
				if (pageNo == 0) {
					list.clear();
				}

				dismissProgressDialog();
				// The outer object is parsed first; its data field carries either the item array
				// or the text null.
				RetBase retBase = JSON.parseObject(data, RetBase.class);
				if (!"null".equals(retBase.getData())) {
					list.addAll(JSON.parseArray(retBase.getData(), RetDangxun.class));
					hhApaterDangxun.notifyDataSetChanged();
					hhXListViewDangxun.setPullLoadEnable(true);
					Log.e("AGT", JSON.parseArray(retBase.getData(), RetDangxun.class).size()+"");
					// Fewer than 10 items marks the final page and disables pull-to-load. For
					// example, 4 items on page 1 stops further pulls.
					if (JSON.parseArray(retBase.getData(), RetDangxun.class).size() < 10) {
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
				hhXListViewDangxun.stopLoadMore();
				// Reverses the increment from onLoadMore, so after a failed page 2 the counter is
				// back at 1 and the next pull requests 2 again.
				if (pageNo > 0) {
					page--;
				}
				dismissProgressDialog();
			}
		}));
	}

	@Override
	public void onRefresh() {
		page = 0;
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
	public void onClick(View v) {

		switch (v.getId()) {
		// A click on the right_button id reported to this listener opens the announcement
		// publishing screen without closing this one.
		case R.id.right_button:
			turnToActivity(ActivityPublishTongZhi.class, false);
			break;

		default:
			break;
		}
	}


}
