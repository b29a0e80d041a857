/*
 * Turns traffic from the shared XMPP connection into Android Handler messages and friend-list
 * updates, using Smack listeners. The constructor stores the Handler, takes the ChatManager, and
 * calls initialize, which registers a subscription packet listener, a roster listener, an
 * invitation listener and a chat listener, then broadcasts an available presence. The Handler
 * receives these codes: what 1 for one-to-one chat messages, what 0 with arg1 1 or 3 for friend
 * requests, and what 3 for room invitations. Two broadcast receivers for ping and pong-timeout
 * alarms are exposed through getters; this class does not register them with any Context.
 */
package com.zalranex.numjiandang.xmpp.units;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.zalranex.numjiandang.application.MyApplication;
import com.zalranex.numjiandang.entity.MultiMessage;
import com.zalranex.numjiandang.model.MyHelper;
import com.zalranex.numjiandang.model.XmppTool;
import com.zalranex.numjiandang.units.L;
import com.zalranex.numjiandang.units.MyHandler;

import java.util.Collection;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.muc.InvitationListener;
import org.jivesoftware.smackx.muc.MultiUserChat;

/**
 * Every callback below posts to the Handler passed in, so a single Handler must understand the
 * what codes 0, 1, 3 and MyHandler.PINGTIMEOUT.
 */
public class XmppMessageManager {
	private ChatManager manager = null;
	private Context mContext;
	private Handler handler;
	MultiUserChat chat;

	// 应用程序自定义的ping/pong/ping-reply协议
	private static final String PING_ALARM = "com.way.xx.PING_ALARM";
	private static final String PONG_TIMEOUT_ALARM = "com.way.xx.PONG_TIMEOUT_ALARM";
	private String mPingID;
	private long mPingTimestamp;
	private BroadcastReceiver mPingAlarmReceiver = new PingAlarmReceiver();

	/**
	 * Writes a debug line when the shared connection is not authenticated and does nothing
	 * otherwise.
	 */
	private class PingAlarmReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context ctx, Intent i) {
			if (!XmppTool.con.isAuthenticated()) {
				L.d("Ping: alarm received, but not connected to server.");
			}
		}
	}

	private Intent mPingAlarmIntent = new Intent(PING_ALARM);
	private Intent mPongTimeoutAlarmIntent = new Intent(PONG_TIMEOUT_ALARM);
	private PongTimeoutAlarmReceiver mPongTimeoutAlarmReceiver = new PongTimeoutAlarmReceiver();
	private PendingIntent mPingAlarmPendIntent;
	private PendingIntent mPongTimeoutAlarmPendIntent;
	private PacketListener mPongListener;
	private MyApplication application;

	/**
	 * The handler is assigned before initialize runs because the listeners created there capture
	 * it; if the order were reversed, an early packet would find a null handler.
	 */
	public XmppMessageManager(Context con, String page,Handler h) {
		mContext = con;
		handler = h;
		
		manager = XmppTool.getConnection(mContext).getChatManager();
		application=(MyApplication)mContext.getApplicationContext();
		initialize();  
	}
	
	/**
	 * 管理器初始化：1.注册好友请求监听器 2.注册Roster监听器 3.添加群聊邀请监听器和消息监听器
	 */
	public void initialize(){
		/* 好友请求监听 */
		addSubscriptionListener();
		/* 好友状态改变监听 */
		addUserListener();
		
		addInviterListener();
		
		
		// Each new Chat gets its own MessageListener. The type string decides the route: "chat"
		// goes to the Handler as what 1 with the Smack Message as obj, "groupchat" is only logged,
		// and any other type is dropped.
		manager.addChatListener(new ChatManagerListener() {
			@Override
			public void chatCreated(Chat Thechat, boolean arg1) {
				Thechat.addMessageListener(new MessageListener() {
					@Override
					public void processMessage(Chat chat, Message message) {
						android.os.Message msg = new android.os.Message();
						String messagetype = message.getType().toString();
						Log.i("Type：", "::"+messagetype);
						message.getType();
						if(messagetype.equals("chat")){//普通聊天信息
							msg=handler.obtainMessage();
							msg.what=1;
							msg.obj=message;
							handler.sendMessage(msg);
							Log.i("新消息：", "::" + message.getBody()+message.getType()+message.getExtension("x"));  
						}else if(messagetype.equals("groupchat")){//聊天室信息
							Log.e("聊天室消息：", message.getBody());
						}

					}
				});
			}
		});

		
		// Sent after all listeners are registered, so presence and subscription packets that the
		// server returns in reply are not missed.
		Presence presence = new Presence(Presence.Type.available);
		XmppTool.getConnection(mContext).sendPacket(presence);
		
	}
	
	/**
	 * 好友请求添加监听处理器
	 */
	public void addSubscriptionListener(){
		/* 创建过滤器 */
		PacketFilter packetFilter = new PacketTypeFilter(Presence.class);
		/* 设置处理请求的模式，手动，这样就需要回复相关数据包 */
		Roster.setDefaultSubscriptionMode(Roster.SubscriptionMode.manual);
		/**
		 * 1.subscribe：别人请求加你为好友<br>
		 * 2.unsubscribe：别人删除你好友<br>
		 * 3.unsubscribed：别人拒绝添加你 或 删除好友<br>
		 * 4.subscribed：别人接受你加好友请求
		 */
		PacketListener subscribeListener = new PacketListener() {
			@Override
			public void processPacket(Packet packet) {
				Presence presence = (Presence) packet;
				String pType = presence.getType().toString();
				Roster roster =XmppTool.getConnection(mContext).getRoster();
				//对方添加我为好友在我的连接列表中的条目
				RosterEntry rosterEntry = roster.getEntry(presence.getFrom());
				// Stays empty when the sender has no roster entry, so none of the "to", "both" or
				// "none" checks below can match for strangers.
				String itemType = "";
				
				if (rosterEntry != null) {
					Log.e("rosterEntry", "PacketListener Presence: rosterEntry.getName()= " + rosterEntry.getName() +
				" - rosterEntry.getUser()=" + rosterEntry.getUser() +
				" - rosterEntry.getStatus()=" + rosterEntry.getStatus() +
				"  -rosterEntry.getType()= " +rosterEntry.getType());
					
					itemType = rosterEntry.getType().toString();
				} 
				
				if (pType.equals(Presence.Type.subscribe.toString())) {
					//好友请求
					String from = presence.getFrom();//request user
					
					Log.i("subscribe", "from:"+presence.getFrom()+"to:"+presence.getTo());
					
					android.os.Message message = new android.os.Message();
					message.obj = from;
					message.what = 0;
					// Example: if the user already subscribes to the sender (entry type "to") and
					// the sender now asks to subscribe back, arg1 is 3 and the contact is treated
					// as a friend; with no entry or any other type, arg1 is 1, a new request.
					if (itemType.equals("to")) {
						message.arg1 = 3;// 从 订阅 跳转到 我的朋友
					} else {
						message.arg1 = 1;// 好友请求
					}

					handler.sendMessage(message);
				} else if(pType.equals(Presence.Type.unsubscribe.toString())){
					//加别人删除
					String from = presence.getFrom();//request user
					Log.i("unsubscribe", "from:"+presence.getFrom()+"to:"+presence.getTo());
				} else if (pType.equals(Presence.Type.subscribed.toString())) {
					//接受好友请求
					String from = presence.getFrom();
					Log.i("subscribed", "from:"+presence.getFrom()+"to:"+presence.getTo());
					// UI is only notified once the entry shows a mutual subscription; a
					// "subscribed" arriving while the entry is still one-way is logged and nothing
					// else.
					if ("both".equals(itemType)) {//双方好友
						Log.i("both", "  双方互为好友关系建立!");
						
						android.os.Message message = new android.os.Message();
						message.obj = from;
						message.what = 0;
						message.arg1 = 3;//从  订阅    跳转到   我的朋友 
						handler.sendMessage(message);//ui更新 
					}
				}else if(pType.equals("unsubscribed")){//拒绝添加 或者是 单项好友删除
					//单项好友删除，没有好友关系   只有用户关系
					if("none".equals(itemType)){
						Log.i("del:::::::", "type="+pType+"  我被删除的!!!");
					}
					
				}

			}
		};

		/* 添加监听包 */
		XmppTool.getConnection(mContext).addPacketListener(subscribeListener, packetFilter);
	}
	
	/**
	 * 监听好友状态变化
	 * 状态发生改变的好友列表信息
	 * 
	 */
	public void addUserListener(){
		Roster roster =XmppTool.getConnection(mContext).getRoster();
		
		roster.addRosterListener(new RosterListener() {
			@Override
			public void entriesAdded(Collection<String> addrs) {
				System.out.println("--------EE:entriesAdded" + addrs.toString());
			}

			@Override
			public void entriesDeleted(Collection<String> deladdrs) {
				System.out.println("--------EE:entriesDeleted" + deladdrs.toString());
				deladdrs.iterator();

			}

			@Override
			public void entriesUpdated(Collection<String> updateaddrs) {
				System.out.println("--------EE:entriesUpdated" + updateaddrs.toString());
			}

			@Override
			public void presenceChanged(Presence presence) {
				Log.i("system", "Presence changed: " + presence.getFrom()
						+ ":" + presence.getStatus() + ":"
						+ presence.getType() + ":" + presence.getMode());
				String fromJid = presence.getFrom();
				// Drops the resource part so the value matches the stored "user" key;
				// "a@host/phone" becomes "a@host", and a JID without a slash is used as is.
				String bareJid = fromJid;
				if (fromJid != null) {
					int slash = fromJid.indexOf("/");
					if (slash >= 0) {
						bareJid = fromJid.substring(0, slash);
					}
				}
				// Scans the whole shared MyHelper.friends list and updates every entry whose
				// "user" matches. Only type "available" counts as online; unavailable and every
				// other type set the offline status.
				for (int i = 0; i < MyHelper.friends.size(); i++) {
					// 通过对在线好友所发过来的响应包进行解析,将好友状态响应到本地的好友列表中
					if (bareJid != null
							&& bareJid.equals(MyHelper.friends.get(i).get("user"))) {
						if (presence.getType().toString()
								.equals("available")) {
							MyHelper.friends.get(i).put("status", "在线");
						} else {
							MyHelper.friends.get(i).put("status", "离线");
						}
					}
				}
			}
		});
	}

	
	private void addInviterListener(){
		MultiUserChat.addInvitationListener(XmppTool.getConnection(mContext), new InvitationListener() {
			@Override
			public void invitationReceived(Connection connection, String room,String inviter, String reason, String password, Message message) {
				android.os.Message msg = new android.os.Message();
				MultiMessage multiMessage=new MultiMessage();
				multiMessage.setInviter(inviter);
				multiMessage.setMessage(message);
				multiMessage.setPassword(password);
				multiMessage.setReason(reason);
				multiMessage.setRoom(room.split("@")[0]);
				msg=handler.obtainMessage();
				// Invitations use what = 3 with a MultiMessage as obj.
				msg.what=3;
				msg.obj = multiMessage;
				handler.sendMessage(msg);
				Log.i("群聊：body+inviter+reason", "::" + message.getBody()+inviter+reason);
			}
		});
	}
	
	/**
	 * Fires when the pong-timeout alarm broadcast arrives and forwards the timeout to the Handler,
	 * logging the current mPingID.
	 */
	private class PongTimeoutAlarmReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context ctx, Intent i) {

			L.d("Ping: timeout for " + mPingID);
			// This sends PINGTIMEOUT with no obj, so the handler must cope with a null obj for that
			// code.
			handler.sendEmptyMessage(MyHandler.PINGTIMEOUT);
		}
	}

	/**
	 * These getters let code outside this class register and unregister the receivers with a
	 * Context.
	 */
	public PongTimeoutAlarmReceiver getmPongTimeoutAlarmReceiver() {
		return mPongTimeoutAlarmReceiver;
	}

	public BroadcastReceiver getmPingAlarmReceiver() {
		return mPingAlarmReceiver;
	}
}
