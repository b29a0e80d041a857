/*
 * Drives the group chat screens against an XMPP server at 127.0.0.1. The app user acts through
 * Robolectric activities, while a second Smack connection from peer plays another member who
 * receives invitations, joins rooms and sends messages. Groups are multi-user chat rooms: the
 * subject holds a comma list of member uids and the description holds the group's display name.
 * Because the rooms are persistent, most names get a suffix from System.nanoTime so that a rerun
 * does not meet a room left by an earlier run.
 */
package com.zalranex.numjiandang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.zalranex.numjiandang.act.lingshizhibu.ActivityMyQun;
import com.zalranex.numjiandang.act.wodezhibu.ActivityQunLiaoChooseUser;
import com.zalranex.numjiandang.act.wodezhibu.ActivityZhiBuRec;
import com.zalranex.numjiandang.activity.ActivityQunLiaoChat;
import com.zalranex.numjiandang.activity.R;
import com.zalranex.numjiandang.db.MessagePrivateDB;
import com.zalranex.numjiandang.entity.MessagePrivateContactproson2;
import com.zalranex.numjiandang.model.XmppTool;
import com.zalranex.numjiandang.units.MyHandler;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GroupChatTest extends XmppTest {

    /** Chooses the given rows in ActivityQunLiaoChooseUser and confirms with the group name. */
    private static ActivityQunLiaoChat create(String name, int count, int... chosen) throws Exception {
        ActivityQunLiaoChooseUser choose = start(ActivityQunLiaoChooseUser.class);
        ListView lv = (ListView) choose.findViewById(R.id.ListViewRecentContact);
        // Rows load asynchronously. Waiting for exactly count rows keeps the clicks below from
        // landing on an empty or half-filled adapter.
        waitFor(() -> lv.getAdapter().getCount() == count);
        for (int i : chosen) {
            // Each chosen index is passed as both position and id, together with a freshly
            // inflated row view.
            lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
        }
        click(choose, R.id.right_button);
        // Confirming the choice opens the dialog that asks for the group's name. It is read as the
        // latest dialog because nothing else opens in between.
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.EditTextRoomNick)).setText(name);
        d.findViewById(R.id.btn_sure).performClick();
        // The dialog's confirm button starts the chat screen, which is returned for the caller to
        // drive.
        return next(choose, ActivityQunLiaoChat.class);
    }

    private static MultiUserChat room(XMPPConnection owner, String name, String subject, String desc) throws Exception {
        // The room is built directly over the given connection, without going through the app.
        MultiUserChat muc = new MultiUserChat(owner, name + "@conference.127.0.0.1");
        muc.create(owner.getUser().split("@")[0]);
        Form f = muc.getConfigurationForm().createAnswerForm();
        f.setAnswer("muc#roomconfig_persistentroom", true);
        f.setAnswer("muc#roomconfig_publicroom", true);
        f.setAnswer("muc#roomconfig_changesubject", true);
        f.setAnswer("muc#roomconfig_roomdesc", desc);
        // Under XEP-0045 a newly created room stays locked until its configuration form is
        // submitted, so this must come before changeSubject. The answers make the room persistent
        // and public, let occupants change the subject, and store desc as the description.
        muc.sendConfigurationForm(f);
        muc.changeSubject(subject);
        return muc;
    }

    private static int row(ActivityMyQun list, String text) {
        // Gives the row index holding text in the group list; the tests compare it against -1 to
        // mean absent.
        return index((ListView) list.findViewById(R.id.ListViewRecentContact), text);
    }

    /** A long press on the row asks the prompt and opens no chat; then the dialog's button is tapped. */
    private static void longPress(ActivityMyQun list, String text, String prompt) throws Exception {
        hold(list, text, prompt);
        // The same btn_del button serves both deleting and leaving. Which prompt is shown depends
        // on whether the app user owns the group, as the tests below check.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_del).performClick();
    }

    @Test
    public void groupIsCreatedWithItsMembersInvitedAndChattedIn() throws Exception {
        // zs is logged into the app, while dw listens as a raw Smack peer. The inbox collects dw's
        // messages so the invitation notice can be read.
        online("zs");
        XMPPConnection dw = peer("dw");
        PacketCollector inbox = inbox(dw);
        final String[] invited = new String[1];
        // The one-element array lets the listener lambda record the room JID, because a lambda can
        // only capture effectively final locals.
        MultiUserChat.addInvitationListener(dw, (c, room, inviter, reason, pwd, m) -> invited[0] = room);
        String name = "组" + System.nanoTime() % 100000;
        // Chooses both recent contacts, rows 0 and 1 out of two.
        ActivityQunLiaoChat chat = create(name, 2, 0, 1);
        Message m = receive(inbox);
        // The app sends the notice as a message with separate bodies keyed content, type and
        // myzhibu. Here those are the notice text, type -3 and branch 1.
        assertEquals("张三：邀请你加入" + name + " -3 1", m.getBody("content") + " " + m.getBody("type") + " " + m.getBody("myzhibu"));
        waitFor(() -> invited[0] != null);
        // The room's local part ends in digits the test cannot know in advance, so it is matched
        // against a pattern instead of being compared.
        assertTrue(invited[0], invited[0].matches("1-zsdwwwzs\\d+@conference.127.0.0.1"));
        // The subject lists the uids of all three members, the creator included. The description
        // is the name typed into the dialog.
        assertEquals("102,101,104 " + name, MultiUserChat.getRoomInfo(dw, invited[0]).getSubject() + " "
                + MultiUserChat.getRoomInfo(dw, invited[0]).getDescription());

        click(chat, R.id.right_button);
        ListView members = (ListView) chat.findViewById(R.id.listViewMember);
        assertTrue(members.isShown());
        // The right button reveals the member panel, whose rows arrive asynchronously. The wait
        // stops only once all three are present.
        waitFor(() -> rows(members).size() == 3);
        assertTrue(index(members, "张三") >= 0 && index(members, "王书记") >= 0 && index(members, "王五") >= 0);

        MultiUserChat room = new MultiUserChat(dw, invited[0]);
        // dw joins through Smack so that the message the app sends next can be read straight from
        // the room.
        room.join("dw", "111111");
        type(chat, R.id.chat_edt_content, "开会了");
        click(chat, R.id.chat_btn_send);
        String got;
        do {
            // Messages without a body, such as the subject a room sends to a joining occupant, are
            // skipped until the app's chat message arrives.
            got = room.nextMessage(10000).getBody();
        } while (got == null);
        // Chat messages travel as JSON text. Only the content and fromNick fields are checked
        // here.
        assertTrue(got, got.contains("\"content\":\"开会了\"") && got.contains("\"fromNick\":\"张三\""));
        // A reply in the same JSON shape, sent from the peer, must show up in the chat list
        // alongside the message sent earlier.
        room.sendMessage("{\"content\":\"收到\",\"fromNick\":\"王书记\",\"time\":\"1400000000\",\"type\":\"1\",\"uid\":\"1\"}");
        ListView lv = (ListView) chat.findViewById(R.id.chat_list_msg);
        waitFor(() -> rows(lv).toString().contains("收到"));
        assertTrue(rows(lv).toString().contains("开会了"));
    }

    /** A group whose subject names one member lists that member; a recording that cannot start and a failed upload leave the chat usable. */
    @Test
    @Config(shadows = DeviceRecorder.class)
    public void groupOfOneListsItsMemberAndFailuresLeaveTheChatUsable() throws Exception {
        // Here dw is the app user and zs owns the room. The subject names only uid 101, so the
        // member list holds a single row.
        online("dw");
        String t = "" + System.nanoTime() % 100000;
        MultiUserChat room = room(peer("zs"), "1-zsdw" + t, "101", "单" + t);
        // Opens the chat directly with the extras a caller passes: the room's local name and its
        // display name.
        ActivityQunLiaoChat chat = start(ActivityQunLiaoChat.class,
                new Intent().putExtra("MuserName", "1-zsdw" + t).putExtra("MuserNick", "单" + t));
        click(chat, R.id.right_button);
        ListView members = (ListView) chat.findViewById(R.id.listViewMember);
        waitFor(() -> rows(members).size() == 1);
        assertTrue(index(members, "王书记") >= 0);
        // DeviceRecorder is installed as a shadow for this test only. Pressing the voice button
        // without its folder must end in the too-short-recording toast.
        pressVoiceWithoutFolder(chat);
        assertEquals("录音时间过短", toast());
        photoFailsToUpload(chat);
        // The room is destroyed so that this persistent room does not stay on the server.
        room.destroy("", null);
    }

    @Test
    public void groupNeedsTwoMembersAndItsOwnerDeletesIt() throws Exception {
        online("zs");
        ActivityQunLiaoChooseUser choose = start(ActivityQunLiaoChooseUser.class);
        ListView lv = (ListView) choose.findViewById(R.id.ListViewRecentContact);
        // With only one contact chosen, the confirm button refuses and shows a toast asking for at
        // least two members.
        waitFor(() -> lv.getAdapter().getCount() == 2);
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        click(choose, R.id.right_button);
        assertEquals("请选择至少两个党员", toast());

        String name = "删组" + System.nanoTime() % 100000;
        // The chat's intent carries the room's local name. The full JID is rebuilt with the
        // conference domain for the lookup further down.
        String jid = create(name, 2, 0, 1).getIntent().getStringExtra("MuserName") + "@conference.127.0.0.1";
        ActivityMyQun list = start(ActivityMyQun.class);
        // The app user created this room, so the long press offers to delete it.
        longPress(list, name, "你要删除 " + name + " 吗？");
        assertEquals(-1, row(list, name));
        try {
            // getRoomInfo throws XMPPException once the room is gone. If it returns, the room
            // still exists and the next line fails the test.
            MultiUserChat.getRoomInfo(peer("dw"), jid);
            assertTrue("room still there", false);
        } catch (XMPPException e) {
        }
    }

    @Test
    public void invitedMemberGetsTheNoticeSeesTheGroupsAndLeavesThem() throws Exception {
        online("dw");
        // ActivityZhiBuRec is started before zs sends anything, so it is already running when the
        // notice and the invitation arrive.
        ActivityZhiBuRec rec = start(ActivityZhiBuRec.class);
        XMPPConnection zs = peer("zs");
        String t = "" + System.nanoTime() % 100000, a = "甲" + t, b = "乙" + t;
        // Both rooms list uids 102 and 101 in their subject. The second room differs from the
        // first only by a trailing b in its name.
        MultiUserChat ra = room(zs, "1-zsdwzs" + t, "102,101", a);
        room(zs, "1-zsdwzs" + t + "b", "102,101", b);
        // Sends the same kind of invitation notice the app sends, using the body keys that the
        // first test checks.
        send(zs, "dw", "time", "1400000000", "content", "张三：邀请你加入" + a, "type", "-3", "myzhibu", "1");
        ra.invite("dw@127.0.0.1", "来吧开个会");
        ListView lv = (ListView) rec.findViewById(R.id.ListViewRecentContact);
        // The recent list must show both the notice text and a group-chat row for the invitation.
        waitFor(() -> rows(lv).toString().contains("张三：邀请你加入" + a) && rows(lv).toString().contains("群聊"));
        assertTrue(MyHandler.pins);

        ActivityMyQun list = start(ActivityMyQun.class);
        assertTrue(row(list, a) >= 0 && row(list, b) >= 0);
        // dw did not create these rooms, so the prompt offers to leave rather than to delete.
        longPress(list, a, "你要退出 " + a + " 吗？");
        // Leaving removes dw's uid 101 from the subject, so 102,101 becomes 102.
        assertEquals("102", MultiUserChat.getRoomInfo(zs, ra.getRoom()).getSubject());
        longPress(list, b, "你要退出 " + b + " 吗？");
        // The list is started again, so the absence check runs against a fresh load.
        list = start(ActivityMyQun.class);
        assertEquals(-1, row(list, a));
        assertEquals(-1, row(list, b));
    }

    @Test
    public void temporaryBranchIsCreatedFromTheTemporaryContacts() throws Exception {
        // Temporary-branch mode is selected through these static flags before any screen starts.
        ActivityZhiBuRec.isLingShi = true;
        ActivityMyQun.isMyZhiBu = false;
        online("zs");
        // Seeds the local recent-contact table with two contacts of message type -10 for member
        // zs. These are the two rows the chooser lists in this mode.
        for (String[] u : new String[][] {{"ls", "103", "李四"}, {"dw", "101", "王书记"}}) {
            MessagePrivateContactproson2 c = new MessagePrivateContactproson2();
            c.setFrom_id(u[0]);
            c.setUid(u[1]);
            c.setNickName(u[2]);
            c.setMember_id("zs");
            c.setMsg_type("-10");
            new MessagePrivateDB(RuntimeEnvironment.getApplication()).updateRecentContact2(c);
        }
        // In this mode the room's local name starts with 2- instead of 1- and carries no trailing
        // number.
        assertEquals("2-zsdwlszs", create("临时支部", 2, 0, 1).getIntent().getStringExtra("MuserName"));
        MultiUserChat muc = new MultiUserChat(XmppTool.con, "2-zsdwlszs@conference.127.0.0.1");
        // The subject now also holds uid 103, the seeded contact's uid.
        assertEquals("102,101,103", MultiUserChat.getRoomInfo(XmppTool.con, muc.getRoom()).getSubject());
        // isQunZhu is cleared first, so the assertion shows that opening the list marks the app
        // user as owner of this group.
        ActivityMyQun.isQunZhu = false;
        assertTrue(row(start(ActivityMyQun.class), "临时支部") >= 0 && ActivityMyQun.isQunZhu);
        // The room name is fixed, so the room is destroyed to let the next run create it again.
        muc.destroy("", null);
    }
}
