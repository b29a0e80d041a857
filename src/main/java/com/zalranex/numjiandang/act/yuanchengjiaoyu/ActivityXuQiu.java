/*
 * Collects a site name, a demand type picked from a popup list and a details text, checks them,
 * and posts them with the stored user id to the server. The type button opens a dropdown whose
 * rows each write a fixed label into that button and close the popup. The button's text is both
 * the "chosen yet?" state that send() checks and the value sent as "tp". The title bar's right
 * button runs send(), which calls httpData() only when all three checks pass; a status of "1"
 * closes the screen, and any other status shows the server's info text. A separate button opens
 * the teaching resources list.
 */
package com.zalranex.numjiandang.act.yuanchengjiaoyu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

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

/**
 * 需求调研
 * 
 */
@SuppressLint("NewApi")
public class ActivityXuQiu extends ActivityBase implements OnClickListener {
	/** 站点名称 */
	private EditText ed_name;
	/** 需求类型 */
	private Button btn_type;
	/** 详情内容 */
	private EditText ed_content;

	/**
	 * Set each time the popup is shown and used only to get the layout inflater.
	 */
	private Context mContext;

	/**
	 * Popup shown most recently; each showPopupWindow call replaces it, and mClickListener
	 * dismisses whichever one this field holds.
	 */
	private PopupWindow mPopupWindow;

	/**
	 * Rows of the popup layout, looked up again on every showPopupWindow call because the popup
	 * view is inflated fresh each time.
	 */
	private RelativeLayout ll,ll_1,ll_2,ll_3,ll_4,ll_5,ll_6,ll_7,ll_8,ll_9,ll_10,ll_11;

	/**
	 * Form endpoint for the submission; httpData() posts uid, tit, tp and content to it.
	 */
	String URL = "http://203.0.113.12/777index.php/home/file/backadd/";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activity_xu_qiu);
		setBarTitle("需求调查");
		setLeftButtonEnable();
		// 初始化有些控件可用
		setRightButtonEnable();
		// The right button's clicks come back to onClick() under R.id.right_button, which runs
		// send().
		setRightButton(R.drawable.btn_publish_selector, "   提 交   ", this, 40);
		
		// Must run after setContentView, because findViewById needs the inflated layout.
		initView();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_xu_qiu, menu);
		return true;
	}

	@Override
	public void message(MessagePrivateContactproson msg) {

	}
	
	private void initView(){
		ed_name = (EditText)findViewById(R.id.et_content);
		btn_type = (Button)findViewById(R.id.bt_type);
		btn_type.setOnClickListener(this);
		
		ed_content = (EditText)findViewById(R.id.et_xiangqing_content);
		
		Button button = (Button)findViewById(R.id.button);
		button.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_type:
			showPopupWindow(ActivityXuQiu.this, v);
			break;
		case R.id.right_button:
			send();
			break;
		case R.id.button:
			Intent intent = new Intent(ActivityXuQiu.this,ActivityZhiBuYuanChengJiaoYu.class);
			startActivity(intent);
		default:
			break;
		}
	}
	
	/**提交*/
	private void send() {
		// Checks run in order and stop at the first failure, so only one toast shows. For example,
		// with the name empty and no type chosen, only the name prompt appears.
		if (ed_name.getText().length() == 0) {
			showToask("请输入站点名称");
		}else if(btn_type.getText().equals("请选择需求类型")){
				showToask("请选择需求类型");
		}else if (ed_content.getText().length() == 0) {
			showToask("请输入反馈的意见");
		} else {
			httpData();
		}
	}
	
	private void httpData(){
		RequestParams params = new RequestParams();
		// The user id is read from shared preferences on every submit rather than cached.
		params.put("uid", new SharePreferenceUtil(ActivityXuQiu.this).getUId());
		params.put("tit", ed_name.getText().toString().trim());
		// The type is sent exactly as shown on the button, so the labels in mClickListener are the
		// values the server receives.
		params.put("tp", btn_type.getText().toString());
		params.put("content", ed_content.getText().toString().trim());

		MyHttpClient.getInstance(ActivityXuQiu.this).post(URL, params, new MyAsyncHttpResponseHandler(new LoadDatahandler() {

			@Override
			public void onStart() {
				super.onStart();
				// The dialog opened here is closed in both onSuccess and onFailure.
				showProgreessDialog("提交中...");

			}

			@Override
			public void onSuccess(String data) {
				super.onSuccess(data);
				dismissProgressDialog();
				Log.e("httpColl:ret", data);

				// The status is compared as the string "1"; any other value keeps the screen open
				// and shows getInfo().
				RetBase base = JSON.parseObject(data, RetBase.class);
				if (base.getStatus().equals("1")) {
					showToask("反馈成功");
					finish();
				} else {
					showToask(base.getInfo());
				}
			}

			@Override
			public void onFailure(String error, String message) {
				super.onFailure(error, message);
				// On failure only the dialog closes; the fields keep their text, so the user can
				// submit again.
				dismissProgressDialog();
			}

		}));
	}

	// 弹出需求类型选择菜单
	private PopupWindow showPopupWindow(Context context, View parent) {
		// Inflates a new menu_list view on each call, wires all twelve rows to mClickListener, and
		// anchors the popup under the tapped type button.
		mContext = context;

		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.menu_list, null, false);

		ll = (RelativeLayout) view.findViewById(R.id.ll);
		ll.setOnClickListener(mClickListener);
		
		ll_1 = (RelativeLayout) view.findViewById(R.id.ll1);
		ll_1.setOnClickListener(mClickListener);
		ll_2 = (RelativeLayout) view.findViewById(R.id.ll2);
		ll_2.setOnClickListener(mClickListener);
		ll_3 = (RelativeLayout) view.findViewById(R.id.ll3);
		ll_3.setOnClickListener(mClickListener);
		ll_4 = (RelativeLayout) view.findViewById(R.id.ll4);
		ll_4.setOnClickListener(mClickListener);
		ll_5 = (RelativeLayout) view.findViewById(R.id.ll5);
		ll_5.setOnClickListener(mClickListener);
		ll_6= (RelativeLayout) view.findViewById(R.id.ll6);
		ll_6.setOnClickListener(mClickListener);
		ll_7 = (RelativeLayout) view.findViewById(R.id.ll7);
		ll_7.setOnClickListener(mClickListener);
		ll_8 = (RelativeLayout) view.findViewById(R.id.ll8);
		ll_8.setOnClickListener(mClickListener);
		ll_9 = (RelativeLayout) view.findViewById(R.id.ll9);
		ll_9.setOnClickListener(mClickListener);
		ll_10 = (RelativeLayout) view.findViewById(R.id.ll10);
		ll_10.setOnClickListener(mClickListener);
		ll_11= (RelativeLayout) view.findViewById(R.id.ll11);
		ll_11.setOnClickListener(mClickListener);

		
		// The popup is focusable, has a background and accepts outside touches, so a tap outside
		// it closes it without choosing a type.
		mPopupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setOutsideTouchable(true);

		// Zero offsets place the popup directly below the anchor view.
		mPopupWindow.showAsDropDown(parent, 0, 0);
		return mPopupWindow;
	}

	/**
	 * Maps each popup row id to one fixed category label written into btn_type.
	 */
	private OnClickListener mClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Dismissing before the switch closes the popup for any row tapped, even one with no
			// matching case.
			mPopupWindow.dismiss();
			switch (v.getId()) {
			case R.id.ll:
				
				btn_type.setText("政治理论知识");
				break;
			case R.id.ll1:
				
				btn_type.setText("政策法规");
				break;
			case R.id.ll2:
				
				btn_type.setText("市场经济知识");
				break;

			case R.id.ll3:
				
				btn_type.setText("农村经营管理");
				break;
			case R.id.ll4:
				
				btn_type.setText("农村先进适用技术");
				break;
			case R.id.ll5:
				
				btn_type.setText("市场信息");
				break;
			case R.id.ll6:
				
				btn_type.setText("科普知识");
				break;
			case R.id.ll7:
				
				btn_type.setText("农村卫生");
				break;
			case R.id.ll8:
				
				btn_type.setText("计划生育");
				break;
			case R.id.ll9:
				
				btn_type.setText("文化体育");
				break;
			case R.id.ll10:
				
				btn_type.setText("典型经验");
				break;
			case R.id.ll11:
				
				btn_type.setText("其他");
				break;
			}
		}
	};

}
