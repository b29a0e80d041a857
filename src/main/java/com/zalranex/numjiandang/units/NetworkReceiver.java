/*
 * Reacts to connectivity broadcasts. With no active network it shows a toast and marks the
 * application as offline. With a network and a non-empty stored KEY, it logs in to the XMPP server
 * again on a new thread. The login's integer result comes back through handler, which shows the
 * matching toast on the main thread.
 */
package com.zalranex.numjiandang.units;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.zalranex.numjiandang.activity.ActivityQunLiaoChat;
import com.zalranex.numjiandang.application.MyApplication;
import com.zalranex.numjiandang.model.XmppTool;

public class NetworkReceiver extends BroadcastReceiver {
	private Context mContext;
	private ProgressDialog pDialog;
	private MyApplication application;

	@Override
	public void onReceive(final Context context, Intent intent) {
		mContext = context;
		application=(MyApplication) mContext.getApplicationContext();
		ConnectivityManager manager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo infor = manager.getActiveNetworkInfo();
		if (infor == null) {
			Toast.makeText(mContext, "无网络", Toast.LENGTH_LONG).show();
			application.setNetWorkConnection(false);
		} else {
			// A non-empty KEY marks a session worth restoring; MyHandler empties it on a ping
			// timeout in the background, which stops this re-login.
			if(new SharePreferenceUtil(mContext).getKEY().length()>0){
				Toast.makeText(context, "重新登录中", Toast.LENGTH_LONG).show();
				// The login runs off the main thread; its return code becomes the message's what.
				new Thread() {
					@Override
					public void run() {
						Message message = new Message();
						message.what = XmppTool.reLoginOpenfire(mContext,
								new SharePreferenceUtil(mContext).getUserName(),
								new SharePreferenceUtil(mContext).getUserPWD());
						handler.sendMessage(message);
					}
				}.start();
			}
		}

	}

	/**
	 * Result codes 0 to 4 map to toasts; other codes are ignored. Only 1, a successful login, sets
	 * the flag asking the group-chat screen to rejoin.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(mContext, "连接错误！", 1000).show();
				break;
			case 1:
				ActivityQunLiaoChat.rejoinNeeded = true;
				Toast.makeText(mContext, "登录成功", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(mContext, "登录失败", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(mContext, "服务器连接错误！", 1000).show();
				break;
			case 4:
				Toast.makeText(mContext, "连接错误,请重新登录", 1000).show();
				break;
			default:
				break;
			}
		}
	};
}
