/*
 * Shows a paged contact directory and, after the button is pressed, the contacts whose nickname
 * matches the typed keyword. Both modes fill one list behind one adapter. httpDate GETs directory
 * page p and appends it, or replaces the list on page 1. httpSearch POSTs the uid and keyword, and
 * its results replace the list. isSreach becomes true after the first successful search, and from
 * then on refresh and load-more repeat the search instead of paging the directory.
 */
package com.zalranex.numjiandang.act.contact;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.zalranex.numjiandang.activity.ActivityBase;
import com.zalranex.numjiandang.activity.R;
import com.zalranex.numjiandang.adapter.ListViewAapaterDangwuContact;
import com.zalranex.numjiandang.entity.MessagePrivateContactproson;
import com.zalranex.numjiandang.entity.RetBase;
import com.zalranex.numjiandang.entity.RetContact;
import com.zalranex.numjiandang.httpclient.LoadDatahandler;
import com.zalranex.numjiandang.httpclient.MyAsyncHttpResponseHandler;
import com.zalranex.numjiandang.httpclient.MyHttpClient;
import com.zalranex.numjiandang.units.GetTime;
import com.zalranex.numjiandang.units.SharePreferenceUtil;
import com.zalranex.numjiandang.view.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索联系人
 */
public class ActivityContactContact extends ActivityBase implements
		View.OnClickListener, XListView.IXListViewListener {
	private Button hhButtonSerachUserName;
	private TextView hhTextViewSerachUserTishi;
	private ImageView hhImageViewHeader;
	private EditText hhEditTextSearchUserName;
	private XListView hhXListView;
	private Context hhContext;
	private ListViewAapaterDangwuContact aapaterSearch;
	private List<RetContact> list = new ArrayList<RetContact>();
	String URL = "http://203.0.113.1/777index.php/home/article/lists/category/dntxl/p/";
	/**
	 * The shared page counter. The button and refresh set it to 1, directory load-more increments
	 * it, and a failed directory page above 1 decrements it.
	 */
	private int p = 1;
	/**
	 * Set to true by a successful search and not cleared anywhere in this class.
	 */
	private boolean isSreach = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_contact);
		setBarTitle("搜索号码");
		setLeftButtonEnable();
		initView();
		httpDate(p);
	}

	private void initView() {
		hhContext = this;
		hhButtonSerachUserName = (Button) findViewById(R.id.ButtonSerachUserName);
		hhEditTextSearchUserName = (EditText) findViewById(R.id.EditTextSearchUserName);
		hhXListView = (XListView) findViewById(R.id.XListView);
		hhXListView.setXListViewListener(this);
		hhXListView.setPullLoadEnable(false);
		aapaterSearch = new ListViewAapaterDangwuContact(hhContext, list, true,
				false);
		hhXListView.setAdapter(aapaterSearch);
		hhTextViewSerachUserTishi = (TextView) findViewById(R.id.TextViewSerachUserTishi);
		hhButtonSerachUserName.setOnClickListener(this);
	}

	@Override
	public void message(MessagePrivateContactproson msg) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ButtonSerachUserName:
			// Resetting p to 1 makes the search callback clear the list before it adds the
			// results.
			p = 1;
			httpSearch(hhEditTextSearchUserName.getText().toString(), p);
			break;
		default:
			break;
		}

	}

	@Override
	public void onRefresh() {
		p = 1;
		if (isSreach) {
			httpSearch(hhEditTextSearchUserName.getText().toString(), p);
		} else {
			httpDate(p);
		}
		hhXListView.stopRefresh();
		hhXListView.stopLoadMore();
		hhXListView.setRefreshTime(GetTime.getDate());
	}

	@Override
	public void onLoadMore() {

		// After a search, load-more asks again for the same page with the same keyword (the search
		// is not paged); before one, it asks the directory's next page.
		if (isSreach) {
			httpSearch(hhEditTextSearchUserName.getText().toString(), p);
		} else {
			p++;
			httpDate(p);
		}
	}

	/** 查询联系人 */
	private void httpSearch(String keyword, int page) {
		// An empty keyword shows a toast and sends no request. This also applies to a refresh or
		// load-more in search mode after the field has been cleared.
		if (keyword.length() <= 0) {
			showToask("昵称不能为空！");
		} else {
			RequestParams params = new RequestParams();
			params.put("uid", new SharePreferenceUtil(this).getUId());
			params.put("keyword", keyword);
			MyHttpClient.getInstance(this).post(
					"http://203.0.113.1/777index.php/home/index/get_tel_by_nickname",
					params,
					new MyAsyncHttpResponseHandler(new LoadDatahandler() {
						@Override
						public void onStart() {
							super.onStart();
							// These callbacks check the field p. In search mode load-more leaves
							// it unchanged, so it stays at 1 after the button or a refresh.
							if (p == 1) {
								showProgreessDialog("查询中");
							}
						}

						@Override
						public void onSuccess(String data) {
							super.onSuccess(data);
							dismissProgressDialog();
							Log.e("httpSearchret：", data);
							RetBase base = JSON.parseObject(data, RetBase.class);
							isSreach = true;
							// With p at 1, each search result replaces the list.
							if (p == 1) {
								list.clear();
							}
							// The raw body is compared with the literal text "null". Any other
							// body has its data field parsed as RetContact entries.
							if (!"null".equals(data)) {
								// 搜索用户成功
								list.addAll(JSON.parseArray(base.getData(),
										RetContact.class));
								aapaterSearch.notifyDataSetChanged();
								// Load-more is enabled after any non-"null" search result,
								// whatever its size.
								hhXListView.setPullLoadEnable(true);
							} else {
								aapaterSearch.notifyDataSetChanged();
								showToask("没有更多");
								hhXListView.setPullLoadEnable(false);
							}
						}

						@Override
						public void onFailure(String error, String message) {
							super.onFailure(error, message);
							dismissProgressDialog();
							hhXListView.stopLoadMore();
						}
					}));
		}

	}

	/**
	 * The parameter p shadows the field. The callbacks below use the page that was requested, so
	 * rolling back must go through ActivityContactContact.this.p.
	 */
	private void httpDate(final int p) {
		RequestParams params = new RequestParams();
		params.put("uid", new SharePreferenceUtil(this).getUId());
		// The page number is appended to the URL. For example, page 3 requests the URL ending in
		// "/p/3".
		MyHttpClient.getInstance(this).get(URL + p,
				new MyAsyncHttpResponseHandler(new LoadDatahandler() {
					@Override
					public void onStart() {
						super.onStart();
						if (p == 1) {
							showProgreessDialog("加载中...");
						}
					}

					@Override
					public void onSuccess(String data) {
						super.onSuccess(data);
						Log.e("we=====", data);
						Log.e("httpSearchret：", data);
						// Page 1 replaces the list and later pages are appended.
						if (p == 1) {
							list.clear();
						}
						if (!"null".equals(data)) {
							list.addAll(JSON.parseArray(data, RetContact.class));
							aapaterSearch.notifyDataSetChanged();
							// Fewer than 10 entries is taken as the last page. For example, 7
							// entries turn load-more off and 10 keep it on.
							if (JSON.parseArray(data, RetContact.class).size() >= 10) {
								hhXListView.setPullLoadEnable(true);
							} else {
								hhXListView.setPullLoadEnable(false);
							}
						} else {
							aapaterSearch.notifyDataSetChanged();
							showToask("没有更多");
							hhXListView.setPullLoadEnable(false);
						}
						dismissProgressDialog();
					}

					@Override
					public void onFailure(String error, String message) {
						super.onFailure(error, message);
						dismissProgressDialog();
						hhXListView.stopLoadMore();
						// Rolls back the counter so the next load-more asks for the same page
						// again. For example, a failed step from page 2 to 3 sets p back to 2, and
						// the next load-more requests 3 again.
						if (p > 1) {
							ActivityContactContact.this.p--;
						}
					}
				}));
	}
}
