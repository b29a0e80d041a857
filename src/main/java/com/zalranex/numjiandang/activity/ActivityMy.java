/*
 * Shows the signed-in user's profile page. Each time the screen resumes it posts the stored uid to
 * the user-info endpoint, then fills the nickname, signature and avatar views from the parsed
 * reply and saves the nickname back to preferences. Clicks open the profile editor or the password
 * screen, or log out: the message listener service is stopped, the XMPP connection closed, the
 * session preference values blanked, the home screen finished and the login screen opened. A
 * static field holds the latest instance so the password screen can finish it after a successful
 * change.
 */
package com.zalranex.numjiandang.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.zalranex.numjiandang.entity.MessagePrivateContactproson;
import com.zalranex.numjiandang.entity.RetUser;
import com.zalranex.numjiandang.httpclient.LoadDatahandler;
import com.zalranex.numjiandang.httpclient.MyAsyncHttpResponseHandler;
import com.zalranex.numjiandang.httpclient.MyHttpClient;
import com.zalranex.numjiandang.model.XmppTool;
import com.zalranex.numjiandang.service.MessageListenerService;
import com.zalranex.numjiandang.units.Contacts;
import com.zalranex.numjiandang.units.SharePreferenceUtil;
import com.zalranex.numjiandang.units.ThreadImg;

/**
 * 个人中心
 */
public class ActivityMy extends ActivityBase implements View.OnClickListener {
	private ImageView ImageViewHeader;
	private TextView txtUserName;
	private TextView txtSing;
	private Button SettingLogout;


	private Context mContext;

	/**
	 * Assigned in onCreate and never cleared here, so it can still point to a finished instance.
	 * ActivityMyUserChoosePwd reads it to close this screen after a password change.
	 */
	public static ActivityMy activityMy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my);
		mContext = this;
		activityMy = this;
		setBarTitle("个人中心");
		initView();
		setLeftButtonEnable();

	}

	/**
	 * Loading in onResume rather than onCreate means changes saved in ActivityMyUserInfo show when
	 * the user comes back here.
	 */
	protected void onResume() {
		super.onResume();
		httpGetUser();
	};

	private void initView() {
		// The rounded default avatar set below stays visible until httpGetUser either replaces it
		// with the server image or sets it again.
		ImageViewHeader = (ImageView) findViewById(R.id.ImageViewHeader);
		txtUserName = (TextView) findViewById(R.id.TextViewMessagePrivateUserName);
		txtSing = (TextView) findViewById(R.id.TextViewMessagePrivateLastContent);

		//设置默认头像
		ImageViewHeader.setImageBitmap(Contacts
				.GetRoundedCornerBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.test_header)));

		SettingLogout = (Button) findViewById(R.id.setting_logout);
		SettingLogout.setOnClickListener(this);
		findViewById(R.id.settingUserinfo).setOnClickListener(this);
		findViewById(R.id.setting_passwrod).setOnClickListener(this);

	}

	@Override
	public void message(MessagePrivateContactproson msg) {

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.settingUserinfo:
			Intent intent = new Intent(ActivityMy.this, ActivityMyUserInfo.class);
			turnToActivityForIntent(intent, false);
			break;

		case R.id.setting_passwrod:
			turnToActivity(ActivityMyUserChoosePwd.class, false);
			break;

		case R.id.setting_logout:
			// 退出登录，与首页的退出相同，然后打开登录页
			stopService(new Intent(mContext, MessageListenerService.class));
			XmppTool.closeConnection();
			// The key, group-chat, uid and role values are all set to the empty string, so this
			// user's session values are no longer kept.
			SharePreferenceUtil util = new SharePreferenceUtil(mContext);
			util.setKEY("");
			util.setQunliao("");
			util.setUId("");
			util.setKEY_ROLE("");
			// The home screen is finished only when its static reference is set, so logout also
			// works when home was never created.
			if (ActivityHome.activityHome != null) {
				ActivityHome.activityHome.finish();
			}
			turnToActivity(ActivityLogin.class, true);
			break;


		default:
			break;
		}

	}



	private void httpGetUser() {
		RequestParams params = new RequestParams();
		params.put("uid", new SharePreferenceUtil(ActivityMy.this).getUId());
		MyHttpClient.getInstance(ActivityMy.this).post(

				"http://203.0.113.10/777index.php/home/index/get_user_info", params,
				new MyAsyncHttpResponseHandler(new LoadDatahandler() {

					public void onStart() {
						super.onStart();
						showProgreessDialog("加载中");
					}

					// The reply is parsed straight into RetUser, and its nickname is shown and
					// also stored as the local nickname.
					public void onSuccess(String data) {
						super.onSuccess(data);
						Log.e("httpLogin: ret", data);
						RetUser retUser = JSON.parseObject(data, RetUser.class);
						txtUserName.setText(retUser.getNickname());
						new SharePreferenceUtil(mContext).setNickName(retUser.getNickname());

						// A null signature, "" or a single space " " shows the placeholder text.
						// Any other value, including two spaces, is shown as it is.
						if (retUser.getSignature()!=null) {

							txtSing.setText(!retUser.getSignature().equals("")&&!retUser.getSignature().equals(" ")?retUser.getSignature():"这个人很懒没有个性签名");
						}else {
							txtSing.setText("这个人很懒没有个性签名");
						}
					
						// The avatar value is a relative path joined to the server root. ThreadImg
						// loads it on its own thread, and a null or empty value puts back the
						// default picture.
						if (!TextUtils.isEmpty(retUser.getAva())) {
							ThreadImg threadImg = new ThreadImg(
									ImageViewHeader, "http://203.0.113.10/"
											+ retUser.getAva(), true);
							threadImg.start();
						} else {
							ImageViewHeader.setImageBitmap(Contacts
									.GetRoundedCornerBitmap(BitmapFactory
											.decodeResource(getResources(),
													R.drawable.test_header)));
						}
						dismissProgressDialog();
					}

					// On failure only the progress dialog is closed, so the views keep whatever
					// they showed before.
					@Override
					public void onFailure(String error, String message) {
						super.onFailure(error, message);
						dismissProgressDialog();
					}

				}));

	}

}
