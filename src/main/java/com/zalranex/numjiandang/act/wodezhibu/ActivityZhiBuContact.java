/*
 * Shows a contact directory as a tree of groups that the user can step into and back out of, and
 * lets them chat with or call a contact. httpUpData posts the user's uid, and jons flattens the
 * nested reply into groups. Only groups with pid "0" are shown at first. Expanding a group that
 * has no users replaces shownGroups with its child groups and pushes a level onto
 * groupsListRetGroups. The left button and system back pop a level through list(), or close the
 * screen at the root. The bar title is every level's title joined with "/".
 */
package com.zalranex.numjiandang.act.wodezhibu;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestParams;
import com.zalranex.numjiandang.activity.ActivityBase;
import com.zalranex.numjiandang.activity.ActivityMessageChat;
import com.zalranex.numjiandang.activity.ActivitySearchUser;
import com.zalranex.numjiandang.activity.R;
import com.zalranex.numjiandang.adapter.ExpandableListUserAdatper;
import com.zalranex.numjiandang.entity.MessagePrivateContactproson;
import com.zalranex.numjiandang.entity.RetBase;
import com.zalranex.numjiandang.entity.RetGroup;
import com.zalranex.numjiandang.entity.RetUser;
import com.zalranex.numjiandang.entity.listRetGroup;
import com.zalranex.numjiandang.httpclient.LoadDatahandler;
import com.zalranex.numjiandang.httpclient.MyAsyncHttpResponseHandler;
import com.zalranex.numjiandang.httpclient.MyHttpClient;
import com.zalranex.numjiandang.units.SharePreferenceUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.EncodingUtils;

public class ActivityZhiBuContact extends ActivityBase implements
		View.OnClickListener {
	/**
	 * Selects what a contact click does: 0 opens a chat and any other value dials. Being static,
	 * it is shared by every instance of this screen.
	 */
	public static int tel = 2;
	private ExpandableListView listViewRecent;
	private Button btnDel, btnCanel;
	private ExpandableListUserAdatper expandableListUserAdatper;
	/**
	 * Flat list of every group parsed from the reply, filled by jons; child groups are looked up
	 * here by pid.
	 */
	private List<RetGroup> groups = new ArrayList<RetGroup>();
	/**
	 * The list the adapter shows; it is cleared and refilled in place on every navigation step.
	 */
	private List<RetGroup> shownGroups = new ArrayList<RetGroup>();
	/**
	 * Navigation stack with one entry per level; the root entry has an empty title, so size above
	 * 1 means a subgroup is open.
	 */
	private List<listRetGroup> groupsListRetGroups = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact);
		setBarTitle("联系人");
		setLeftButtonEnable();
		setLeftButton("", this);
		initView();
		// Must run after initView, because the response callback uses listViewRecent and
		// groupsListRetGroups, which initView creates.
		httpUpData();
	}

	int id = -1;
	private void initView() {
		groupsListRetGroups = new ArrayList<listRetGroup>();
		listViewRecent = (ExpandableListView) findViewById(R.id.ListViewRecentContact);

		expandableListUserAdatper = new ExpandableListUserAdatper(this, shownGroups);
		listViewRecent.setAdapter(expandableListUserAdatper);
		listViewRecent.setGroupIndicator(null);
		listViewRecent
				.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
					@Override
					public void onGroupExpand(int groupPosition) {
						// groupPosition indexes shownGroups, because that is the list the adapter
						// was built on.
						RetGroup expandedGroup = shownGroups.get(groupPosition);
						Log.e("TAG", "-------" +expandedGroup.getGroup()+"id:"+expandedGroup.getId()+"pid:"+expandedGroup.getPid());
						// A group without users is a folder: descend into its child groups
						if (expandedGroup.getUser() == null) {
							List<RetGroup> childGroup = new ArrayList<RetGroup>();
							 {
								// Children are chosen by matching their pid to the expanded
								// group's id; for example, expanding id "5" shows every group
								// whose pid is "5".
								shownGroups.clear();
								for (RetGroup group : groups) {
									if (expandedGroup.getId().equals(group.getPid())) {
										childGroup.add(group);
										shownGroups.add(group);
									}
								}
								// Pushes the new level with the expanded group's name as its
								// title; list() pops it again.
								listRetGroup aRetGroup = new listRetGroup();
								aRetGroup.setTit(expandedGroup.getGroup());
								aRetGroup.setGroups(childGroup);
								groupsListRetGroups.add(aRetGroup);
								// A fresh adapter makes the list redraw with the new groups, all
								// collapsed.
								expandableListUserAdatper = new ExpandableListUserAdatper(ActivityZhiBuContact.this, shownGroups);
								listViewRecent.setAdapter(expandableListUserAdatper);
								// Title example: the root entry "" plus a level "A" gives "/A/".
								String tit = "";
								for (listRetGroup l : groupsListRetGroups) {
									tit += l.tit + "/";
								}
								setBarTitle(tit, 15);
							}
						}
					}
		});
		listViewRecent.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View view,
					int effectGroupPos, int effectChildPos, long childId) {

				// effectGroupPos indexes shownGroups and effectChildPos indexes that group's user
				// list.
				RetUser user = shownGroups.get(effectGroupPos).getUser()
						.get(effectChildPos);
				if (tel == 0) {
					MessagePrivateContactproson m = new MessagePrivateContactproson();
					m.setNickName(user.getNickname());
					m.setFrom_id(user.getUsername());
					// The sender side of the chat is the logged-in user's stored name.
					m.setMember_id(new SharePreferenceUtil(
							ActivityZhiBuContact.this).getUserName());
					m.setAva(user.getAva());
					m.setUid(user.getUid());
					Intent intent = new Intent(ActivityZhiBuContact.this,
							ActivityMessageChat.class);
					intent.putExtra("MessagePrivateContactproson", m);
					turnToActivityForIntent(intent, false);
				} else {
					// A number must be longer than 2 characters before ACTION_CALL dials it
					// directly; otherwise only a toast is shown.
					if(user.getTel()!=null&&user.getTel().length()>2){
						Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+ user.getTel()));
						startActivity(intent);
					}else {
						showToask("该用户没有电话号码，请联系后台");
					}
				
				}
				// Returning false leaves the click unconsumed by this listener.
				return false;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void message(MessagePrivateContactproson msg) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_button:
			Log.e("groupsListRetGroups:size", groupsListRetGroups.size() + "");
			// Inside a subgroup the button steps up one level; at the root it closes the screen.
			if (groupsListRetGroups.size() > 1) {
				list();
			}else {
				finish();
			}
			break;
		case R.id.right_button:
			turnToActivity(ActivitySearchUser.class, false);
			break;
		case R.id.Button_btn_cancel:
			disDialog();
			break;
		case R.id.btn_cancel:
			disDialog();
			break;

		default:
			break;
		}

	}

	private void httpUpData() {

		RequestParams params = new RequestParams();
		params.put("uid", new SharePreferenceUtil(this).getUId());

		final String url = "http://203.0.113.12/777index.php/home/index/get_user_list";
		MyHttpClient.getInstance(this).post(url, params,
				new MyAsyncHttpResponseHandler(new LoadDatahandler() {
					@Override
					public void onStart() {
						super.onStart();
						showProgreessDialog("拉取分组");
					}

					@Override
					public void onSuccess(final String data) {
						super.onSuccess(data);

						dismissProgressDialog();
						Log.e("httpPublishBase: ret", data);
						RetBase retBase = JSON.parseObject(data, RetBase.class);
						// Only status "1" is treated as success; any other status shows the
						// server's info text.
						if (retBase.getStatus().equals("1")) {
							// groups is emptied first so that a repeated load does not duplicate
							// the flattened tree.
							groups.clear();
							JSONArray jsonArray = JSON.parseArray(retBase
									.getData());
							jons(jsonArray);
							List<RetGroup> childGroup = new ArrayList<RetGroup>();
							for (RetGroup group : groups) {
								// Top-level groups are those whose pid is "0".
								if (group.getPid().equals("0")) {
									shownGroups.add(group);
									childGroup.add(group);
								}
							}
							// The root level entry, which list() never removes because it only
							// runs when more than one level exists.
							listRetGroup aRetGroup = new listRetGroup();
							aRetGroup.setTit("");
							aRetGroup.setGroups(childGroup);
							groupsListRetGroups.add(aRetGroup);
							expandableListUserAdatper = new ExpandableListUserAdatper(
									ActivityZhiBuContact.this, shownGroups);
							listViewRecent
									.setAdapter(expandableListUserAdatper);
						} else {
							showToask(retBase.getInfo() + "");
						}

						dismissProgressDialog();

					}

					@Override
					public void onFailure(String error, String msg) {
						super.onFailure(error, msg);
						// On failure only the dialog is closed, and the list keeps whatever it
						// already held.
						dismissProgressDialog();
					}
				}));

	}

	// Flattens the nested "_child" group tree into groups
	public void jons(JSONArray jsonArray) {
		// Depth-first walk in which each group is added before its children; for example, A
		// containing B containing C yields [A, B, C].
		for (Object object : jsonArray) {
			JSONObject jsonObject2 = (JSONObject) object;
			// The "_child" array is read as raw text and is null when the key is absent, which
			// ends the recursion on that branch.
			String child = jsonObject2.getString("_child");
			RetGroup aRetGroup = JSON.parseObject(jsonObject2.toJSONString(),
					RetGroup.class);
			Log.e("child", aRetGroup.getGroup() + "id:" + aRetGroup.getId()
					+ "pid:" + aRetGroup.getPid());
			if (aRetGroup.getUser() != null) {
				for (RetUser user : aRetGroup.getUser()) {
				}
			}
			groups.add(aRetGroup);

			if (child != null) {
				JSONArray jsonArray2 = JSON.parseArray(child);
				jons(jsonArray2);
			}
		}
	}

	@Override
	public void onBackPressed() {
		Log.e("groupsListRetGroups:size", groupsListRetGroups.size() + "");
		// System back follows the same rule as the left button.
		if (groupsListRetGroups.size() > 1) {
			list();
		}else {
			super.onBackPressed();
		}
		
	}

	private void list() {
		// Drops the top level and restores the groups of the level beneath it; callers only invoke
		// this when at least two levels exist, so one always remains.
		shownGroups.clear();
		groupsListRetGroups.remove(groupsListRetGroups.size() - 1);
		shownGroups.addAll(groupsListRetGroups.get(groupsListRetGroups.size() - 1).groups);
		for(RetGroup group:shownGroups){
			Log.e("listgetgroup：", group.getGroup()+"sss");
		}
		String tit = "";
		// The title is rebuilt from the levels that remain.
		for (listRetGroup l : groupsListRetGroups) {
			tit += l.tit + "/";
		}
		setBarTitle(tit, 15);
		expandableListUserAdatper = new ExpandableListUserAdatper(
				ActivityZhiBuContact.this, shownGroups);
		listViewRecent.setAdapter(expandableListUserAdatper);
	}

	/**
	 * Reads the raw resource into a buffer sized by available() and decodes it as UTF-8; if an
	 * exception is thrown before the decode, the empty string is returned.
	 */
	public String readFromRaw(int rawid) {
		String result = "";
		try {
			InputStream in = getResources().openRawResource(rawid);
			int length = in.available();
			byte[] buffer = new byte[length];
			in.read(buffer);
			result = EncodingUtils.getString(buffer, "UTF-8");
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
