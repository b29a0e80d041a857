/*
 * Lets the user pick at least two contacts and turn them into an XMPP multi-user chat room, then
 * opens the chat screen for that room. In onCreate, the static flag ActivityZhiBuRec.isLingShi
 * selects the mode: a normal group chat fills the list from an HTTP user list, while a temporary
 * branch fills it from the local temporary-contacts database. Tapping rows toggles each RetUser's
 * choose flag and keeps a running count on the confirm button. Confirming opens a naming dialog;
 * its sure button builds the room name, creates the room, invites every chosen user, stores the
 * member uids as the room subject and leaves.
 */
package com.zalranex.numjiandang.act.wodezhibu;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.zalranex.numjiandang.act.lingshizhibu.ActivityMyQun;
import com.zalranex.numjiandang.activity.ActivityBase;
import com.zalranex.numjiandang.activity.ActivityQunLiaoChat;
import com.zalranex.numjiandang.activity.R;
import com.zalranex.numjiandang.adapter.ListViewAapaterSearch;
import com.zalranex.numjiandang.db.MessagePrivateDB;
import com.zalranex.numjiandang.entity.MessagePrivateContactproson;
import com.zalranex.numjiandang.entity.MessagePrivateContactproson2;
import com.zalranex.numjiandang.entity.RetBase;
import com.zalranex.numjiandang.entity.RetUser;
import com.zalranex.numjiandang.httpclient.LoadDatahandler;
import com.zalranex.numjiandang.httpclient.MyAsyncHttpResponseHandler;
import com.zalranex.numjiandang.httpclient.MyHttpClient;
import com.zalranex.numjiandang.model.XmppTool;
import com.zalranex.numjiandang.units.Contacts;
import com.zalranex.numjiandang.units.SharePreferenceUtil;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.MultiUserChat;

public class ActivityQunLiaoChooseUser extends ActivityBase implements OnClickListener{
	private ListView hhXListView;
	/**
	 * list backs the adapter and is what row taps and room creation read; listS receives the same
	 * users whenever either loader runs.
	 */
	private List<RetUser> list = new ArrayList<RetUser>();
	private List<RetUser> listS = new ArrayList<RetUser>();;// 备用
	private ListViewAapaterSearch aapaterSearch;
	private int p = 1;
	/**
	 * Count of checked rows, kept in step with the RetUser choose flags by the item click handler;
	 * it never drops below zero.
	 */
	private int num = 0;
	Button btnSure;
	private EditText EditTextSreach;
	private Dialog dialog;
	private Chat chat;
	/**
	 * Static, so the created room stays reachable after this activity finishes; it is null when
	 * createRoom returned nothing.
	 */
	public static MultiUserChat mult = null;
	private Context hhContext;
	public static boolean isMydeZhiBu = true;
	/**
	 * Both defaults are replaced in onCreate: "1-"/"1" for group chat, "2-"/"2" for a temporary
	 * branch. The prefix starts the room name, and zhibu goes into the invitation's myzhibu body.
	 */
	private String roomPrefix = "1";
	private String zhibu = "1";
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choosezhibu);
		if(!ActivityZhiBuRec.isLingShi){
			setBarTitle("  发起群聊  ");
			roomPrefix = "1-";
			zhibu = "1";
		}else{
			setBarTitle("  建立支部  ");
			roomPrefix = "2-";
			zhibu = "2";
		}
		setLeftButtonEnable();
		setRightButtonEnable();
		// Passes this activity as the click target, so the confirm button is handled by the
		// R.id.right_button case in onClick.
		setRightButton(R.drawable.btn_publish_selector, "  确定  ", this,40);
		// Must run before either loader, because both call notifyDataSetChanged on the adapter
		// created here.
		initView();
		
		if(!ActivityZhiBuRec.isLingShi){
			httpDate();
		}else{
			// linshiList reads the database synchronously, so list.size() is already final when it
			// is checked below.
			linshiList();
			if(list.size()<=0){
				setRightButtonEnable();
				showToask("您没添加临时成员，请在临时通讯录中添加");
			}
		}
		
		EditTextSreach.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {}
			@Override
			public void afterTextChanged(Editable arg0) {
				Log.e("AGT",arg0.toString());
				// Scrolls to the first user whose nickname contains the typed text; if none
				// matches, sel stays 0, the list jumps to the top and a toast shows. Example:
				// typing a name found at rows 3 and 7 scrolls to row 3.
				if(arg0.length() > 0){
					int sel = 0;
					boolean found = false;
					for(int i=0;i<list.size();i++){
						RetUser user = list.get(i);
						if(user.getNickname().contains(arg0)){
							sel = i;
							found = true;
							break;
						}
					}
					Log.e("sel:",sel+"");
					hhXListView.setSelection(sel);
					if(!found){showToask("没有该用户");}
				}else{
					hhXListView.setSelection(0);
				}
			}
		});
	}

	private void initView() {
		hhContext = this;
		EditTextSreach = (EditText) findViewById(R.id.EditTextSreach);
		EditTextSreach.setHint("搜索：输入党员的姓名");
		hhXListView = (ListView) findViewById(R.id.ListViewRecentContact);
		aapaterSearch = new ListViewAapaterSearch(hhContext, list,
				true, true);
		hhXListView.setAdapter(aapaterSearch);
		btnSure = (Button) findViewById(R.id.right_button);
		hhXListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The tapped row's checkbox, not the RetUser flag, decides the direction of the
				// toggle; both are then set to the same value.
				CheckBox box = (CheckBox) arg1.findViewById(R.id.CheckBox);
				RetUser retUser = list.get(arg2);
				if(box.isChecked()){
					box.setChecked(false);
					retUser.setChoose(false);
					if(num > 0){
						num--;
					}
				}else{
					box.setChecked(true);
					retUser.setChoose(true);
					num ++;
				}
				list.set(arg2, retUser);
				// Label shows the running count, e.g. three checked rows give "  确定(3)  ".
				if(num > 0){
					btnSure.setText("  确定("+num+")  ");
				}else{
					btnSure.setText("  确定  ");
				}
				
			}
		});

	}

	@Override
	public void message(MessagePrivateContactproson ms) {
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_button:
			// More than one chosen user is required; the dialog is kept in a field because the
			// sure case reads the room nickname from it.
			if(num > 1){
				dialog = getDialog(R.layout.dialog_roomnick);
		        dialog.findViewById(R.id.btn_cancel).setOnClickListener(this);
		        dialog.findViewById(R.id.btn_sure).setOnClickListener(this);
			}else{
				showToask("请选择至少两个党员");
			}
			break;
		case R.id.btn_cancel:
			disDialog();
			break;
		case R.id.btn_sure:
			// Only one temporary branch per user is allowed; isQunZhu is set true at the end of
			// this case after a successful create.
			if(ActivityZhiBuRec.isLingShi){
				if(ActivityMyQun.isQunZhu){
					showToask("你已创建了临时支部，不能再创建");
					break;
				}
			}
			
			// Both a null connection and a disconnected one stop the flow before any room is
			// created.
			if(XmppTool.con == null){
				showToask("网络状态被改变，请重新登录");
				break;
			}
			if(!XmppTool.con.isConnected()){
				showToask("网络状态被改变，请重新登录");
				break;
			}
			
			// Example: own username "a", chosen "b" and "c", prefix "1-" gives "1-abca", and
			// group-chat mode then appends the current millis. Temporary mode appends nothing, so
			// the same selection yields the same name; a null from createRoom goes to the
			// already-created toast.
			String roomName = roomPrefix + new SharePreferenceUtil(hhContext).getUserName();
			for(RetUser user : list){
				if(user.isChoose()){
					roomName +=user.getUsername();
				}
			}
			roomName +=new SharePreferenceUtil(hhContext).getUserName();
			if(!ActivityZhiBuRec.isLingShi){
				roomName +=System.currentTimeMillis();
			}
			
			EditText EditTextRoomNick = (EditText)dialog.findViewById(R.id.EditTextRoomNick);
			mult = XmppTool.createRoom(roomName,"111111",hhContext, EditTextRoomNick.getText().toString().trim());
			if(mult!=null){
				// Starts with the user's own uid2 and gains ",uid" for each chosen user, e.g.
				// "10,21,35", which becomes the room subject.
				String memberUids = new SharePreferenceUtil(hhContext).getUid2();
				for(RetUser user : list){
					
					if(user.isChoose()){
						memberUids += ","+user.getUid();
						// Each chosen user gets a private message with time, content, type and
						// myzhibu bodies and then a room invite; a send failure is printed and the
						// loop continues.
						chat = getChat(user.getUsername());
						Message message = new Message();
						message.addBody("time", Contacts.NowTimeSec()+"");
						message.addBody("content", new SharePreferenceUtil(hhContext).getNickName()+"："+"邀请你加入"+EditTextRoomNick.getText()+"");
						message.addBody("type", "-3");
						message.addBody("myzhibu", zhibu);
						try {
							chat.sendMessage(message);
						} catch (XMPPException e) {
							e.printStackTrace();
						}
						
						String memberName = user.getUsername();
						mult.invite(memberName + "@127.0.0.1", "来吧开个会");
					}
				}
				try {
					mult.changeSubject(memberUids);
				} catch (XMPPException e) {
					e.printStackTrace();
				}
				// Leaves after the subject is set; the chat screen gets the room name and nickname
				// through intent extras.
				mult.leave();
			}else{
				showToask("你选择的党员，已被你创建，请重新选择党员");
				break;
			}
			
			disDialog();
			dismissProgressDialog();
			Intent intent = new Intent(hhContext, ActivityQunLiaoChat.class);
			intent.putExtra("MuserName", roomName);
			intent.putExtra("MuserNick", EditTextRoomNick.getText().toString());
			turnToActivityForIntent(intent, false);
			finish();
			// Marked after finish() so later attempts in temporary mode stop at the isQunZhu
			// check.
			if(ActivityZhiBuRec.isLingShi){
				ActivityMyQun.isQunZhu = true;
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Posts the user's uid; on success the data array is parsed into RetUser objects and added to
	 * both lists, and on failure a network toast shows. Both paths close the progress dialog.
	 */
	private void httpDate(){
		RequestParams params = new RequestParams();
		params.put("uid", new SharePreferenceUtil(this).getUId());
		MyHttpClient.getInstance(this).post("http://203.0.113.12/777index.php/home/index/get_user_list_2", params,new MyAsyncHttpResponseHandler(new LoadDatahandler(){
			@Override
			public void onStart() {
				super.onStart();
				showProgreessDialog("加载中...");
			}
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				Log.e("we=====",content);
				Log.e("httpSearchret：", content);
				
				RetBase rets = JSON.parseObject(content, RetBase.class);
				if(!"null".equals(content)){
					List<RetUser> users = JSON.parseArray(rets.getData(),RetUser.class);
					// Walks backwards so removing the user's own entry doesn't shift the indexes
					// still to be visited.
					for(int i = users.size()-1;i>=0;i--){//排除自己
						if(users.get(i).getUsername().equals(new SharePreferenceUtil(hhContext).getUserName())){
							users.remove(i);
						}
					}
					list.addAll(users);
					listS.addAll(users);
					aapaterSearch.notifyDataSetChanged();
				}else{
					showToask("没有党员");
				}
				dismissProgressDialog();
			}
			
			@Override
			public void onFailure(String error_msg, String back_msg) {
				super.onFailure(error_msg, back_msg);
				dismissProgressDialog();
				showToask("请检查网络");
			}
		}));
	}
	
	
	/**
	 * Opens a new one-to-one chat to the username on the fixed host, with no message listener
	 * attached.
	 */
	public Chat getChat(String otherUserName) {

		ChatManager mChatManager = XmppTool.getConnection(ActivityQunLiaoChooseUser.this).getChatManager();

		return mChatManager.createChat(otherUserName + "@127.0.0.1", null);
	}

	/**
	 * Maps each stored temporary contact to a RetUser: from_id becomes the username and the last
	 * message content becomes the signature.
	 */
	private void linshiList(){
		MessagePrivateDB da = new MessagePrivateDB(hhContext);
		List<MessagePrivateContactproson2> lists = da.findAllMessageRcentcotactLingShi();
		for(MessagePrivateContactproson2 m:lists){
			RetUser u = new RetUser();
			u.setUid(m.getUid());
			u.setUsername(m.getFrom_id());
			u.setAva(m.getAva());
			u.setNickname(m.getNickName());
			u.setSignature(m.getMsg_content());
			list.add(u);
			listS.add(u);
		}
		aapaterSearch.notifyDataSetChanged();
	}
}
