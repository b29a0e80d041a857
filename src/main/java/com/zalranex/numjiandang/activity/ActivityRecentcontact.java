/*
 * Shows the recent-contacts list kept in MyApplication through the application's shared adapter,
 * reloading it from MessagePrivateDB on each resume and whenever message is called. A tap opens
 * ActivityFriendTongyi for entries whose msg_type is "-1" and ActivityMessageChat otherwise,
 * passes the entry along, then marks it read in memory and in the database.
 */
package com.zalranex.numjiandang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalranex.numjiandang.application.MyApplication;
import com.zalranex.numjiandang.db.MessagePrivateDB;
import com.zalranex.numjiandang.entity.MessagePrivateContactproson;

/**
 * 最近联系人界面
 * 
 */
public class ActivityRecentcontact extends ActivityBase {

	private ListView listViewRecent;

	private MessagePrivateDB messagePrivateDB;
	private MyApplication myApplication;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recentcontact);
		setBarTitle("最近联系");
		initView();
	}

	private void initView() {
		myApplication = (MyApplication) getApplicationContext();
		messagePrivateDB = new MessagePrivateDB(ActivityRecentcontact.this);

		listViewRecent = (ListView) findViewById(R.id.ListViewRecentContact);
		// The list and adapter belong to the application, so this screen and any other holder of
		// them share the same data.
		listViewRecent.setAdapter(myApplication.getAdapterRecent());
		listViewRecent.setOnItemClickListener(new ListViewListener());
	}

	@Override
	public void message(MessagePrivateContactproson messagePrivateContactproson) {
		// Clearing and refilling keeps the same list instance the adapter is bound to, so
		// notifyDataSetChanged is enough to redraw.
		myApplication.getListRecent().clear();
		myApplication.getListRecent().addAll(
				messagePrivateDB.findAllMessageRcentcotact(1));
		myApplication.getAdapterRecent().notifyDataSetChanged();
		Log.e("有消息", "yse");
	}

	@Override
	protected void onResume() {
		super.onResume();

		Log.e("yunx", "onResume");
		// Reloading on every resume reflects read flags and messages changed while another screen
		// was in front.
		myApplication.getListRecent().clear();
		myApplication.getListRecent().addAll(
				messagePrivateDB.findAllMessageRcentcotact(1));
		myApplication.getAdapterRecent().notifyDataSetChanged();
	}

	class ListViewListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			Intent intent = new Intent();
			if (myApplication.getListRecent().get(position).getMsg_type()
					.equals("-1")) {
				intent.setClass(ActivityRecentcontact.this,
						ActivityFriendTongyi.class);
			} else {
				intent.setClass(ActivityRecentcontact.this,
						ActivityMessageChat.class);
			}
			intent.putExtra("MessagePrivateContactproson", myApplication
					.getListRecent().get(position));
			turnToActivityForIntent(intent, false);
			// The entry is marked read only after the next screen is started, then saved so the
			// next reload keeps the flag.
			myApplication.getListRecent().get(position).setRead(true);
			messagePrivateDB
					.updateRecentContactOne(myApplication.getListRecent().get(
							position));
		}

	}
}
