/*
 * Collects a title and body from two text fields and posts them, with the stored user id, as a new
 * announcement. The header's right button is registered with this activity as its click listener.
 * A click reads both fields and calls upLoadData, which sends the post and shows a progress
 * dialog. On a response with status 1 the screen closes; any other status shows the server's info
 * text.
 */
package com.zalranex.numjiandang.act.dangxun;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.zalranex.numjiandang.activity.ActivityBase;
import com.zalranex.numjiandang.activity.R;
import com.zalranex.numjiandang.entity.MessagePrivateContactproson;
import com.zalranex.numjiandang.entity.RetBase;
import com.zalranex.numjiandang.httpclient.LoadDatahandler;
import com.zalranex.numjiandang.httpclient.MyAsyncHttpResponseHandler;
import com.zalranex.numjiandang.httpclient.MyHttpClient;
import com.zalranex.numjiandang.units.SharePreferenceUtil;

public class ActivityPublishTongZhi extends ActivityBase implements View.OnClickListener {
	private EditText EditViewContent;
	private String strEditViewContent;
	private EditText EditViewTitle;
	private String strEditViewTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_tongzhi);
		setBarTitle("公告发布");
		setLeftButtonEnable();
		setRightButtonEnable();
		// This activity is passed as the listener, so the button's click arrives in onClick below
		// with the right_button id.
		setRightButton(R.drawable.btn_publish_selector, "  发布  ", this, 40);
		initView();
	}

	private void initView() {
		EditViewContent = (EditText) findViewById(R.id.EditTextContent);
		EditViewTitle = (EditText) findViewById(R.id.EditTextTitle);
	}

	@Override
	public void message(MessagePrivateContactproson msg) {
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.right_button:
			// Both fields are read at click time, so the values sent are exactly what was typed
			// when the button was pressed.
			strEditViewContent = EditViewContent.getText().toString();
			strEditViewTitle = EditViewTitle.getText().toString();
			upLoadData();
			break;

		default:
			break;
		}
	}

	private void upLoadData() {
		RequestParams params = new RequestParams();
		// A fixed suffix is appended to every title, so the title stored on the server differs
		// from the text entered.
		params.put("title", strEditViewTitle + "(内部)");
		params.put("content", strEditViewContent);
		params.put("uid", new SharePreferenceUtil(ActivityPublishTongZhi.this).getUId());
		MyHttpClient.getInstance(ActivityPublishTongZhi.this).post("http://203.0.113.7/777index.php/home/index/announcementAdd", params, new MyAsyncHttpResponseHandler(new LoadDatahandler() {

			@Override
			public void onStart() {
				super.onStart();
				showProgreessDialog("正在发布中...");
			}

			@Override
			public void onSuccess(String data) {
				super.onSuccess(data);
				dismissProgressDialog();
				Log.e("httpPublishBase: ret", data);
				RetBase base = JSON.parseObject(data, RetBase.class);
				// Only the status string 1 counts as success: the screen finishes and a
				// confirmation toast is shown. Any other value keeps the form open.
				if (base.getStatus().equals("1")) {
					ActivityPublishTongZhi.this.finish();
					showToask("发布成功！");
				} else {
					// Concatenating with an empty string turns a missing info field into the text
					// null instead of passing a null reference.
					showToask(base.getInfo() + "");
				}
				dismissProgressDialog();
			}

			@Override
			public void onFailure(String error, String message) {
				super.onFailure(error, message);
				// On failure only the dialog closes, so the typed text stays in place and the
				// button can be pressed again.
				dismissProgressDialog();
			}
		}));

	}

}
