/*
 * Lists temporary members read from the local private-message database; a tap opens the chat with
 * that member and a long press offers to delete the record. data() rebuilds the list on every
 * onResume, so rows changed elsewhere appear when the user returns. A long press stores the chosen
 * row and opens a dialog whose buttons route to this activity's onClick, as the title-bar add
 * button does. Depending on the button, onClick dismisses the dialog, opens user search, or
 * deletes the stored row and reloads.
 */
package com.zalranex.numjiandang.act.lingshizhibu;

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

import com.zalranex.numjiandang.activity.ActivityBase;
import com.zalranex.numjiandang.activity.ActivityMessageChat;
import com.zalranex.numjiandang.activity.ActivitySearchUser;
import com.zalranex.numjiandang.activity.R;
import com.zalranex.numjiandang.adapter.ListViewAapaterRecentcontact;
import com.zalranex.numjiandang.db.MessagePrivateDB;
import com.zalranex.numjiandang.entity.MessagePrivateContactproson;
import com.zalranex.numjiandang.entity.MessagePrivateContactproson2;

import java.util.ArrayList;
import java.util.List;

public class ActivityLingShiZhiBuContact extends ActivityBase implements View.OnClickListener {

    private Context mContext;
    private ListView listViewRecent;
    private ListViewAapaterRecentcontact adapterRecent;
    /**
     * Rows shown by the adapter; data() clears and refills this same instance rather than
     * replacing it, so the adapter's reference stays valid.
     */
    private List<MessagePrivateContactproson> list;
    public static boolean isLingShi = false;
    private MessagePrivateDB messagePrivateDB;
    PopupWindow popupWindow;
    int id=-1;
    int idDel = 0;
    /**
     * Row picked by the last long press; it is set before the dialog opens and read by the delete
     * button, so it is non-null whenever that button can be tapped.
     */
    private MessagePrivateContactproson messagePrivateContactprosonDel=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recentcontact);
        setBarTitle("临时成员");
        setLeftButtonEnable();
        setRightButtonEnable();
        // Passes this activity as the listener, so a tap lands in onClick under the right_button
        // id.
        setRightButton(R.drawable.btn_add_nor, "", this);
        initView();
    }

    private void initView() {
        mContext = this;
        messagePrivateDB = new MessagePrivateDB(this);
        listViewRecent = (ListView) findViewById(R.id.ListViewRecentContact);
        list = new ArrayList<MessagePrivateContactproson>();
        adapterRecent = new ListViewAapaterRecentcontact(this, list, false);
        listViewRecent.setAdapter(adapterRecent);
        listViewRecent.setOnItemClickListener(new ListViewListener());

        listViewRecent.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // 长按弹出提示框，是否删除局部消息
                idDel = position;
                // position indexes list directly because this plain ListView has no header row.
                messagePrivateContactprosonDel = list.get(position);
                Dialog dialog = getDialog(R.layout.dialog_del);
                TextView textDelTiShi;
                // Two separate cancel ids are wired because the dialog layout carries both;
                // onClick handles them identically.
                dialog.findViewById(R.id.Button_btn_cancel).setOnClickListener(ActivityLingShiZhiBuContact.this);
                dialog.findViewById(R.id.btn_del).setOnClickListener(ActivityLingShiZhiBuContact.this);
                dialog.findViewById(R.id.btn_cancel).setOnClickListener(ActivityLingShiZhiBuContact.this);
                textDelTiShi=(TextView)dialog.findViewById(R.id.TextviewDelTiShi);
                textDelTiShi.setText("你确定要删除"+messagePrivateContactprosonDel.getNickName()+"吗？");
                // Returning true consumes the long press, so no ordinary click opens the chat
                // screen behind the dialog.
                return true;
            }
        });
     }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here rather than in onCreate means that returning from chat or search re-reads
        // the database and picks up new or changed contacts.
        data();
    }


    @Override
    public void message(MessagePrivateContactproson msg) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_button:
                turnToActivity(ActivitySearchUser.class,false);
                break;
            case R.id.Button_btn_cancel:
                disDialog();
                break;
            case R.id.btn_del:
                Log.e("ID:",""+idDel);
                MessagePrivateContactproson2 messagePrivateContactproson2= new MessagePrivateContactproson2();
                // The delete argument carries only msg_id; no other field is set on it.
                messagePrivateContactproson2.setMsg_id(messagePrivateContactprosonDel.getMsg_id());
                messagePrivateDB.del(messagePrivateContactproson2);
                // The list is rebuilt from the database after the delete instead of dropping the
                // row in memory, which keeps the screen matched to the stored data.
                data();
                disDialog();
                break;
            case R.id.btn_cancel:
                disDialog();
                break;
        }
    }

    /**
     * 初始化最近联系人列表
     */
    private void data() {
        // 读取消息
        list.clear();
        Log.e("-----------", "test");
        List<MessagePrivateContactproson2> messagePrivateContactproson2s = messagePrivateDB.findAllMessageRcentcotactLingShi();
        for (MessagePrivateContactproson2 msg : messagePrivateContactproson2s) {
            // Each stored row is copied field by field into the type that the adapter and the chat
            // screen use, and it is marked read whatever its stored state.
            MessagePrivateContactproson messagePrivateContactproson = new MessagePrivateContactproson();
            Log.e("-----------", msg.getMsg_id() + msg.getAva());
            messagePrivateContactproson.setMsg_id(msg.getMsg_id());
            messagePrivateContactproson.setFrom_id(msg.getFrom_id());
            messagePrivateContactproson.setNickName(msg.getNickName());
            messagePrivateContactproson.setMember_id(msg.getMember_id());
            messagePrivateContactproson.setAva(msg.getAva());
            messagePrivateContactproson.setMsg_type(msg.getMsg_type());
            messagePrivateContactproson.setMsg_content(msg.getMsg_content());
            messagePrivateContactproson.setRead(true);
            list.add(messagePrivateContactproson);
        }
        adapterRecent.notifyDataSetChanged();
    }

    //最近联系人列表监听器
    class ListViewListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // The chat screen receives the tapped row under the MessagePrivateContactproson key;
            // the row is then marked read in memory and saved through updateRecentContactOne.
            Intent intent = new Intent();
            intent.setClass(mContext,ActivityMessageChat.class);
            intent.putExtra("MessagePrivateContactproson", list
                    .get(position));
            turnToActivityForIntent(intent,false);
            list.get(position).setRead(true);
            messagePrivateDB.updateRecentContactOne(list.get(position));
        }

    }
}
