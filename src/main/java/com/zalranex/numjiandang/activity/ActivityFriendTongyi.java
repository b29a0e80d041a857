/*
 * Lists pending friend verification requests read from the local message database.
 */
package com.zalranex.numjiandang.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ListView;

import com.zalranex.numjiandang.adapter.ListViewAapaterFriendTongYi;
import com.zalranex.numjiandang.db.MessagePrivateDB;
import com.zalranex.numjiandang.entity.MessagePrivateContactproson;

public class ActivityFriendTongyi extends ActivityBase implements
		OnClickListener {

	private ListView hhLisetViewFriendAsk;
	private ImageView ImageViewHeader;

	private ListViewAapaterFriendTongYi hhApaterFriendTongYi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friendtongyi);

		setBarTitle("验证消息");
		setLeftButtonEnable();
		setRightButtonEnable();
		initView();
	}

	private void initView() {
		hhLisetViewFriendAsk = (ListView) findViewById(R.id.ListViewFriendTongYi);
	}

	@Override
	public void message(MessagePrivateContactproson msg) {

	}

	/**
	 * No view ids are handled, so every click falls through to the default branch.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilt on each resume, so requests stored while this screen was in the background show
		// up when it returns to the front.
		hhApaterFriendTongYi = new ListViewAapaterFriendTongYi(this,
				new MessagePrivateDB(this).listFriendAsk());
		hhLisetViewFriendAsk.setAdapter(hhApaterFriendTongYi);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
