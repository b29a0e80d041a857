/*
 * Collects an application title and content, requires a group chosen in ActivityRuDangChooseZhiBu,
 * and posts title, content and the group's id. The group arrives only through onActivityResult
 * under request code 2, and the submit button checks title, content and group in that order before
 * uploading. A status of "1" closes the screen; any other status shows the server's info and keeps
 * it open.
 */
package com.zalranex.numjiandang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.zalranex.numjiandang.act.Rudang.ActivityRuDangChooseZhiBu;
import com.zalranex.numjiandang.entity.Group;
import com.zalranex.numjiandang.entity.MessagePrivateContactproson;
import com.zalranex.numjiandang.entity.RetBase;
import com.zalranex.numjiandang.httpclient.LoadDatahandler;
import com.zalranex.numjiandang.httpclient.MyAsyncHttpResponseHandler;
import com.zalranex.numjiandang.httpclient.MyHttpClient;

public class ActivityPublishRuDang extends ActivityBase implements
		View.OnClickListener {

	private EditText EditViewTitle;
	private EditText EditViewContent;

	/**
	 * Stays null until a result with RESULT_OK and request code 2 delivers the "GROUP" extra; the
	 * submit check blocks uploading while it is null.
	 */
	private Group group = null;

	private Button BtnChoose;

	private String strEditViewTitle;
	private String strEditViewContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_tongzhi);
		setBarTitle("申请入党");
		setLeftButtonEnable();
		setRightButtonEnable();
		setRightButton(R.drawable.btn_publish_selector, "  申请  ", this, 40);
		initView();

	}

	private void initView() {

		EditViewTitle = (EditText) findViewById(R.id.EditTextTitle);
		EditViewContent = (EditText) findViewById(R.id.EditTextContent);
		EditViewTitle.setHint("入党申请标题");
		EditViewContent.setHint("入党申请内容");

		BtnChoose = (Button) findViewById(R.id.BtnChoose);
		findViewById(R.id.BtnChoose).setVisibility(View.VISIBLE);
		findViewById(R.id.BtnChoose).setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_button:
			// The text is not trimmed, so only truly empty fields fail the isEmpty checks.
			strEditViewContent = EditViewContent.getText().toString();
			strEditViewTitle = EditViewTitle.getText().toString();

			if (TextUtils.isEmpty(strEditViewTitle)) {
				showToask("请输入入党申请标题");
			} else if (TextUtils.isEmpty(strEditViewContent)) {
				showToask("请输入入党申请内容");
			} else if (group == null) {
				showToask("请选择支部");
			} else {
				upLoadData();
			}
			break;
		case R.id.BtnChoose:
			Intent intentChooseZhiBu = new Intent(
					ActivityPublishRuDang.this,
					ActivityRuDangChooseZhiBu.class);
			// Request code 2 must match the case in onActivityResult or the chosen group is
			// ignored.
			startActivityForResult(intentChooseZhiBu, 2);
			break;
		default:
			break;
		}
	}

	private void upLoadData() {

		RequestParams req_params = new RequestParams();
		req_params.put("title", strEditViewTitle);
		req_params.put("content", strEditViewContent);
		// group cannot be null here, because onClick only calls upLoadData after its null check.
		req_params.put("user_group_id", group.getId());

		MyHttpClient.getInstance(ActivityPublishRuDang.this).post(
				"http://203.0.113.12/777index.php/home/index/addAppay",
				req_params,
				new MyAsyncHttpResponseHandler(new LoadDatahandler() {

					@Override
					public void onStart() {
						super.onStart();
						showProgreessDialog("正在申请中...");
					}

					@Override
					public void onSuccess(String ret) {
						super.onSuccess(ret);
						dismissProgressDialog();
						Log.e("httpPublishBase: ret", ret);

						RetBase baseRet = JSON.parseObject(ret, RetBase.class);
						// Success finishes the activity; a failure status keeps it open so the
						// user can edit and retry.
						if (baseRet.getStatus().equals("1")) {
							finish();
							showToask("申请成功！");
						} else {
							showToask(baseRet.getInfo() + "");
						}
						dismissProgressDialog();
					}

					@Override
					public void onFailure(String error, String message) {
						super.onFailure(error, message);
						dismissProgressDialog();
					}
				}));
	}

	@Override
	public void message(MessagePrivateContactproson messagePrivateContactproson) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled chooser gives null data or a non-OK result, which keeps any group chosen
		// earlier.
		if (null != data) {
			Log.e("data:", "!=null");
			if (resultCode == RESULT_OK) {
				switch (requestCode) {
				case 2:
					group = (Group) data.getSerializableExtra("GROUP");
					BtnChoose.setText(group.getGroup_name());
					break;

				default:
					break;
				}
			}
		}
	}
}
