/*
 * Collects a text reply for a document passed in the "RETDANGXUN" extra and posts it to the
 * server. ActivityMeetingList.isMetting chooses both the title and the endpoint: a meeting reply
 * or a solicitation reply. A TextWatcher keeps Rest_Length equal to 200 minus the typed length and
 * shows it on screen. send() rejects empty or over-long text before httpData posts the document
 * id, uid and content. A status of "1" closes the screen; any other status shows the server's info
 * text.
 */
package com.zalranex.numjiandang.act.xinhuifeng;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.zalranex.numjiandang.activity.ActivityBase;
import com.zalranex.numjiandang.activity.R;
import com.zalranex.numjiandang.entity.MessagePrivateContactproson;
import com.zalranex.numjiandang.entity.RetBase;
import com.zalranex.numjiandang.entity.RetDangxun;
import com.zalranex.numjiandang.httpclient.LoadDatahandler;
import com.zalranex.numjiandang.httpclient.MyAsyncHttpResponseHandler;
import com.zalranex.numjiandang.httpclient.MyHttpClient;
import com.zalranex.numjiandang.units.SharePreferenceUtil;

/**
 * 会议反馈和征求反馈
 */
public class ActivityFeedBack extends ActivityBase implements View.OnClickListener {
	private EditText EditTextFeedBack;
	private TextView TextViewFeedBackShow;
	/**
	 * Supplies the document id sent with the reply and must be present in the launching intent.
	 */
	private RetDangxun retDangxun;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		setLeftButtonEnable();
		setRightButtonEnable();
		retDangxun = (RetDangxun) getIntent().getSerializableExtra("RETDANGXUN");
		setBarTitle("征求反馈");
		// The static flag is read here and again in httpData, so the title and the endpoint always
		// agree for one screen.
		if (ActivityMeetingList.isMetting) {
			setBarTitle("会议反馈");
		}
		setRightButton(R.drawable.btn_publish_selector, "   提 交   ", this, 40);
		init();
		initClickListener();
	}

	private void init() {
		EditTextFeedBack = (EditText) findViewById(R.id.EditTextFeedBack);
		TextViewFeedBackShow = (TextView) findViewById(R.id.TextViewFeedBackShow);
	}

	private void initClickListener() {
		EditTextFeedBack.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				// Recomputed from the full text on each change; for example, 205 characters gives
				// -5, which is shown and blocks submission.
				Rest_Length = MAX_LENGTH - EditTextFeedBack.getText().length();
				TextViewFeedBackShow.setText(Rest_Length + "");
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_button:
			send();
			break;
		default:
			break;
		}

	}

	private void send() {
		// The empty check runs first, because Rest_Length starts at 200 and would let an untouched
		// field pass the length check.
		if (EditTextFeedBack.getText().length() <= 0) {
			showToask("请输入反馈的意见");
		} else if (Rest_Length < 0) {
			showToask("反馈的意见必须小于200字");
		} else {
			httpData();
		}
	}

	@Override
	public void message(MessagePrivateContactproson contact) {

	}

	private void httpData() {
		RequestParams params = new RequestParams();
		// Solicitation endpoint by default, replaced by the meeting-reply endpoint when the flag
		// is set.
		String url = "index/relpy_zqyj";
		if (ActivityMeetingList.isMetting) {
			url = "index/save_meet_relpy";
		}
		params.put("document_id", retDangxun.getId());
		Log.e("feedBack:", retDangxun.getId() + url + "2:" + EditTextFeedBack.getText().toString());
		
		
		params.put("uid", new SharePreferenceUtil(this).getUId());
		// A space is appended to the content, so the server never receives an empty string.
		params.put("content", EditTextFeedBack.getText().toString() + " ");
		MyHttpClient.getInstance(this).post("http://203.0.113.12/777index.php/home/" + url, params,
				new MyAsyncHttpResponseHandler(new LoadDatahandler() {
					@Override
					public void onStart() {
						super.onStart();
						// The progress dialog opened here is dismissed in both onSuccess and
						// onFailure.
						showProgreessDialog("提交中...");
					}

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						dismissProgressDialog();
						Log.e("httpColl:ret", content);
						RetBase ret = JSON.parseObject(content,
								RetBase.class);
						// The status is compared as a string, so only exactly "1" counts as
						// success.
						if (ret.getStatus().equals("1")) {
							showToask("反馈成功");
							finish();
						} else {
							showToask(ret.getInfo());
						}
					}

					@Override
					public void onFailure(String error, String content) {
						super.onFailure(error, content);
						// Failure only hides the dialog, and the activity stays open, so the typed
						// text can be resubmitted.
						dismissProgressDialog();
					}
				}));

	}

	/**
	 * Rest_Length starts equal to MAX_LENGTH, so it is valid before the first keystroke.
	 */
	int MAX_LENGTH = 200, Rest_Length = MAX_LENGTH;
	ProgressDialog dialog = null;
}
