/*
 * Lists the XMPP multi-user chat rooms the signed-in user belongs to and lets them open, leave or
 * delete one. The static flag isMyZhiBu picks the mode: it sets the title and right-button text
 * and decides which room-id prefix initDataRoom skips. On creation, initDataRoom walks the
 * conference service's rooms and keeps only those whose id holds the user name, whose
 * comma-separated subject holds the user's uid2, and that are not in the locally stored left-room
 * list. A long press records the chosen entry and its index and opens a confirm dialog whose
 * delete button destroys or leaves the room. A tap on a multi-chat entry opens the group chat
 * screen.
 */
package com.zalranex.numjiandang.act.lingshizhibu;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zalranex.numjiandang.act.wodezhibu.ActivityQunLiaoChooseUser;
import com.zalranex.numjiandang.act.wodezhibu.ActivityZhiBuRec;
import com.zalranex.numjiandang.activity.ActivityBase;
import com.zalranex.numjiandang.activity.ActivityQunLiaoChat;
import com.zalranex.numjiandang.activity.R;
import com.zalranex.numjiandang.adapter.ListViewAapaterRecentcontact;
import com.zalranex.numjiandang.application.MyApplication;
import com.zalranex.numjiandang.entity.MessagePrivateContactproson;
import com.zalranex.numjiandang.model.XmppTool;
import com.zalranex.numjiandang.units.SharePreferenceUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.ServiceDiscoveryManager;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.RoomInfo;
import org.jivesoftware.smackx.packet.DiscoverItems;

public class ActivityMyQun extends ActivityBase implements View.OnClickListener {

    private ListView listViewRecent;
    private MyApplication myApplication;
    /**
     * Backing list owned by the adapter, so every add or remove here must be followed by a notify
     * call.
     */
    private List<MessagePrivateContactproson> listRecent = new ArrayList<MessagePrivateContactproson>();
    private ListViewAapaterRecentcontact adapterRecent;
    /**
     * Entry chosen by the last long press; the delete button reads it after the dialog closes.
     */
    MessagePrivateContactproson contactproson;
    /**
     * Index of that entry, used to remove it from listRecent once the room is destroyed or left.
     */
    private int idDel;
    private SharePreferenceUtil preferenceUtil;
    private Context mContext;
    private MultiUserChat multiUserChat;
    /**
     * Public static: set on long press and during room discovery, then read by the right button
     * and the delete button.
     */
    public static boolean isQunZhu = false;

    /**
     * Static mode flag read in onCreate and initDataRoom; when false the screen switches to the
     * temporary-branch title and button text.
     */
    public static boolean isMyZhiBu = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recentcontact);
        setBarTitle(" 我的群 ");
        setLeftButtonEnable();
        setRightButtonEnable();
        String rightStr = " 发起群聊  ";
        if (!isMyZhiBu) {
            setBarTitle("临时支部");
            rightStr = " 建立支部  ";
        }
        setRightButton(R.drawable.btn_publish_selector, rightStr, this, 40);
        initView();
        initDataRoom();
    }

    private void initView() {
        mContext = this;
        preferenceUtil = new SharePreferenceUtil(mContext);
        listViewRecent = (ListView) findViewById(R.id.ListViewRecentContact);
        adapterRecent = new ListViewAapaterRecentcontact(this, listRecent, true);
        listViewRecent.setAdapter(adapterRecent);
        listViewRecent.setOnItemClickListener(new ListViewListener());
        listViewRecent.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                idDel = arg2;
                // The subject of every listed room is a comma-separated uid list, kept in
                // msg_request, whose first member is treated as the creator.
                contactproson = listRecent.get(arg2);
                Dialog dialogDel = getDialog((R.layout.dialog_del));
                dialogDel.findViewById(R.id.Button_btn_cancel).setOnClickListener(ActivityMyQun.this);
                dialogDel.findViewById(R.id.btn_del).setOnClickListener(ActivityMyQun.this);
                dialogDel.findViewById(R.id.btn_cancel).setOnClickListener(ActivityMyQun.this);
                TextView TextviewDelTiShi = (TextView) dialogDel.findViewById(R.id.TextviewDelTiShi);
                String members[] = contactproson.getMsg_request().split(",");
                // If the user is the first member, the dialog offers delete, and isQunZhu is true
                // unless ActivityZhiBuRec.isLingShi is set. Any other member only gets leave,
                // which forces isQunZhu false.
                if (members[0].equals(new SharePreferenceUtil(
                        mContext).getUid2())) {
                    if (ActivityZhiBuRec.isLingShi) {
                        isQunZhu = false;
                    } else {
                        isQunZhu = true;
                    }
                    TextviewDelTiShi.setText("你要删除 " + contactproson.getNickName() + " 吗？");
                    ((Button) dialogDel.findViewById(R.id.btn_del)).setText("  删 除 ");
                } else {
                    isQunZhu = false;
                    TextviewDelTiShi.setText("你要退出 " + contactproson.getNickName() + " 吗？");
                    ((Button) dialogDel.findViewById(R.id.btn_del)).setText("  退 出 ");
                }

                return true;
            }
        });

    }

    @Override
    public void message(MessagePrivateContactproson msg) {
        Log.e("有消息", "yse");

    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("yunx", "onResume");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_button:
                // In temporary-branch mode, a true isQunZhu (left by discovery or a long press)
                // blocks creating a second branch.
                if (!isMyZhiBu && isQunZhu) {
                    showToask("你已创建了临时支部，不能再创建");
                    return;
                }
                // The null check must come first, because isConnected is called on the shared
                // connection right after.
                if (XmppTool.con == null) {
                    showToask("请查看网络状态，或者重新登录");
                    return;
                }
                if (!XmppTool.con.isConnected()) {
                    showToask("请查看网络状态，或者重新登录");
                    return;
                }
                turnToActivity(ActivityQunLiaoChooseUser.class, false);
                break;

            case R.id.Button_btn_cancel:
                disDialog();
                break;
            case R.id.btn_del:
                if (XmppTool.con == null) {
                    showToask("请查看网络状态，或者重新登录");
                    return;
                }
                if (!XmppTool.con.isConnected()) {
                    showToask("请查看网络状态，或者重新登录");
                    return;
                }
                // Joins the room named by the entry's from_id, since changing the subject,
                // destroying and leaving all need a joined MultiUserChat. A null return is treated
                // as a network failure and nothing is removed.
                multiUserChat = XmppTool.joinMultiUserChat(new SharePreferenceUtil(mContext).getUserName(), contactproson.getFrom_id(), "111111",
                        this.mContext);

                if (multiUserChat == null) {
                    showToask("请查看网络状态，或者重新登录");
                    return;
                }
                // Non-creators leave by rewriting the subject without their uid and recording the
                // room as left locally.
                if (!isQunZhu) {
                    String[] members = contactproson.getMsg_request().split(",");

                    String newSubject = "";
                    // remember the left room so it is hidden from the list
                    String qunliao = preferenceUtil.getQunliao();
                    // Ids are stored comma-separated: leaving r1 first stores "r1,", and a later
                    // r2 appends ",r2". initDataRoom splits this string on commas to hide those
                    // rooms.
                    if (qunliao.equals("")) {
                        qunliao = contactproson.getFrom_id() + ",";
                    } else {
                        qunliao += "," + contactproson.getFrom_id();
                    }
                    Log.e("xianzxxpppp", qunliao);
                    preferenceUtil.setQunliao(qunliao);

                    // Example: with subject "u1,u2,u3" and uid2 "u2", newSubject becomes "u1,u3,",
                    // and the trailing comma is cut before changeSubject.
                    for (String member : members) {
                        if (!member.equals(new SharePreferenceUtil(this.mContext).getUid2())) {
                            newSubject = newSubject + member + ",";
                        }

                    }
                    // If the user was the only member, newSubject stays empty and the subject is
                    // left unchanged.
                    if (multiUserChat != null && newSubject.length() > 0) {
                        try {
                            multiUserChat.changeSubject(newSubject.substring(0, newSubject.length() - 1));
                        } catch (XMPPException e) {
                            e.printStackTrace();
                        }
                    }

                } else {
                    try {
                        if (multiUserChat != null) {
                            // The creator destroys the room for everyone, passing "Test" as the
                            // reason and no alternate room.
                            multiUserChat.destroy("Test", null);
                        }

                    } catch (XMPPException e) {
                        e.printStackTrace();
                    }
                }

                if (multiUserChat != null) {
                    multiUserChat.leave();
                }
                // Removes by the index saved at long-press time, so the list must not have changed
                // since the dialog opened.
                listRecent.remove(idDel);
                adapterRecent.notifyDataSetChanged();

                disDialog();
                break;
            case R.id.btn_cancel:
                disDialog();
                break;
            default:
                break;
        }
    }

    class ListViewListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (XmppTool.con == null) {
                showToask("群列表 拉取失败，请重新登录");
                return;
            }
            if (!XmppTool.con.isConnected()) {
                showToask("网络状态被改变，请重新登录");
                return;
            }
            Intent intent = new Intent();
            // Only multi-chat entries react to a tap. The chat screen gets the room id and display
            // name, and ActivityQunLiaoChooseUser.mult is cleared before it opens.
            if (listRecent.get(position).isMultiChat()) {
                ActivityQunLiaoChooseUser.mult = null;
                intent.setClass(mContext, ActivityQunLiaoChat.class);
                intent.putExtra("MuserName", listRecent.get(position).getFrom_id());
                intent.putExtra("MuserNick", listRecent.get(position).getNickName());
                turnToActivityForIntent(intent, false);
            }

        }

    }

    public void initDataRoom() {
        if (XmppTool.con == null) {
            showToask("群列表 拉取失败，请重新登录");

            return;
        }
        if (!XmppTool.con.isConnected()) {
            showToask("网络状态被改变，请重新登录");

            return;
        }
        // Asks the conference service for all rooms and then filters them client-side. One
        // XMPPException, from discovery or from any room's info fetch, is caught outside the loop
        // and stops the rest of the scan.
        ServiceDiscoveryManager disco = ServiceDiscoveryManager.getInstanceFor(XmppTool.getConnection(mContext));
        DiscoverItems disItems = null;
        try {
            disItems = disco.discoverItems("conference.127.0.0.1");
            for (Iterator it = disItems.getItems(); it.hasNext(); ) {
                DiscoverItems.Item roomItem = (DiscoverItems.Item) it.next();
                // Room info is fetched for every item, even those skipped by the checks below.
                RoomInfo info = MultiUserChat.getRoomInfo(XmppTool.getConnection(mContext), roomItem.getEntityID());// 获取更多的信息
                // skip rooms of the other kind, selected by their id prefix
                String zhiLing = "1-";
                // Mode filter: "my" mode skips ids containing "2-", and temporary mode skips ids
                // containing "1-".
                if (isMyZhiBu) {
                    zhiLing = "2-";
                }
                if (roomItem.getEntityID().contains(zhiLing)) {
                    continue;
                }
                // Rooms whose id does not contain the user name are skipped.
                if (!roomItem.getEntityID().contains(new SharePreferenceUtil(mContext).getUserName())) {
                    adapterRecent.notifyDataSetInvalidated();
                    continue;
                }

                boolean isCanUse = false;
                // A subject without a comma leaves isCanUse false, so a single-uid subject hides
                // the room.
                if (info.getSubject().contains(",")) {
                    for (String member : info.getSubject().split(",")) {
                        Log.e("act_linshi:member", member);
                        if (member.equals(new SharePreferenceUtil(mContext).getUid2())) {
                            isCanUse = true;
                        }
                    }
                    // In temporary-branch mode, isQunZhu ends up reflecting the last qualifying
                    // room scanned whose subject is a comma list.
                    if (ActivityZhiBuRec.isLingShi) {
                        if (info.getSubject().split(",")[0].equals(new SharePreferenceUtil(mContext).getUid2())) {
                            isQunZhu = true;
                        } else {
                            isQunZhu = false;
                        }
                    }
                }

                // The room's local part (text before "@") is both the stored from_id and the key
                // matched against the left-room list.
                String itemName = roomItem.getEntityID().split("@")[0];
                Log.e("preferenceUtil:", preferenceUtil.getQunliao() + "");
                Log.e("itemName:", roomItem.getName() + "---");
                // A room the user left earlier stays hidden even if their uid is still in its
                // subject.
                if (preferenceUtil.getQunliao().length() > 0) {
                    String qunliao[] = preferenceUtil.getQunliao().split(",");
                    for (String item : qunliao) {
                        Log.e("pp:", item);
                        if (item.equals(itemName)) {
                            isCanUse = false;
                            Log.e("pp:", item + isCanUse);
                            break;
                        }
                    }
                }
                if (!isCanUse) {
                    continue;
                }

                MessagePrivateContactproson personChat = new MessagePrivateContactproson();
                String mName = info.getDescription();
                Log.e("\tinfo2.getSubject();", info.getSubject() + "");
                // Long descriptions are cut: a 20-character description shows its first 14
                // characters plus "...". A 14-character one is shown whole.
                if (mName.length() >= 15) {
                    personChat.setNickName(mName.substring(0, 14) + "...");
                } else {
                    personChat.setNickName(mName);
                }
                personChat.setMsg_request(info.getSubject());
                personChat.setFrom_id(itemName);
                personChat.setMsg_type("-3");
                personChat.setRead(true);
                personChat.setMsg_content("");
                personChat.setMultiChat(true);
                listRecent.add(personChat);

                // The adapter is told after each room is added, so entries appear as the scan
                // proceeds.
                adapterRecent.notifyDataSetInvalidated();
            }
        } catch (XMPPException e) {
            e.printStackTrace();
        }

    }
}
