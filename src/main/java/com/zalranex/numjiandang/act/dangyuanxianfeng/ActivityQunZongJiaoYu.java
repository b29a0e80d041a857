/*
 * Shows one server category of articles as a paged XListView and lets a logged-in user open a
 * publish screen for it. onCreate builds the list and requests page 1. Pull-to-refresh sets page
 * back to 1 and load-more raises it; both go through httpDate, whose callback fills the list the
 * adapter reads. Tapping a row tags that entry with sysTit and hands it to
 * ActivityListContentBase.
 */
package com.zalranex.numjiandang.act.dangyuanxianfeng;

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

public class ActivityQunZongJiaoYu extends ActivityBase implements XListView.IXListViewListener, View.OnClickListener {
	/**
	 * The page number is appended directly, so httpDate(2) requests this string followed by 2.
	 */
	String URL = "http://203.0.113.12/777index.php/home/article/lists/category/qzjylxfc/p/";
	public static XListView hhXListViewDangxun;
	private ListViewAapaterDangxun hhApaterDangxun;
	Context hhContext;
	/**
	 * The adapter is built over this same list object, so the callbacks change it in place and
	 * then call notifyDataSetChanged.
	 */
	private List<RetDangxun> list = new ArrayList<RetDangxun>();
	int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dangxunitem);
		setBarTitle("教育路线");
		setLeftButtonEnable();
		setRightButton(R.drawable.btn_add_nor, "", this);
		setRightButtonEnable();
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
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent i = new Intent(hhContext, ActivityListContentBase.class);				
				// Positions count one row ahead of the data, so a tap at position 1 reads list
				// index 0.
				list.get(position - 1).setSysTit(sysTit);
				i.putExtra("RETDANGXUN", list.get(position - 1));
				turnToActivityForIntent(i, false);
			}
		});
	}

	String sysTit = "干部工作";

	private void httpDate(final int pageIndex) {

		MyHttpClient.getInstance(this).get(URL + pageIndex,
				new MyAsyncHttpResponseHandler(new LoadDatahandler() {
					@Override
					public void onStart() {

						super.onStart();
					}

					@Override
					public void onSuccess(final String content) {
						super.onSuccess(content);
						Log.e("we=====", content);
						// Only a first-page load replaces the rows; later pages are appended to
						// what is already shown.
						if (pageIndex == 1) {
							list.clear();
						}
						// A body of the literal text null means the page has no rows, so load-more
						// is switched off instead of parsing.
						if (!"null".equals(content)) {
							list.addAll(JSON.parseArray(content,
									RetDangxun.class));
							hhApaterDangxun.notifyDataSetChanged();
							hhXListViewDangxun.setPullLoadEnable(true);
						} else {
							hhApaterDangxun.notifyDataSetChanged();
							showToask("没有更多");
							hhXListViewDangxun.setPullLoadEnable(false);

						}
					}

					@Override
					public void onFailure(final String error, String message) {
						super.onFailure(error, message);
						hhXListViewDangxun.stopLoadMore();
						// Undoes the increment from onLoadMore: if loading page 3 fails, page goes
						// back to 2 and the next load-more asks for 3 again.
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
		hhXListViewDangxun.stopRefresh();
		hhXListViewDangxun.stopLoadMore();
		hhXListViewDangxun.setRefreshTime(GetTime.getDate());

	}

	@Override
	public void onLoadMore() {
		++page;
		httpDate(page);
	}

	@Override
	public void message(MessagePrivateContactproson arg0) {

	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.right_button:
			// Publishing needs a login, and the getstring extra selects the upload path that the
			// publish screen posts to.
			if (islogin()) {
				Intent intent = new Intent(this, ActivityQunZongJiaoYuPublishBase.class);
				intent.putExtra("getstring", "index/uploadfile_xlfc");
				turnToActivityForIntent(intent, false);
			} else {
				showToask("登录后，才能操作");
			}
			break;
		}
	}

}
