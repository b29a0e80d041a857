/*
 * Adds XMPP message and connection listeners from a started, unbound service. Each start command
 * rebuilds the shared static handler and package name. Only when Contacts.isConn is true and
 * XmppTool.con is non-null, connected and not the connection recorded in listenedCon does it
 * record that connection. It then starts a thread that creates the message manager and attaches an
 * OFConnectionListener. START_STICKY asks the system to restart the service after it is killed,
 * which runs this check again.
 */
package com.zalranex.numjiandang.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.zalranex.numjiandang.model.OFConnectionListener;
import com.zalranex.numjiandang.model.XmppTool;
import com.zalranex.numjiandang.units.Contacts;
import com.zalranex.numjiandang.units.MyHandler;
import com.zalranex.numjiandang.xmpp.units.XmppMessageManager;

import org.jivesoftware.smack.XMPPConnection;

public class MessageListenerService extends Service {

	/**
	 * Static, so the manager built by the listener thread stays reachable after this service
	 * instance is gone; it is only written, on each listener setup.
	 */
	private static XmppMessageManager _xmppMessageMgr = null;
	// The connection the listeners were last added to.
	private static XMPPConnection listenedCon = null;

	private Context mContext;
	/**
	 * Replaced on every start command; the listener thread reads this field when it runs, so it
	 * gets the latest handler.
	 */
	public static MyHandler handler;
	public static String packageName;

	@Override
	public IBinder onBind(Intent intent) {
		Log.d("info", "Service Bind Success");
		return null;

	}

	@SuppressLint("NewApi")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		super.onStartCommand(intent, flags, startId);
		System.out.println("-----messageservice start");
		mContext = MessageListenerService.this;
		packageName = getPackageName();
		handler = new MyHandler(mContext, packageName);
		if (Contacts.isConn(mContext)) {
			if (XmppTool.con != null) {
				// Listeners are added once per connection: a further start command, or a sticky
				// restart, for the same connection adds none.
				if (XmppTool.con.isConnected() && XmppTool.con != listenedCon) {
					listenedCon = XmppTool.con;
					ThreadAddListener threadAddListener = new ThreadAddListener();
					threadAddListener.start();

				}
			}
		}

		return START_STICKY;
	}

	/**
	 * Builds the message manager and attaches the connection listener off the main thread, where
	 * onStartCommand runs.
	 */
	private class ThreadAddListener extends Thread {

		public ThreadAddListener() {
		}

		@Override
		public void run() {
			// 消息监听
			_xmppMessageMgr = new XmppMessageManager(mContext, packageName,
					handler);

			OFConnectionListener ofConnectionListener = new OFConnectionListener(handler);
			// The listener goes to the connection that XmppTool.getConnection returns at run time,
			// while the guard in onStartCommand checked XmppTool.con.
			XmppTool.getConnection(mContext).addConnectionListener(ofConnectionListener);

		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		System.out.println("-----messageservice stop");
	}

}
