/*
 * Lets the user change their password. A save click reads both fields and requires each to be
 * non-empty, then posts the uid, the old password and the new password to the profile endpoint.
 * The reply's info text is always shown. Only status "1" finishes the home and profile screens,
 * closes the XMPP connection, opens the login screen and blanks the stored key and password.
 */
package com.zalranex.numjiandang.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.zalranex.numjiandang.entity.MessagePrivateContactproson;
import com.zalranex.numjiandang.entity.RetBase;
import com.zalranex.numjiandang.httpclient.LoadDatahandler;
import com.zalranex.numjiandang.httpclient.MyAsyncHttpResponseHandler;
import com.zalranex.numjiandang.httpclient.MyHttpClient;
import com.zalranex.numjiandang.model.XmppTool;
import com.zalranex.numjiandang.units.SharePreferenceUtil;

public class ActivityMyUserChoosePwd extends ActivityBase implements
		View.OnClickListener {

	private EditText edtOldPwd;
	private EditText edtNewPwd;
	/**
	 * Copied from the fields on each save click and read later by httpUpLoadPwd when it builds the
	 * request.
	 */
	private String stringOldPwd;
	private String stringNewPwd;

	private Button btnSave;
	private SharePreferenceUtil preferenceUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userchoosepasswrod);
		setBarTitle("修改中心");
		initView();

		setLeftButtonEnable();

	}

	private void initView() {
		preferenceUtil = new SharePreferenceUtil(ActivityMyUserChoosePwd.this);
		btnSave = (Button) findViewById(R.id.userinfoedit_btn_save);
		btnSave.setOnClickListener(this);

		edtNewPwd = (EditText) findViewById(R.id.userinfoedit_new_passwrod);
		edtOldPwd = (EditText) findViewById(R.id.userinfoedit_old_passwrod);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.userinfoedit_btn_save:
			stringNewPwd = edtNewPwd.getText().toString();
			stringOldPwd = edtOldPwd.getText().toString();

			// The old password is checked first. With both fields empty, only the old-password
			// prompt appears, and break skips the request.
			if (TextUtils.isEmpty(stringOldPwd)) {
				showToask("请输入原密码");
				break;
			}
			
			if (TextUtils.isEmpty(stringNewPwd)) {
				showToask("请输入新密码");
				break;
			}


			httpUpLoadPwd();
			break;

		default:
			break;
		}
	}

	@Override
	public void message(MessagePrivateContactproson msg) {

	}

	private void httpUpLoadPwd() {
		RequestParams params = new RequestParams();
		params.put("uid", preferenceUtil.getUId());
		params.put("old",stringOldPwd);
		params.put("password",stringNewPwd);
		// The same new value is sent as both password and repassword, because this form has no
		// confirmation field.
		params.put("repassword", stringNewPwd);
		
		MyHttpClient.getInstance(ActivityMyUserChoosePwd.this).post(
				"http://203.0.113.10/777index.php/home/user/profile_app", params,
				new MyAsyncHttpResponseHandler(new LoadDatahandler() {

					public void onStart() {
						super.onStart();
						showProgreessDialog("更改中");
					}

					public void onSuccess(String data) {
						super.onSuccess(data);
						// The dialog is closed before the reply is parsed.
						dismissProgressDialog();
						Log.e("httpLogin: ret", data);
						RetBase ret = JSON.parseObject(data,
								RetBase.class);
						// Appending "" turns a null info into the text "null" instead of passing
						// null.
						showToask(ret.getInfo() + "");
				
						// Success is the exact string "1". Any other status leaves the user on
						// this form with the fields unchanged.
						if (ret.getStatus().equals("1")) {
                            // Each static screen reference is checked, so a screen that was never
                            // opened is simply skipped.
                            if (ActivityHome.activityHome!=null) {
    							ActivityHome.activityHome.finish();
							}
                            if (ActivityMy.activityMy!=null) {
    							ActivityMy.activityMy.finish();
							}
                            XmppTool.closeConnection();
						
							turnToActivity(ActivityLogin.class, true);
							// The stored key and password are blanked after the login screen is
							// requested.
							preferenceUtil.setKEY("");
							preferenceUtil.setUserPWD("");
						}
					}

					@Override
					public void onFailure(String error, String message) {
						super.onFailure(error, message);
						dismissProgressDialog();
					}

				}));

	}

}
