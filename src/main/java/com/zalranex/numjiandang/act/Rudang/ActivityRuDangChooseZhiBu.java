/*
 * Lets the user pick a group from a list supplied by the server, narrowed by the text typed in the
 * search field, and returns the pick to the calling screen. allGroups keeps every group that was
 * loaded. groups holds what the adapter shows and what item clicks index into. Every edit to the
 * search field rebuilds groups from allGroups. A click puts the chosen Group under "GROUP" with
 * RESULT_OK and finishes the screen.
 */
package com.zalranex.numjiandang.act.Rudang;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.zalranex.numjiandang.activity.ActivityBase;
import com.zalranex.numjiandang.activity.R;
import com.zalranex.numjiandang.adapter.ListViewAapaterChooseGorup;
import com.zalranex.numjiandang.entity.Group;
import com.zalranex.numjiandang.entity.MessagePrivateContactproson;
import com.zalranex.numjiandang.entity.RetBase;
import com.zalranex.numjiandang.httpclient.LoadDatahandler;
import com.zalranex.numjiandang.httpclient.MyAsyncHttpResponseHandler;
import com.zalranex.numjiandang.httpclient.MyHttpClient;

import java.util.ArrayList;
import java.util.List;

public class ActivityRuDangChooseZhiBu extends ActivityBase {
	private EditText EditTextSreach;
	private ListView listViewRecent;
	ListViewAapaterChooseGorup aapaterChooseGorup;
	/**
	 * Rows shown and clicked come from groups, while allGroups keeps the full load so that
	 * filtering can narrow the list and later restore it.
	 */
	List<Group> groups = new ArrayList<Group>();
	List<Group> allGroups = new ArrayList<Group>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choosezhibu);
		setBarTitle("选择支部");
		setLeftButtonEnable();

		EditTextSreach = (EditText) findViewById(R.id.EditTextSreach);
		aapaterChooseGorup = new ListViewAapaterChooseGorup(this, groups);
		// 支部列表
		listViewRecent = (ListView) findViewById(R.id.ListViewRecentContact);
		listViewRecent.setAdapter(aapaterChooseGorup);
		listViewRecent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// The position is used with no offset, and it indexes the filtered list, so the
				// group returned is the one shown in that row.
				bundle.putSerializable("GROUP", groups.get(position));
				intent.putExtras(bundle);
				ActivityRuDangChooseZhiBu.this.setResult(RESULT_OK, intent);
				finish();
			}
		});

		upLoadData();

		// 按输入内容筛选支部
		EditTextSreach.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				Log.e("AGT", s.toString());
				// Any text keeps only the groups whose name contains it as a case-sensitive
				// substring. For example, typing "ab" keeps "Lab 2" but drops "AB".
				if (s.length() > 0) {
					groups.clear();
					for (Group group : allGroups) {
						if (group.getGroup_name().contains(s)) {
							groups.add(group);
						}
					}
					aapaterChooseGorup.notifyDataSetChanged();
				} else {
					// Empty text restores every loaded group.
					groups.clear();
					groups.addAll(allGroups);
					aapaterChooseGorup.notifyDataSetChanged();
				}
			}
		});
	}

	@Override
	public void message(MessagePrivateContactproson msg) {

	}

	private void upLoadData() {
		RequestParams params = new RequestParams();
		MyHttpClient.getInstance(this).post(
				"http://203.0.113.1/777index.php/home/index/getGroup",
				params, new MyAsyncHttpResponseHandler(new LoadDatahandler() {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(String data) {
						super.onSuccess(data);
						dismissProgressDialog();
						Log.e("httpPublishBase: ret", data);
						RetBase base = JSON.parseObject(data, RetBase.class);
						// The data is parsed twice, so each list gets its own Group objects. Both
						// lists are appended to, and onCreate makes this request once.
						groups.addAll(JSON.parseArray(base.getData(),
								Group.class));
						allGroups.addAll(JSON.parseArray(base.getData(),
								Group.class));
						aapaterChooseGorup.notifyDataSetChanged();
					}

					// On failure both lists stay empty, so the screen shows no groups.
					@Override
					public void onFailure(String error, String message) {
						super.onFailure(error, message);
					}
				}));
	}

}
