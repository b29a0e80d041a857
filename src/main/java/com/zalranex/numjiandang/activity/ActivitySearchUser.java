/*
 * User search screen: the keyword typed in the text field is posted with the stored user id, and
 * the returned users replace the contents of the list shown in an XListView. The list field is
 * shared with ListViewAapaterSearch, so it is cleared and refilled in place and the adapter
 * notified. Pull-to-refresh is off, so searches start only from the button.
 */
package com.zalranex.numjiandang.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.zalranex.numjiandang.adapter.ListViewAapaterSearch;
import com.zalranex.numjiandang.entity.MessagePrivateContactproson;
import com.zalranex.numjiandang.entity.RetBase;
import com.zalranex.numjiandang.entity.RetUser;
import com.zalranex.numjiandang.httpclient.LoadDatahandler;
import com.zalranex.numjiandang.httpclient.MyAsyncHttpResponseHandler;
import com.zalranex.numjiandang.httpclient.MyHttpClient;
import com.zalranex.numjiandang.units.SharePreferenceUtil;
import com.zalranex.numjiandang.view.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 找一找：按昵称或用户名搜索用户
 */
public class ActivitySearchUser extends ActivityBase implements View.OnClickListener {
	private EditText editTextSearchUserName;
	private ListViewAapaterSearch aapaterSearch;
	/**
	 * Owned by this activity and read by the adapter; never reassigned.
	 */
	private List<RetUser> list = new ArrayList<RetUser>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searchuser);
		setBarTitle("找一找");
		setLeftButtonEnable();
		editTextSearchUserName = (EditText) findViewById(R.id.EditTextSearchUserName);
		XListView xListView = (XListView) findViewById(R.id.XListViewSearch);
		// Disabled so the only way to load results is the search button.
		xListView.setPullRefreshEnable(false);
		aapaterSearch = new ListViewAapaterSearch(this, list, false, false);
		xListView.setAdapter(aapaterSearch);
		findViewById(R.id.ButtonSerachUserName).setOnClickListener(this);
	}

	@Override
	public void message(MessagePrivateContactproson msg) {
	}

	@Override
	public void onClick(View v) {
		String keyword = editTextSearchUserName.getText().toString();
		// Only an empty string is rejected; a keyword of spaces still has length above zero and is
		// sent.
		if (keyword.length() <= 0) {
			showToask("昵称不能为空！");
			return;
		}
		RequestParams params = new RequestParams();
		params.put("uid", new SharePreferenceUtil(this).getUId());
		params.put("keyword", keyword);
		MyHttpClient.getInstance(this).post("http://203.0.113.12/777index.php/home/index/search_user", params,
				new MyAsyncHttpResponseHandler(new LoadDatahandler() {
					@Override
					public void onStart() {
						super.onStart();
						showProgreessDialog("查询中");
					}

					@Override
					public void onSuccess(String data) {
						super.onSuccess(data);
						dismissProgressDialog();
						Log.e("httpSearchUser:ret", data);
						list.clear();
						// The envelope's data string is parsed as a JSON array of RetUser;
						// previous results are cleared first so results from earlier searches
						// never mix in.
						list.addAll(JSON.parseArray(JSON.parseObject(data, RetBase.class).getData(), RetUser.class));
						aapaterSearch.notifyDataSetChanged();
						// Checked after notifying the adapter, so an empty result both clears the
						// list on screen and shows the toast.
						if (list.isEmpty()) {
							showToask("没有找到该用户");
						}
					}

					@Override
					public void onFailure(String error, String message) {
						super.onFailure(error, message);
						// On failure only the dialog is closed; earlier results stay on screen.
						dismissProgressDialog();
					}
				}));
	}
}
