/*
 * Manages one XMPP session kept in the static con. reLoginOpenfire connects to a server on the
 * local host, logs in and, on success, publishes the connection and starts MessageListenerService.
 * getAllEntries, joinMultiUserChat and createRoom all use con, so they need a successful login
 * first; closeConnection disconnects and clears it.
 */
package com.zalranex.numjiandang.model;

import android.content.Context;
import android.content.Intent;

import com.zalranex.numjiandang.entity.MessagePrivateContactproson;
import com.zalranex.numjiandang.service.MessageListenerService;
import com.zalranex.numjiandang.units.SharePreferenceUtil;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.packet.VCard;

import java.util.ArrayList;
import java.util.List;

public class XmppTool {
	/**
	 * Set only after a login succeeds, and cleared by closeConnection; getConnection hands it out
	 * as is, null before login.
	 */
	public static XMPPConnection con;

	public static XMPPConnection getConnection(Context context) {
		return con;
	}

	public static void closeConnection() {
		if (con != null) {
			con.disconnect();
			con = null;
		}
	}

	/** 0 连接错误, 1 登录成功, 2 登录失败, 3 服务器连接错误, 4 请重新登录 */
	public static int reLoginOpenfire(Context context, String user, String pwd) {
		// An already authenticated session is reused, so the call returns 1 whatever user and pwd
		// are, without reconnecting.
		if (con != null && con.isAuthenticated()) {
			return 1;
		}
		// Empty credentials give 4 before any network work; a null user or pwd throws
		// NullPointerException here.
		if (user.length() == 0 || pwd.length() == 0) {
			return 4;
		}
		// Any old session is dropped first, so con stays null unless this attempt logs in.
		closeConnection();
		ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", 5222, "127.0.0.1");
		config.setSendPresence(false);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		SASLAuthentication.supportSASLMechanism("PLAIN", 0);
		XMPPConnection connection = new XMPPConnection(config);
		try {
			connection.connect();
		} catch (XMPPException e) {
			return 3;
		}
		try {
			// Set before login, so subscription requests arriving with the roster are accepted
			// without prompting.
			Roster.setDefaultSubscriptionMode(Roster.SubscriptionMode.accept_all);
			connection.login(user, pwd, "numjiandang");
			con = connection;
			// Started after con is assigned, so the connection is already published when the
			// service starts.
			context.startService(new Intent(context, MessageListenerService.class));
			return 1;
		} catch (XMPPException e) {
			// A rejected login closes its own connection and gives 2.
			connection.disconnect();
			return 2;
		} catch (Exception e) {
			// Any other failure gives 0 without disconnecting; con is still null from
			// closeConnection.
			return 0;
		}
	}

	public static VCard getUserVCard(Connection connection, String user) throws XMPPException {
		VCard vCard = new VCard();
		vCard.load(connection, user);
		return vCard;
	}

	public static List<MessagePrivateContactproson> getAllEntries(Context context) throws XMPPException {
		List<MessagePrivateContactproson> list = new ArrayList<MessagePrivateContactproson>();
		String me = new SharePreferenceUtil(context).getUserName();
		for (RosterEntry entry : con.getRoster().getEntries()) {
			// parseName keeps the local part of the JID, so "zs@host/res" gives "zs".
			String name = StringUtils.parseName(entry.getUser());
			MessagePrivateContactproson contact = new MessagePrivateContactproson();
			contact.setFrom_id(name);
			contact.setMember_username(name);
			contact.setMember_id(me);
			// An entry without a display name falls back to that local part.
			contact.setNickName(entry.getName() != null ? entry.getName() : name);
			contact.setMsg_type("1");
			list.add(contact);
		}
		return list;
	}

	public static MultiUserChat joinMultiUserChat(String user, String room, String pwd, Context context) {
		try {
			MultiUserChat muc = new MultiUserChat(con, room + "@conference.127.0.0.1");
			muc.join(user, pwd);
			return muc;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 房间已存在时创建失败，返回null */
	public static MultiUserChat createRoom(String room, String pwd, Context context, String description) {
		try {
			MultiUserChat muc = new MultiUserChat(con, room + "@conference.127.0.0.1");
			// Creates the room with the stored username as nickname. Under the MUC protocol a new
			// room stays locked until the configuration form below is submitted, so
			// sendConfigurationForm must follow.
			muc.create(new SharePreferenceUtil(context).getUserName());
			Form form = muc.getConfigurationForm().createAnswerForm();
			form.setAnswer("muc#roomconfig_persistentroom", true);
			form.setAnswer("muc#roomconfig_publicroom", true);
			form.setAnswer("muc#roomconfig_changesubject", true);
			form.setAnswer("muc#roomconfig_roomdesc", description);
			form.setAnswer("muc#roomconfig_roomsecret", pwd);
			muc.sendConfigurationForm(form);
			return muc;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
