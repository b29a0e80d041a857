/*
 * Login screen: after checking both fields are filled, it posts the credentials, and on a status
 * of "1" stores the returned user fields and the typed password in SharePreferenceUtil. It then
 * reconnects XmppTool on a background thread and opens ActivityHome in a new task, so the login
 * screen is not left on the back stack. Any other status shows the server's info text; a transport
 * failure shows a connection error.
 */
package com.zalranex.numjiandang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestParams;
import com.zalranex.numjiandang.entity.MessagePrivateContactproson;
import com.zalranex.numjiandang.entity.RetBase;
import com.zalranex.numjiandang.httpclient.LoadDatahandler;
import com.zalranex.numjiandang.httpclient.MyAsyncHttpResponseHandler;
import com.zalranex.numjiandang.httpclient.MyHttpClient;
import com.zalranex.numjiandang.model.XmppTool;
import com.zalranex.numjiandang.units.SharePreferenceUtil;

public class ActivityLogin extends ActivityBase implements View.OnClickListener {
	private EditText editTextUserId;
	private EditText editTextUserPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		setBarTitle("登 录");
		setLeftButtonEnable();
		editTextUserId = (EditText) findViewById(R.id.EditTextUserId);
		editTextUserPwd = (EditText) findViewById(R.id.EditTextUserPwd);
		findViewById(R.id.ButtonLogin).setOnClickListener(this);
	}

	/**
	 * No-op; this screen ignores incoming private messages.
	 */
	@Override
	public void message(MessagePrivateContactproson msg) {
	}

	@Override
	public void onClick(View v) {
		final String userName = editTextUserId.getText().toString();
		final String pwd = editTextUserPwd.getText().toString();
		// Both fields must be non-empty; the request is not sent otherwise.
		if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(pwd)) {
			showToask("请输入用户名和密码");
			return;
		}
		RequestParams params = new RequestParams();
		params.put("username", userName);
		params.put("password", pwd);
		MyHttpClient.getInstance(this).post("http://203.0.113.10/777index.php/home/user/login_app", params,
				new MyAsyncHttpResponseHandler(new LoadDatahandler() {

					@Override
					public void onStart() {
						super.onStart();
						// Shown in onStart; both onSuccess and onFailure dismiss it first.
						showProgreessDialog("登录中");
					}

					@Override
					public void onSuccess(String data) {
						super.onSuccess(data);
						dismissProgressDialog();
						Log.e("httpLogin: ret", data);
						RetBase retLoginData = JSON.parseObject(data, RetBase.class);
						// Only the string "1" counts as success; anything else, including a
						// missing status, shows info and stays on this screen.
						if (!"1".equals(retLoginData.getStatus())) {
							showToask(retLoginData.getInfo());
							return;
						}
						// data is a JSON object string carrying key, uid, uid2, username, nickname
						// and role.
						JSONObject user = JSON.parseObject(retLoginData.getData());
						final SharePreferenceUtil util = new SharePreferenceUtil(ActivityLogin.this);
						util.setKEY(user.getString("key"));
						util.setUId(user.getString("uid"));
						util.setUid2(user.getString("uid2"));
						util.setUserName(user.getString("username"));
						// The password stored is the one typed here, not a server value.
						util.setUserPWD(pwd);
						util.setNickName(user.getString("nickname"));
						util.setKEY_ROLE(user.getString("role"));
						// Closes any open XMPP connection before logging in again, off the main
						// thread so the screen switch below is not held up.
						new Thread() {
							@Override
							public void run() {
								XmppTool.closeConnection();
								// Uses the username returned by the server, just saved, with the
								// typed password.
								XmppTool.reLoginOpenfire(getApplicationContext(), util.getUserName(), pwd);
							}
						}.start();
						Intent intent = new Intent(ActivityLogin.this, ActivityHome.class);
						// NEW_TASK with CLEAR_TASK drops the existing stack, so Back from the home
						// screen does not return here.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						turnToActivityForIntent(intent, true);
					}

					@Override
					public void onFailure(String error, String message) {
						super.onFailure(error, message);
						dismissProgressDialog();
						// Reached on transport errors; server-side rejections arrive in onSuccess
						// instead.
						showToask("连接错误！");
					}
				}));
	}
}
