/*
 * Turns XMPP events, posted as messages with a code in what, into chat-list updates, database
 * writes, UI broadcasts and notifications. Code 0 is a friend request, 1 a private message, 3 a
 * group-chat message, PINGTIMEOUT a lost ping and CONFLICT a login from elsewhere. Private
 * messages take a detour: the sender's profile is fetched over HTTP, and only in that callback is
 * the message saved, broadcast or notified. Each branch asks isAppOnForeground whether to
 * broadcast to the open UI or to stay silent or post a status-bar notification. The static pins
 * flag is cleared here on a ping timeout for other code to read.
 */
package com.zalranex.numjiandang.units;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.zalranex.numjiandang.activity.ActivityHome;
import com.zalranex.numjiandang.activity.R;
import com.zalranex.numjiandang.application.MyApplication;
import com.zalranex.numjiandang.db.MessagePrivateDB;
import com.zalranex.numjiandang.entity.FriendAsk;
import com.zalranex.numjiandang.entity.MessagePrivate;
import com.zalranex.numjiandang.entity.MessagePrivateContactproson;
import com.zalranex.numjiandang.entity.MultiMessage;
import com.zalranex.numjiandang.entity.RetUser;
import com.zalranex.numjiandang.entity.User;
import com.zalranex.numjiandang.httpclient.LoadDatahandler;
import com.zalranex.numjiandang.httpclient.MyAsyncHttpResponseHandler;
import com.zalranex.numjiandang.httpclient.MyHttpClient;
import com.zalranex.numjiandang.model.XmppTool;

import java.util.List;

import org.jivesoftware.smack.XMPPException;

public class MyHandler extends Handler {
	private Context mContext;
	private String pagekageName;
	/**
	 * Set to false only in the PINGTIMEOUT branch; nothing in this class sets it back to true.
	 */
	public static boolean pins = true;
	private ActivityManager activityManager = null;
	/**
	 * Copied from each incoming message; only the friend-request branch reads it, where 3 and 1
	 * choose different paths.
	 */
	private int arg1 = 0;
	public static final int PINGTIMEOUT = 5;
	public static final int CONFLICT = 10;
	private MyApplication application;
	NotificationManager manger;

	/**
	 * pagekageName is compared with process names in isAppOnForeground, so it must equal the app's
	 * process name. The application context must be a MyApplication or the cast throws
	 * ClassCastException.
	 */
	public MyHandler(Context context, String pagekageName) {
		this.mContext = context;
		this.pagekageName = pagekageName;
		activityManager = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		application = (MyApplication) mContext.getApplicationContext();
		manger = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		arg1 = msg.arg1;
		Intent broadCast;
		Notification notification;
		User user = null;
		switch (msg.what) {
		// msg.obj is a JID string; only its part before '@' is used as the friend's name.
		case 0:
			FriendAsk friendAsk = new FriendAsk();
			try {
				// The profile is stored as JSON in the vCard's nickname field and parsed into a
				// User; an XMPPException is only printed and leaves user null.
				user = JSON.parseObject(XmppTool
						.getUserVCard(XmppTool.getConnection(mContext),
								((String) msg.obj).split("@")[0] + "@127.0.0.1")
						.getNickName(), User.class);
			} catch (XMPPException e) {
				e.printStackTrace();
			}
			// Without the profile (lookup failed, or no vCard) the request is not shown.
			if (user == null) {
				break;
			}
			friendAsk.setFriendName(((String) msg.obj).split("@")[0]);
			// An empty avatar string is stored as null, so later code only has to test for null.
			if (user.getAvatar() != null && !"".equals(user.getAvatar())) {
				friendAsk.setAvatar(user.getAvatar());
			} else {
				friendAsk.setAvatar(null);
			}

			friendAsk.setUsername(new SharePreferenceUtil(mContext)
					.getUserName());

			friendAsk.setNickName(user.getNickName());
			friendAsk.setSex(user.getSex());
			friendAsk.setSignature(user.getSignature());
			friendAsk.setBirthyear(user.getBirthyear());
			friendAsk.setBirthmonth(user.getBirthmonth());
			friendAsk.setBirthday(user.getBirthday());
			MessagePrivateContactproson mfriendAsk = new MessagePrivateContactproson();
			mfriendAsk.setMember_id(new SharePreferenceUtil(mContext)
					.getUserName());
			mfriendAsk.setFrom_id(((String) msg.obj).split("@")[0]);
			// arg1 3 adds the contact straight to the in-memory list shown by the application's
			// adapter, marked read and with no time.
			if (arg1 == 3) {
				mfriendAsk.setNickName(user.getNickName());
				mfriendAsk.setMsg_content(user.getSignature());
				mfriendAsk.setMsg_type("1");
				mfriendAsk.setRead(true);
				mfriendAsk.setMsg_time(null);
				mfriendAsk.setAva(user.getAvatar());
				application.getListContent().add(mfriendAsk);
				application.getAdapterContent().notifyDataSetInvalidated();
			} else if (arg1 == 1) {
				new MessagePrivateDB(mContext).updateFriendGuanxi(friendAsk);
				mfriendAsk.setNickName("验证信息");
				mfriendAsk.setMsg_content(user.getNickName() + "申请加我为好友!");
				mfriendAsk.setMsg_type("-1");
				mfriendAsk.setMsg_time(Contacts.NowTimeSec() + "");
				if (!isAppOnForeground(pagekageName)) {
					Log.e("后台", "yes");
				} else {
					Log.e("后台", "no");
					broadCast = new Intent();
					broadCast
							.setAction("com.zalranex.yaoyaole.messageReceiver");
					broadCast.putExtra("messages", mfriendAsk);
					mContext.sendBroadcast(broadCast);
				}
				new MessagePrivateDB(mContext)
						.updateRecentContactFriendTongYI(mfriendAsk);
			}
			break;
		case 1:
			// One contact per message: the answer to its user-info request fills in this one.
			final MessagePrivateContactproson contact = new MessagePrivateContactproson();
			// Named fields travel as message bodies keyed by language tag: type, content, time,
			// uid, myzhibu, filename.
			final org.jivesoftware.smack.packet.Message message = (org.jivesoftware.smack.packet.Message) msg.obj;
			if (message.getBody("type") != null) {
				Log.e("type:", message.getBody("type") + message.getBody("content"));
				String type = message.getBody("type");
				int typeValue;
				int zhibu;
				// Both type and myzhibu must be integers; a missing myzhibu also lands in the
				// catch, since Integer.parseInt(null) throws NumberFormatException.
				try {
					typeValue = Integer.parseInt(type);
					zhibu = Integer.parseInt(message.getBody("myzhibu"));
				} catch (NumberFormatException e) {
					Log.e("type:", "invalid message: " + e.getMessage());
					break;
				}
				// Type -3 is a group invitation, handled without any HTTP call: from_id is the
				// fixed "-4" and the title depends on whether myzhibu is "1". It always plays a
				// sound under notification id 1 and is broadcast whatever the foreground state.
				if (typeValue==-3) {
					contact.setMsg_content(message.getBody("content"));
					contact.setMsg_time(message.getBody("time"));
					contact.setMember_id(message.getTo().split("@")[0]);
					contact.setFrom_id("-4");
					contact.setMsg_type(message.getBody("type"));
					contact.setMyzhibu(zhibu);
					if("1".equals(message.getBody("myzhibu"))){
						contact.setNickName("我的群");
					}else{
						contact.setNickName("我的临时支部");
					}
					notification = new Notification();
					notification.defaults = Notification.DEFAULT_SOUND;
					manger.notify(1, notification);
					broadCast = new Intent();
					broadCast
							.setAction("com.zalranex.yaoyaole.messageReceiver");
					broadCast.putExtra("messages", contact);
					mContext.sendBroadcast(broadCast);
					new MessagePrivateDB(mContext)
							.updateRecentContact(contact);
					Log.e("yes", "群邀请");
				}else{
					
					Log.e("type:", message.getBody("type") + message.getBody("content"));
					// The list preview is the text for type 1 and a placeholder for types 2 to 5;
					// any other type leaves the content unset.
					if ("1".equals(type)) {
						contact.setMsg_content(message.getBody("content"));
					} else if ("2".equals(type)) {
						contact.setMsg_content("[语音文件]");
					} else if ("3".equals(type)) {
						contact.setMsg_content("[图片文件]");
					} else if ("4".equals(type)) {
						contact.setMsg_content("[视频文件]");
					} else if ("5".equals(type)) {
						contact.setMsg_content("[文件]");
					}
					contact.setMsg_time(message.getBody("time"));
					contact.setMember_id(message.getTo().split("@")[0]);
					contact.setFrom_id(message.getFrom().split("@")[0]);
					contact.setMember_username(message.getFrom().split("@")[0]);
					contact.setMsg_type(message.getBody("type"));
					contact.setUid(message.getBody("uid"));
					contact.setMyzhibu(zhibu);
					// Sends the own uid and the sender's uid to fetch the sender's nickname and
					// avatar. The rest of this message's handling runs in onSuccess; onFailure
					// only calls the base class, so a failed request neither saves nor shows the
					// message.
					RequestParams params = new RequestParams();
					Log.e("message.uid", message.getBody("uid") + "");
					params.put("uid", new SharePreferenceUtil(mContext).getUId());
					params.put("uid2", message.getBody("uid"));
					MyHttpClient.getInstance(mContext).post(
							"http://203.0.113.12/777index.php/home/index/get_user_info",
							params,
							new MyAsyncHttpResponseHandler(new LoadDatahandler() {
								@Override
								public void onStart() {
									super.onStart();
								}

								@Override
								public void onSuccess(String ret) {
									super.onSuccess(ret);
									Log.e("httpmyhadelr: ret", ret);
									RetUser retUser = JSON.parseObject(ret,
											RetUser.class);
									contact.setNickName(retUser.getNickname());
									contact.setAva(retUser.getAva());
									MessagePrivate messagePrivate = new MessagePrivate();
									messagePrivate.setMsg_type(message.getBody("type"));
									// A file message (type 5) carries its file name in
									// msg_request.
									if(message.getBody("type").equals("5")){
										messagePrivate.setMsg_request(message.getBody("filename"));
									}
									messagePrivate.setFrom_id(contact.getFrom_id());
									messagePrivate.setMember_id(contact.getMember_id());
									messagePrivate.setMember_username(contact.getMember_username());
									messagePrivate.setMsg_content(message.getBody("content"));
									messagePrivate.setMsg_time(contact.getMsg_time());
								
									// When earlier messages from this sender exist, the newest
									// one's time is subtracted from now. For example, stored 1000
									// and now 1150 gives 150, which is within 180, so both
									// timestamps are hidden. With now at 1200 the gap is 200 and
									// the flag is left untouched.
									if (new MessagePrivateDB(mContext).isFindMessagePrivate(messagePrivate.getFrom_id()) > 0) {

										List<MessagePrivate> l = new MessagePrivateDB(mContext).findAllMessagePrivate(messagePrivate.getFrom_id());
									
										try {
											if (Contacts.NowTimeSec()- Integer.parseInt(l.get(l.size()-1).getMsg_time())<= 180) {
												messagePrivate.setTimeIsView(false);
												contact.setTimeIsView(false);
											}
										} catch (NumberFormatException e) {
											Log.e("httpmyhadelr: time", e.getMessage() + "");
										}
									}else{
										messagePrivate.setTimeIsView(true);
										contact.setTimeIsView(true);
									}
									// In the background a full notification shows the sender's
									// nickname and the preview. In the foreground only a sound
									// plays and the contact is broadcast to the open screens.
									if (!isAppOnForeground(pagekageName)) {
										showNotification(retUser.getNickname(),contact.getMsg_content());
										Log.e("后台", "yes");
										
									} else {
										Log.e("后台", "no");
										Notification notification = new Notification();
										notification.defaults = Notification.DEFAULT_SOUND;
										manger.notify(1, notification);
										Intent broadCast = new Intent();
										broadCast
												.setAction("com.zalranex.yaoyaole.messageReceiver");
										broadCast.putExtra("messages", contact);
										mContext.sendBroadcast(broadCast);
									}

									// Saving runs after notifying, whichever branch was taken.
									new MessagePrivateDB(mContext).save(messagePrivate);
									new MessagePrivateDB(mContext).updateRecentContact(contact);
								}

								@Override
								public void onFailure(String error, String msg) {
									super.onFailure(error, msg);
								}
							}));

				}
			}
			break;
		// msg_type is first copied from the body, then overwritten with "-3", so every group entry
		// is stored as type -3. from_id holds the room, and no profile lookup is made.
		case 3: // 群聊
			MultiMessage multiMessage = (MultiMessage) msg.obj;
			MessagePrivateContactproson mm = new MessagePrivateContactproson();
			mm.setMultiChat(true);
			mm.setMsg_content(multiMessage.getMessage().getBody("content"));
			mm.setMsg_time(multiMessage.getMessage().getBody("time"));
			mm.setMember_id(multiMessage.getMessage().getTo().split("@")[0]);
			mm.setFrom_id(multiMessage.getRoom());
			mm.setMsg_type(multiMessage.getMessage().getBody("type"));
			mm.setNickName("群聊");
			mm.setMsg_type("-3");
			mm.setAva(null);
			if (!isAppOnForeground(pagekageName)) {
				Log.e("后台 群聊", "yes");
			} else {
				Log.e("后台 群聊", "no");
				broadCast = new Intent();
				broadCast.setAction("com.zalranex.yaoyaole.messageReceiver");
				broadCast.putExtra("messages", mm);
				mContext.sendBroadcast(broadCast);
			}

			new MessagePrivateDB(mContext).updateRecentContact(mm);

			break;
		// In the background the stored KEY is emptied; NetworkReceiver only logs in again when KEY
		// is non-empty. In the foreground an empty contact object is broadcast.
		case PINGTIMEOUT:
			pins = false;
			if (!isAppOnForeground(pagekageName)) {
				Log.e("后台", "yes");
				new SharePreferenceUtil(mContext).setKEY("");
			} else {
				mm = new MessagePrivateContactproson();
				Log.e("后台", "no");
				broadCast = new Intent();
				broadCast.setAction("com.zalranex.yaoyaole.messageReceiver");
				broadCast.putExtra("messages", mm);
				mContext.sendBroadcast(broadCast);
			}
			break;
		case CONFLICT:
			Log.e("CONFLICT", "CONFLICT");
			Toast.makeText(mContext, "有人用你的账号登录，你已被下线。请重新登录并确认账号安全性！",
					Toast.LENGTH_LONG).show();
			break;
		}

	}

	/**
	 * True only when a process with exactly this name reports IMPORTANCE_FOREGROUND; a null
	 * process list gives false.
	 */
	private boolean isAppOnForeground(String pagekageName) {
		boolean ins = false;
		// Returns a list of application processes that are running on the
		// device
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		if (appProcesses != null) {
			for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
				if (appProcess.processName.equals(pagekageName)
						&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					ins = true;
					break;
				}
			}
		}

		return ins;
	}

	/**
	 * True only when an active network exists and its type is Wi-Fi.
	 */
	private static boolean isWifi(Context mContext) {
		ConnectivityManager connectivityManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetInfo != null
				&& activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			return true;
		}
		return false;
	}

	/**
	 * 创建通知
	 */
	private void showNotification(String name, String content) {
		// Uses notification id 2, separate from the sound-only id 1, so each new message notice
		// replaces the previous one. Auto-cancel removes it once tapped.
		Notification n = new Notification();
		n.flags |= Notification.FLAG_SHOW_LIGHTS;
		n.flags |= Notification.FLAG_AUTO_CANCEL;
		n.defaults = Notification.DEFAULT_ALL;
		n.icon = R.drawable.i;
		n.when = System.currentTimeMillis();

		// 设置PendingIntent
		PendingIntent pi = PendingIntent.getActivity(mContext, 0, new Intent(
				mContext, ActivityHome.class), 0);

		// Tapping the notice opens ActivityHome through a PendingIntent with request code 0 and no
		// flags.
		n.setLatestEventInfo(mContext, name, content, pi);
		manger.notify(2, n);

	}

}
