/*
 * Shows the chat contact list held by the application object and opens a chat on tap. The shared
 * list is replaced with the entries XmppTool returns, and then the shared adapter is refreshed.
 * onClick reloads the same way for the left button and opens user search for the right button.
 */
package com.zalranex.numjiandang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.zalranex.numjiandang.application.MyApplication;
import com.zalranex.numjiandang.entity.MessagePrivateContactproson;
import com.zalranex.numjiandang.model.XmppTool;

import org.jivesoftware.smack.XMPPException;

public class ActivityContact extends ActivityBase implements OnClickListener {

	private ListView listViewRecent;
	private MyApplication application;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact);
		setBarTitle("党务通讯");
		setLeftButtonEnable();
		initView();
	}

	private void initView() {
		// The contact list and its adapter live on the application object, so every screen that
		// uses them sees the same data.
		application = (MyApplication) getApplicationContext();
		listViewRecent = (ListView) findViewById(R.id.ListViewRecentContact);

		try {
			application.getListContent().clear();
			application.getListContent().addAll(XmppTool.getAllEntries(this));
		} catch (XMPPException e) {
			e.printStackTrace();
		}
		listViewRecent.setAdapter(application.getAdapterContent());
		application.getAdapterContent().notifyDataSetChanged();
		listViewRecent.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int p,
					long arg3) {
				Intent it = new Intent(ActivityContact.this,
						ActivityMessageChat.class);
				// Passes the tapped contact to the chat screen under the
				// MessagePrivateContactproson key.
				it.putExtra("MessagePrivateContactproson",
						application.getListContent().get(p));
				turnToActivityForIntent(it, false);
			}
		});
	}

	@Override
	public void message(MessagePrivateContactproson msg) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_button:
			try {
				application.getListContent().clear();
				application.getListContent()
						.addAll(XmppTool.getAllEntries(this));
				application.getAdapterContent().notifyDataSetChanged();
			} catch (XMPPException e) {
				e.printStackTrace();
			}
			break;
		case R.id.right_button:
			turnToActivity(ActivitySearchUser.class, false);
			break;
		default:
			break;
		}
	}
}
