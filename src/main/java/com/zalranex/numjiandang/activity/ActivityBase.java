/*
 * Base for the app's screens: onCreate installs a shared title-bar layout, and the overridden
 * setContentView places each subclass layout inside its content area. So subclasses must call
 * super.onCreate before setContentView and before any title or button setter. Subclasses get title
 * and button helpers, a progress dialog and a reusable custom dialog, navigation helpers, a
 * network check with a settings prompt, and a login check based on the stored key. A broadcast
 * receiver registered in onResume and removed in onDestroy hands each incoming message object to
 * the abstract message method.
 */
package com.zalranex.numjiandang.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalranex.numjiandang.entity.MessagePrivateContactproson;
import com.zalranex.numjiandang.units.SharePreferenceUtil;

public abstract class ActivityBase extends Activity {

	/**
	 * Reads the serialized object from the messages extra and passes it to message only when it is
	 * present, so broadcasts without it are ignored.
	 */
	private BroadcastReceiver MsgReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			MessagePrivateContactproson model = (MessagePrivateContactproson) intent
					.getSerializableExtra("messages");
			if (model != null) {
				message(model);
			}
		}
	};
	/**
	 * One dialog per activity, created in onCreate; getDialog swaps its content layout on each
	 * call and disDialog hides it.
	 */
	private Dialog dialog;
	/**
	 * Created by the first showProgreessDialog call and reused after that.
	 */
	private android.app.ProgressDialog pDialog;

	/**
	 * Called for each received message broadcast that carries a message object.
	 */
	public abstract void message(MessagePrivateContactproson msg);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before any content is set, because Android rejects window features that are
		// requested afterwards.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Calls the superclass version directly, because the override below adds to
		// layout_content, which exists only once this base layout is set.
		super.setContentView(R.layout.activity_base);
		// Default back action; a subclass that calls setLeftButton again replaces this listener.
		setLeftButton("", new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});// 设置默认左侧功能,关闭当前页面
		dialog = new Dialog(this, R.style.dialog_style);
		dialog.setCancelable(true);
	}

	/**
	 * Shows the back button and hides the login image in the same slot; setLeftLogEnable does the
	 * reverse.
	 */
	public void setLeftButtonEnable() {
		((Button) findViewById(R.id.left_button)).setVisibility(View.VISIBLE);
		((View) findViewById(R.id.img_login)).setVisibility(View.GONE);
	}

	public void setLeftLogEnable() {
		((View) findViewById(R.id.img_login)).setVisibility(View.VISIBLE);
		((Button) findViewById(R.id.left_button)).setVisibility(View.GONE);
	}

	public void setRightButtonEnable() {
		((Button) findViewById(R.id.right_button)).setVisibility(View.VISIBLE);
	}

	/**
	 * Appends the inflated layout to layout_content instead of replacing the window content, so
	 * calling it twice stacks both layouts.
	 */
	@Override
	public void setContentView(int layout) {
		LayoutInflater inflater = LayoutInflater.from(this);
		((LinearLayout) findViewById(R.id.layout_content)).addView(inflater
				.inflate(layout, null));// 整个baseView为LinearLayout
	}

	public void setLeftButton(String btnTitle, OnClickListener listener) {
		Button btn = (Button) findViewById(R.id.left_button);
		btn.setText(btnTitle);
		btn.setOnClickListener(listener);
	}

	public void setRightButton(int res, String btnTitle, OnClickListener listener) {
		Button btn = (Button) findViewById(R.id.right_button);
		btn.setText(btnTitle);
		btn.setBackgroundResource(res);
		btn.setOnClickListener(listener);
	}

	/**
	 * Same as the three-argument form, but also sets the button height in pixels, as
	 * Button.setHeight takes it.
	 */
	public void setRightButton(int res, String btnTitle, OnClickListener listener, int height) {
		Button btn = (Button) findViewById(R.id.right_button);
		btn.setHeight(height);

		btn.setText(btnTitle);
		btn.setBackgroundResource(res);
		btn.setOnClickListener(listener);
	}

	/**
	 * Makes the title bar container visible before setting its text.
	 */
	public void setBarTitle(String title) {
		RelativeLayout RelativeLayoutBase = (RelativeLayout) findViewById(R.id.RelativeLayoutBase);
		RelativeLayoutBase.setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.base_title)).setText(title);
	}

	public void setBarTitle(String title, int textSize) {
		RelativeLayout RelativeLayoutBase = (RelativeLayout) findViewById(R.id.RelativeLayoutBase);
		RelativeLayoutBase.setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.base_title)).setText(title);
		((TextView) findViewById(R.id.base_title)).setTextSize(textSize);
	}

	/**
	 * Starts the target screen first and then finishes this one when isfinish is true, which
	 * removes it from the back stack.
	 */
	public void turnToActivity(Class<?> cls, boolean isfinish) {
		Intent intent = new Intent(this, cls);
		startActivity(intent);
		finishWithAnim(isfinish);
	}

	public void turnToActivityForIntent(Intent it, boolean isfinish) {
		startActivity(it);
		finishWithAnim(isfinish);
	}

	/**
	 * Only finishes when isfinish is true; no transition is set here.
	 */
	public void finishWithAnim(boolean isfinish) {
		if (isfinish)
			finish();
	}

	public void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * The first call creates the dialog; later calls only replace the message before showing it
	 * again.
	 */
	public void showProgreessDialog(String msg) {
		if (pDialog == null) {
			pDialog = new android.app.ProgressDialog(this);
			pDialog.setMessage(msg);
		} else {
			pDialog.setMessage(msg);
		}
		pDialog.show();
	}

	public void dismissProgressDialog() {
		if (pDialog != null) {
			pDialog.dismiss();
		}
	}

	/**
	 * Listens for the message action while the screen is resumed; the receiver is unregistered in
	 * onDestroy.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.zalranex.yaoyaole.messageReceiver");
		registerReceiver(MsgReceiver, intentFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(MsgReceiver);
	}

	public void showToask(String meString) {
		Toast.makeText(this, meString, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Returns true only when the system reports an active network and that network is available;
	 * with no active network the flag stays false.
	 */
	public static boolean isConn(Context context) {
		boolean bisConnFlag = false;
		ConnectivityManager conManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = conManager.getActiveNetworkInfo();
		if (network != null) {
			bisConnFlag = conManager.getActiveNetworkInfo().isAvailable();
		}
		return bisConnFlag;
	}

	/**
	 * Offers to open the system settings; choosing cancel ends the whole process through
	 * System.exit(0), not just this screen.
	 */
	public static void setNetworkMethod(final Context context) {
		new AlertDialog.Builder(context).setTitle("网络设置提示")
				.setMessage("网络连接不可用,是否进行设置?")
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					@SuppressLint("NewApi")
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = null;
						// Above API level 10 the general settings screen opens; older versions
						// target the wireless settings activity by its explicit component.
						if (Build.VERSION.SDK_INT > 10) {
							intent = new Intent(
									android.provider.Settings.ACTION_SETTINGS);
						} else {
							intent = new Intent();
							ComponentName component = new ComponentName(
									"com.android.settings",
									"com.android.settings.WirelessSettings");
							intent.setComponent(component);
							intent.setAction(Intent.ACTION_VIEW);
						}
						context.startActivity(intent);
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						System.exit(0);
					}
				}).show();
	}

	/**
	 * When the stored key is empty, opens the login screen without finishing this one and returns
	 * true so the caller can stop; otherwise returns false.
	 */
	public boolean goLogin() {
		SharePreferenceUtil util = new SharePreferenceUtil(this);
		if (util.getKEY().length() <= 0) {
			turnToActivity(ActivityLogin.class, false);
			return true;
		}
		return false;
	}

	/**
	 * The given layout must contain Button_btn_cancel, because its listener is attached without a
	 * null check; each call returns the same dialog object.
	 */
	public Dialog getDialog(int layout) {
		dialog.setContentView(layout);
		dialog.show();
		dialog.findViewById(R.id.Button_btn_cancel).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						disDialog();
					}
				});
		return dialog;
	}

	public void disDialog() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * True when a non-empty key is stored; it is the same test as goLogin but does not navigate.
	 */
	public boolean islogin() {
		SharePreferenceUtil util = new SharePreferenceUtil(this);
		if (util.getKEY().length() > 0) {
			return true;
		}
		return false;
	}

}
