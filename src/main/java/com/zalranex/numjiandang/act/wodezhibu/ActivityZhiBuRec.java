/*
 * Shows the recent-contacts list, which is backed by a list and adapter held in MyApplication. On
 * creation it writes two fixed entry rows to MessagePrivateDB: a group entry (from_id -4, msg_type
 * -3) and a shared-files entry (from_id -5, msg_type -4). It reloads the whole list from the
 * database in onResume and whenever message() is called. The static isLingShi flag switches the
 * query between zhibu 1 and 2 and changes the group row's label. A tap opens a screen chosen by
 * msg_type, and a long press on a real conversation opens a delete dialog whose buttons are
 * handled in onClick.
 */
package com.zalranex.numjiandang.act.wodezhibu;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalranex.numjiandang.act.dangxun.ActivityDangxunHome;
import com.zalranex.numjiandang.act.lingshizhibu.ActivityMyQun;
import com.zalranex.numjiandang.act.share.ActivityShareFilesChaKan;
import com.zalranex.numjiandang.activity.ActivityBase;
import com.zalranex.numjiandang.activity.ActivityFriendTongyi;
import com.zalranex.numjiandang.activity.ActivityMessageChat;
import com.zalranex.numjiandang.activity.R;
import com.zalranex.numjiandang.application.MyApplication;
import com.zalranex.numjiandang.db.MessagePrivateDB;
import com.zalranex.numjiandang.entity.MessagePrivateContactproson;
import com.zalranex.numjiandang.units.Contacts;
import com.zalranex.numjiandang.units.SharePreferenceUtil;
import com.zalranex.numjiandang.view.RecAddPopupwindow;


/**
 * 最近联系人
 *
 */
public class ActivityZhiBuRec extends ActivityBase implements View.OnClickListener {
	//我的临时支部标记
	public static boolean isLingShi = false;
	private ListView listViewRecent;
	private MyApplication myApplication;
	private Context mContext;
	/**
	 * Created once in initView and used by the click listener, onResume and the delete button;
	 * initView and message() build their own fresh instances instead.
	 */
	private MessagePrivateDB messagePrivateDB;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recentcontact);
		setBarTitle("M活动室");
		setLeftButtonEnable();
		// The add button is only enabled outside the temporary-branch mode, but its click listener
		// is attached in both modes.
		if (!isLingShi) {
			setRightButtonEnable();
		}
		setRightButton(R.drawable.btn_add_nor, "", this);
		initView();

	}

	private void initView() {
		mContext = this;
		myApplication = (MyApplication) getApplicationContext();
		messagePrivateDB = new MessagePrivateDB(this);
		listViewRecent = (ListView) findViewById(R.id.ListViewRecentContact);
		// The adapter and its list belong to the application, so clearing or refilling the list
		// here also changes what any other holder of that adapter sees.
		listViewRecent.setAdapter(myApplication.getAdapterRecent());
		listViewRecent.setOnItemClickListener(new ListViewListener());
		listViewRecent
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> arg0,
							View arg1, int arg2, long arg3) {
						// Only rows with a positive msg_type can be deleted; the fixed entries use
						// -1 to -4 and return false, so no dialog opens. A non-numeric msg_type
						// makes parseInt throw.
						if (Integer.parseInt(myApplication.getListRecent()
								.get(arg2).getMsg_type()) > 0) {

							// Remembers both the position and the row, because onClick needs both
							// later when the delete button is pressed.
							idDel = arg2;
							messagePrivateContactprosonDel = myApplication
									.getListRecent().get(arg2);
							Dialog d = getDialog(R.layout.dialog_del);
							d.findViewById(R.id.Button_btn_cancel)
									.setOnClickListener(ActivityZhiBuRec.this);
							d.findViewById(R.id.btn_del).setOnClickListener(
									ActivityZhiBuRec.this);
							d.findViewById(R.id.btn_cancel)
									.setOnClickListener(ActivityZhiBuRec.this);
							((TextView) d.findViewById(R.id.TextviewDelTiShi))
									.setText("你确定要删除该聊天记录嘛");
							return true;
						}
						return false;
					}
				});

		// The group entry row is written on every creation so that the next database load in
		// onResume includes it as a list item.
		MessagePrivateContactproson groupRow = new MessagePrivateContactproson();
		groupRow.setMultiChat(true);
		groupRow.setMsg_content("");
		groupRow.setMsg_time(Contacts.NowTimeSec() + "");
		groupRow.setMember_id(new SharePreferenceUtil(this).getUserName());
		groupRow.setFrom_id("-4");
		groupRow.setMsg_type("-3");
		// In temporary-branch mode the row is tagged myzhibu 2 so that it matches the zhibu = 2
		// query; otherwise myzhibu keeps its default.
		if (isLingShi) {
			groupRow.setNickName("我的临时支部");
			groupRow.setMyzhibu(2);
		} else {
			groupRow.setNickName("我的群");
		}
		groupRow.setRead(true);
		groupRow.setAva(null);
		new MessagePrivateDB(this).updateRecentContactonce(groupRow);

		// The shared-files row follows the same pattern as the group row; its msg_type -4 sends a
		// tap to ActivityShareFilesChaKan.
		MessagePrivateContactproson shareRow = new MessagePrivateContactproson();
		shareRow.setMultiChat(true);
		shareRow.setMsg_content("");
		shareRow.setMsg_time(Contacts.NowTimeSec() + "");
		shareRow.setMember_id(new SharePreferenceUtil(this).getUserName());
		shareRow.setFrom_id("-5");
		shareRow.setMsg_type("-4");
		if (isLingShi) {
			shareRow.setMyzhibu(2);
		}
		shareRow.setNickName("支部共享");
		shareRow.setRead(true);
		shareRow.setAva(null);
		new MessagePrivateDB(this).updateRecentContactonce(shareRow);
	}

	@Override
	public void message(MessagePrivateContactproson contact) {
		// Rebuilds the list from scratch instead of merging in the incoming contact, so the
		// contact argument is not used.
		myApplication.getListRecent().clear();

		// zhibu selects which rows are loaded: 1 for the normal list and 2 in temporary-branch
		// mode, the same choice onResume makes.
		int zhibu = 1;
		if (isLingShi) {
			zhibu = 2;
		}
		myApplication.getListRecent().addAll(
				new MessagePrivateDB(this).findAllMessageRcentcotact(zhibu));
		myApplication.getAdapterRecent().notifyDataSetChanged();
		Log.e("有消息", "yse");
	}

	class ListViewListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent();
			// The group entry (-3) opens ActivityMyQun only when a stored key is present, meaning
			// the user is logged in. Otherwise it shows a toast and returns without marking the
			// row read.
			if (myApplication.getListRecent().get(position).getMsg_type()
					.equals("-3")) {
				if (new SharePreferenceUtil(mContext).getKEY().length() > 0) {
					turnToActivity(ActivityMyQun.class, false);
					myApplication.getListRecent().get(position).setRead(true);
					messagePrivateDB.updateRecentContactOne(myApplication
							.getListRecent().get(position));
				} else {
					showToask("登录后，才能进入！");
					return;
				}

			} else {

				// Dispatch for the other rows: -1 opens friend approval, -2 opens
				// ActivityDangxunHome, -4 opens shared files, and any other type opens the chat.
				// Each target receives the row itself as an extra.
				if (myApplication.getListRecent().get(position).getMsg_type()
						.equals("-1")) {
					intent.setClass(mContext, ActivityFriendTongyi.class);
				} else if (myApplication.getListRecent().get(position)
						.getMsg_type().equals("-2")) {
					intent.setClass(mContext, ActivityDangxunHome.class);

				} else if (myApplication.getListRecent().get(position)
						.getMsg_type().equals("-4")) {
					Log.e("tag", "支部共享");
					intent.setClass(mContext, ActivityShareFilesChaKan.class);
				} else {
					intent.setClass(mContext, ActivityMessageChat.class);
				}
				intent.putExtra("MessagePrivateContactproson",
						myApplication.getListRecent().get(
								position));
				turnToActivityForIntent(intent, false);
				// The row is marked read in memory and saved after navigation starts, so the
				// unread state is already updated when the user returns.
				myApplication.getListRecent().get(position).setRead(true);
				messagePrivateDB.updateRecentContactOne(myApplication
						.getListRecent().get(position));
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.e("yunx", "onResume");
		int zhibu = 1;
		if (isLingShi) {
			zhibu = 2;
		}
		// Reloading here means changes made on screens opened from this list, such as rows marked
		// read, show up when the user comes back.
		myApplication.getListRecent().clear();
		myApplication.getListRecent().addAll(
				messagePrivateDB.findAllMessageRcentcotact(zhibu));
		myApplication.getAdapterRecent().notifyDataSetChanged();
	}

	PopupWindow popupWindow;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_button:
			// The popup is built lazily and reused, and it is shown 12 px below the right button
			// only if it is not already showing.
			if (popupWindow == null) {
				popupWindow = new RecAddPopupwindow(mContext)
						.markPopupwindow();
			}
			if (!popupWindow.isShowing()) {
				popupWindow.showAsDropDown(findViewById(R.id.right_button), 0,
						12);
			}
			break;
		case R.id.Button_btn_cancel:
			disDialog();
			break;
		case R.id.btn_del:

			// Removes the row by its remembered index from the shared list before deleting it from
			// the database, so the list updates even if the database call fails.
			myApplication.getListRecent().remove(idDel);
			myApplication.getAdapterRecent().notifyDataSetChanged();
			Log.e("id:", messagePrivateContactprosonDel.getMsg_id()
					+ messagePrivateContactprosonDel.getMsg_content());
			messagePrivateDB.del(messagePrivateContactprosonDel);

			disDialog();
			break;
		case R.id.btn_cancel:
			disDialog();
			break;

		default:
			break;
		}
	}

	/**
	 * Index and row captured by the long-press handler for the delete button; both stay at their
	 * defaults until a deletable row is long-pressed.
	 */
	int idDel = 0;
	private MessagePrivateContactproson messagePrivateContactprosonDel = null;
}
