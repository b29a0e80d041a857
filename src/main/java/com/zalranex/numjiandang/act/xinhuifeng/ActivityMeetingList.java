/*
 * Shows a paged, pull-to-refresh list of meeting documents loaded as JSON. onCreate fetches page
 * 1, onRefresh resets to page 1, and onLoadMore advances the page. httpDate replaces the list for
 * page 1 and appends for later pages, and it turns off loading more when a page is short or the
 * body is "null". Tapping an item tags it as a meeting and sets the static isMetting flag that
 * ActivityFeedBack reads before opening the content screen.
 */
package com.zalranex.numjiandang.act.xinhuifeng;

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

/**
 * 会议列表界面
 */
public class ActivityMeetingList extends ActivityBase implements
		XListView.IXListViewListener, View.OnClickListener {
	/**
	 * Instance field; initView appends the category suffix to it once, and httpDate adds the page
	 * number to the result.
	 */
	String URL = "http://203.0.113.12/777index.php/home/"
			+ "article/lists/category/";
	Context hhContext;
	private List<RetDangxun> list = new ArrayList<RetDangxun>();
	private ListViewAapaterDangxun hhApaterDangxun;
	public static XListView hhXListViewDangxun;
	int page = 1;
	String sysTit = "文件详细";
	private RetDangxun retDangxun;
	/**
	 * Static and shared with ActivityFeedBack, which uses it to choose its title and endpoint.
	 */
	public static boolean isMetting = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dangxunitem);
		setLeftButtonEnable();
		initView();
		httpDate(page);
	}

	private void initView() {
		hhContext = this;
		
		// Used only by the right-button handler in onClick.
		retDangxun = (RetDangxun) getIntent().getSerializableExtra("RETDANGXUN");
		setBarTitle("会议列表");
		 // After this, URL ends with category/xhf/p/, so a request for page 2 goes to
		 // …category/xhf/p/2.
		 URL += "xhf/p/";
		hhXListViewDangxun = (XListView) findViewById(R.id.XListViewDangxun);
		hhApaterDangxun = new ListViewAapaterDangxun(ActivityMeetingList.this,
				list);
		hhXListViewDangxun.setXListViewListener(this);
		hhXListViewDangxun.setAdapter(hhApaterDangxun);
		hhXListViewDangxun.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(hhContext,
						ActivityListContentBase.class);
				// the list view has a header row, so positions start at 1
				list.get(arg2 - 1).setSysTit(sysTit);
				// Before it is passed on, the item is tagged as a meeting and not a solicitation,
				// and given the title "文件详细".
				list.get(arg2 - 1).setIsmeeting(true);
				list.get(arg2 - 1).setZhengqiu(false);
				// Set again on each tap in case another screen cleared the shared flag.
				isMetting = true;
				intent.putExtra("RETDANGXUN", list.get(arg2 - 1));
				turnToActivityForIntent(intent, false);
			}
		});
	}

	private void httpDate(final int pageIndex) {
		MyHttpClient.getInstance(this).get(URL + pageIndex,
				new MyAsyncHttpResponseHandler(new LoadDatahandler() {
					@Override
					public void onStart() {
						super.onStart();
						// The blocking progress dialog is shown only for the first page; later
						// pages rely on the list footer.
						if (pageIndex == 1) {
							showProgreessDialog("加载中...");
						}
					}

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						Log.e("we=====", content);
						// Clearing only for page 1 lets a refresh replace the list, while
						// load-more appends to it.
						if (pageIndex == 1) {
							list.clear();
						}
						// The server returns the literal text "null" when there are no rows, which
						// is treated as the end of the data.
						if (!"null".equals(content)) {
							list.addAll(JSON.parseArray(content,
									RetDangxun.class));
							hhApaterDangxun.notifyDataSetChanged();
							hhXListViewDangxun.setPullLoadEnable(true);
							// A page holds 10 items: 7 items disables load-more, while exactly 10
							// leaves it on, and the next request may then return "null".
							if (JSON.parseArray(content, RetDangxun.class)
									.size() < 10) {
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
					public void onFailure(String error, String content) {
						super.onFailure(error, content);
						dismissProgressDialog();
						hhXListViewDangxun.stopLoadMore();
						// Rolls back the page counter so the next load-more asks for the same page
						// again; for example, if page 3 fails, page goes back to 2 and the retry
						// requests 3.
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
		// The refresh header is stopped as soon as the request is sent; the list itself updates
		// later, when the response arrives.
		this.hhXListViewDangxun.stopRefresh();
		this.hhXListViewDangxun.stopLoadMore();
		this.hhXListViewDangxun.setRefreshTime(GetTime.getDate());
	}

	@Override
	public void onLoadMore() {
		page++;
		httpDate(page);
	}

	@Override
	public void message(MessagePrivateContactproson contact) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_button:
			// Opens the feedback form for the document received by this screen, titled "会议意见".
			Intent intent = new Intent(this, ActivityFeedBack.class);
			retDangxun.setSysTit("会议意见");
			intent.putExtra("RETDANGXUN", retDangxun);
			turnToActivityForIntent(intent, false);
			break;
		default:
			break;
		}

	}
}
