/*
 * Drives the chat screens end to end under Robolectric, against the XMPP and HTTP backend that
 * XmppTest supplies. It covers text, image, video, file and voice messages; the recent and
 * temporary contact lists; friend requests; a second login of the same user; password changes; and
 * how MyHandler files each message kind. Most tests bring one user online, open a second
 * connection as the peer and act on the screen through inherited helpers. They then wait on the
 * peer's inbox, the local MessagePrivateDB store or a freshly built list row, because delivery,
 * downloads and image loads finish on other threads. The static flag ActivityZhiBuRec.isLingShi is
 * shared state: one test sets it and clears it again.
 */
package com.zalranex.numjiandang;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.zalranex.numjiandang.act.lingshizhibu.ActivityLingShiZhiBuContact;
import com.zalranex.numjiandang.act.wodezhibu.ActivityZhiBuRec;
import com.zalranex.numjiandang.activity.ActivityFriendTongyi;
import com.zalranex.numjiandang.activity.ActivityMessageChat;
import com.zalranex.numjiandang.activity.ActivityMyUserChoosePwd;
import com.zalranex.numjiandang.activity.ActivityRecentcontact;
import com.zalranex.numjiandang.activity.R;
import com.zalranex.numjiandang.adapter.ListViewAapaterQunLiaoMember;
import com.zalranex.numjiandang.application.MyApplication;
import com.zalranex.numjiandang.db.MessagePrivateDB;
import com.zalranex.numjiandang.entity.MessagePrivate;
import com.zalranex.numjiandang.entity.MessagePrivateContactproson;
import com.zalranex.numjiandang.entity.MessagePrivateContactproson2;
import com.zalranex.numjiandang.entity.RetUser;
import com.zalranex.numjiandang.model.OFConnectionListener;
import com.zalranex.numjiandang.model.XmppTool;
import com.zalranex.numjiandang.service.MessageListenerService;
import com.zalranex.numjiandang.units.FileUtil;
import com.zalranex.numjiandang.units.MyHandler;
import com.zalranex.numjiandang.units.SharePreferenceUtil;

import java.awt.image.BufferedImage;
import java.io.EOFException;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket.ItemType;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ChatTest extends XmppTest {

    /**
     * Opens a chat screen as user me talking to peer. The screen reads its contact from the
     * "MessagePrivateContactproson" extra, so from_id and member_username both name the peer.
     */
    private static ActivityMessageChat chat(String me, String peer) {
        MessagePrivateContactproson c = new MessagePrivateContactproson();
        c.setFrom_id(peer);
        c.setMember_username(peer);
        c.setMember_id(me);
        return start(ActivityMessageChat.class, new Intent().putExtra("MessagePrivateContactproson", c));
    }

    @Test
    public void textSentFromTheChatArrivesAndIsStored() throws Exception {
        online("zs");
        // The inbox is opened before the chat screen starts, so the message sent at the click
        // cannot pass before anything is collecting for dw.
        PacketCollector inbox = inbox(peer("dw"));
        ActivityMessageChat chat = chat("zs", "dw");
        type(chat, R.id.chat_edt_content, "明天开会");
        click(chat, R.id.chat_btn_send);
        Message m = receive(inbox);
        // The four named message bodies are joined with spaces, so one assertion checks each
        // field: content is the typed text, and type, uid and myzhibu must be 1, 102 and 1.
        assertEquals("明天开会 1 102 1", m.getBody("content") + " " + m.getBody("type") + " " + m.getBody("uid") + " "
                + m.getBody("myzhibu"));
        // Sending also empties the edit box.
        assertEquals("", text(chat, R.id.chat_edt_content));
        // The sent text is stored under the peer's id, and it is dw's first stored message.
        assertEquals("明天开会", new MessagePrivateDB(chat).findAllMessagePrivate("dw").get(0).getMsg_content());
    }

    @Test
    public void imageSentIsUploadedAndNamedInTheMessage() throws Exception {
        online("zs");
        PacketCollector inbox = inbox(peer("dw"));
        ActivityMessageChat chat = chat("zs", "dw");
        click(chat, R.id.chat_btn_image);
        click(chat, R.id.chat_btn_zhaoxiang);
        // The camera result is faked with an 8x8 bitmap in the "data" extra, the extra a camera
        // capture result carries its picture in.
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        Message m = receive(inbox);
        assertEquals("3", m.getBody("type"));
        // The content body carries only a file name. The local copy kept under
        // FileUtil.chatFilePath and the bytes downloaded from the server under that name must be
        // identical.
        assertArrayEquals(Files.readAllBytes(new File(FileUtil.chatFilePath + m.getBody("content")).toPath()),
                download(m.getBody("content")));
    }

    @Test
    public void videoRecordedIsCopiedUploadedAndSent() throws Exception {
        online("zs");
        PacketCollector inbox = inbox(peer("dw"));
        ActivityMessageChat chat = chat("zs", "dw");
        click(chat, R.id.chat_btn_image);
        click(chat, R.id.chat_btn_shexiang);
        File video = File.createTempFile("clip", ".mp4");
        Files.write(video.toPath(), "video".getBytes());
        // The recorder result points at a temp file holding the five bytes "video". Downloading
        // the sent name must give those bytes back, which proves the clip was copied and uploaded,
        // not just named.
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(video)));
        Message m = receive(inbox);
        assertEquals("4", m.getBody("type"));
        assertEquals("video", new String(download(m.getBody("content"))));
    }

    /** A recording that cannot start records nothing; a failed upload closes its dialog. */
    @Test
    @Config(shadows = DeviceRecorder.class)
    public void voiceThatCannotBeRecordedAndAFailedUploadLeaveTheChatUsable() throws Exception {
        ActivityMessageChat chat = chat("zs", "dw");
        pressVoiceWithoutFolder(chat);
        // The toast reads "录音时间过短" when the recording produced nothing.
        assertEquals("录音时间过短", toast());
        photoFailsToUpload(chat);
    }

    /** The recent contacts screen lists the stored chats and keeps them when a message comes. */
    @Test
    public void recentContactsListTheChatsAndStayOnAMessage() throws Exception {
        online("zs");
        MessagePrivateContactproson c = new MessagePrivateContactproson();
        c.setFrom_id("ls");
        c.setMember_id("zs");
        c.setNickName("李四");
        c.setMsg_content("早上好");
        c.setMsg_type("1");
        c.setMsg_time("1400000000");
        c.setMyzhibu(1);
        // The recent contact is written straight into the store before the screen starts, so the
        // list can only show it by loading from the store.
        new MessagePrivateDB(RuntimeEnvironment.getApplication()).updateRecentContact(c);
        ListView lv = (ListView) start(ActivityRecentcontact.class).findViewById(R.id.ListViewRecentContact);
        assertTrue(rows(lv).toString().contains("早上好"));
        // The new message from dw carries a time one second later than the stored row. The list
        // must then show both: the new row is added and the old row stays.
        send(peer("dw"), "zs", "time", "1400000001", "content", "晚上开会", "type", "1", "uid", "101", "myzhibu", "1");
        waitFor(() -> rows(lv).toString().contains("晚上开会"));
        assertTrue(rows(lv).toString().contains("早上好"));
    }

    @Test
    public void fileAndVoiceReceivedAreDownloadedAndOpened() throws Exception {
        online("zs");
        XMPPConnection dw = peer("dw");
        upload("plan9.txt", "计划");
        upload("hi9.amr", "amr");
        send(dw, "zs", "time", "1400000000", "content", "plan9.txt", "type", "5", "uid", "101", "myzhibu", "1",
                "filename", "计划.txt");
        MessagePrivateDB db = new MessagePrivateDB(RuntimeEnvironment.getApplication());
        // Each send waits until the store holds one more message, which fixes the order: the file
        // message is row 0 and the voice message is row 1.
        waitFor(() -> db.findAllMessagePrivate("dw").size() == 1);
        send(dw, "zs", "time", "1400000001", "content", "hi9.amr", "type", "2", "uid", "101", "myzhibu", "1");
        waitFor(() -> db.findAllMessagePrivate("dw").size() == 2);
        ActivityMessageChat chat = chat("zs", "dw");
        ListView lv = (ListView) chat.findViewById(R.id.chat_list_msg);
        // Building the rows with no view to reuse is what starts the two downloads awaited below.
        View file = lv.getAdapter().getView(0, null, lv), voice = lv.getAdapter().getView(1, null, lv);
        // The file row shows the filename body, not the stored name plan9.txt.
        assertTrue(texts(file).contains("计划.txt"));
        waitFor(() -> new File(FileUtil.chatFilePath + "plan9.txt").isFile() && new File(FileUtil.chatFilePath + "hi9.amr").isFile());
        assertEquals("计划", new String(Files.readAllBytes(new File(FileUtil.chatFilePath + "plan9.txt").toPath()), "UTF-8"));
        file.findViewById(R.id.rl_content).performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Tapping the file row starts a view intent for the local file. Its MIME type is
        // text/plain, which matches the .txt name.
        assertEquals(Uri.fromFile(new File(FileUtil.chatFilePath + "plan9.txt")) + " text/plain", open.getData() + " " + open.getType());
        // Tapping the voice row has no assertion, so the test only requires that it does not
        // throw.
        voice.findViewById(R.id.rl_content).performClick();
    }

    @Test
    public void textSentWhileOfflineArrivesAtLoginUnreadInTheRecentList() throws Exception {
        // The nano time makes the text unique, so a row left over from an earlier run cannot
        // satisfy the wait.
        String text = "离线消息" + System.nanoTime();
        // The message is sent to ls before ls comes online, so it can only show up when ls logs
        // in.
        send(peer("dw"), "ls", "time", "1400000000", "content", text, "type", "1", "uid", "101", "myzhibu", "1");
        online("ls");
        ActivityZhiBuRec rec = start(ActivityZhiBuRec.class);
        ListView lv = (ListView) rec.findViewById(R.id.ListViewRecentContact);
        waitFor(() -> rows(lv).toString().contains(text));
        int i = index(lv, text);
        View row = lv.getAdapter().getView(i, null, lv);
        // The row names the sender as "王书记", not by the id dw.
        assertTrue(texts(row).contains("王书记"));
        // The unread marker is shown on a message that has not been opened yet.
        assertEquals(View.VISIBLE, row.findViewById(R.id.ImageViewIsRead).getVisibility());
        lv.performItemClick(row, i, i);
        ActivityMessageChat chat = next(rec, ActivityMessageChat.class);
        assertTrue(rows((ListView) chat.findViewById(R.id.chat_list_msg)).toString().contains(text));
    }

    @Test
    public void temporaryChatsStayInTheTemporaryList() throws Exception {
        // With isLingShi set, ActivityZhiBuRec lists the temporary chats; it is cleared again
        // before the last check.
        ActivityZhiBuRec.isLingShi = true;
        online("zs");
        XMPPConnection ls = peer("ls");
        PacketCollector inbox = inbox(ls);
        MessagePrivateContactproson2 c = new MessagePrivateContactproson2();
        c.setFrom_id("ls");
        c.setNickName("李四");
        c.setMember_id("zs");
        // A contact row of type -10 is enough to make ls appear in the temporary contact list.
        c.setMsg_type("-10");
        new MessagePrivateDB(RuntimeEnvironment.getApplication()).updateRecentContact2(c);
        ActivityLingShiZhiBuContact contacts = start(ActivityLingShiZhiBuContact.class);
        ListView lv = (ListView) contacts.findViewById(R.id.ListViewRecentContact);
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        ActivityMessageChat chat = next(contacts, ActivityMessageChat.class);
        type(chat, R.id.chat_edt_content, "临时会议");
        click(chat, R.id.chat_btn_send);
        // A message sent from a chat opened through the temporary list carries myzhibu 2, while
        // the chat tests above send 1.
        assertEquals("2", receive(inbox).getBody("myzhibu"));
        send(ls, "zs", "time", "1400000000", "content", "收到临时", "type", "1", "uid", "103", "myzhibu", "2");
        ListView msgs = (ListView) chat.findViewById(R.id.chat_list_msg);
        waitFor(() -> rows(msgs).toString().contains("收到临时"));
        // The reply, with myzhibu 2, shows in ActivityZhiBuRec while the flag is set, and is
        // missing (index -1) once the flag is cleared.
        assertTrue(index((ListView) start(ActivityZhiBuRec.class).findViewById(R.id.ListViewRecentContact), "收到临时") >= 0);
        ActivityZhiBuRec.isLingShi = false;
        assertEquals(-1, index((ListView) start(ActivityZhiBuRec.class).findViewById(R.id.ListViewRecentContact), "收到临时"));
    }

    @Test
    public void friendRequestIsAgreedAndBothSeeEachOther() throws Exception {
        XMPPConnection ls = peer("ls");
        Roster roster = ls.getRoster();
        // With accept_all, the ls connection answers dw's subscription request itself. The
        // existing entry is removed first, so a friendship left by an earlier run cannot make the
        // roster check pass early.
        roster.setSubscriptionMode(Roster.SubscriptionMode.accept_all);
        if (roster.getEntry("dw@127.0.0.1") != null) {
            roster.removeEntry(roster.getEntry("dw@127.0.0.1"));
        }
        online("dw");
        MyHandler h = MessageListenerService.handler;
        // The service handler gets a what 0, arg1 1 message for an address that is on no roster,
        // before the list screen starts. The test goes on to expect that only the real request
        // from ls ends up listed.
        h.handleMessage(h.obtainMessage(0, 1, 0, "nobody@127.0.0.1/x"));
        ActivityZhiBuRec rec = start(ActivityZhiBuRec.class);
        Presence ask = new Presence(Presence.Type.subscribe);
        ask.setTo("dw@127.0.0.1");
        ls.sendPacket(ask);
        ListView lv = (ListView) rec.findViewById(R.id.ListViewRecentContact);
        // The request from ls reaches dw and shows in the list as "李四申请加我为好友!"; the row to tap is
        // then found by its "验证信息" label.
        waitFor(() -> rows(lv).toString().contains("李四申请加我为好友!"));
        int i = index(lv, "验证信息");
        lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
        ActivityFriendTongyi agree = next(rec, ActivityFriendTongyi.class);
        ListView asks = (ListView) agree.findViewById(R.id.ListViewFriendTongYi);
        // The agree screen must hold exactly one pending request, so the address fed to the
        // handler above added none.
        assertEquals(1, asks.getAdapter().getCount());
        View row = asks.getAdapter().getView(0, null, asks);
        assertTrue(texts(row).contains("李四加你为好友"));
        row.findViewById(R.id.ButtonFriendTongYi).performClick();
        // Agreeing must give ls a roster entry for dw with subscription both. The last line checks
        // the same from dw's own connection.
        waitFor(() -> roster.getEntry("dw@127.0.0.1") != null && roster.getEntry("dw@127.0.0.1").getType() == ItemType.both);
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        waitFor(() -> !app.getListContent().isEmpty());
        // The application's contact list also gains ls, with the nickname 李四.
        assertEquals("ls 李四", app.getListContent().get(0).getFrom_id() + " " + app.getListContent().get(0).getNickName());
        assertEquals(ItemType.both, XmppTool.con.getRoster().getEntry("ls@127.0.0.1").getType());
    }

    @Test
    public void secondLoginOfTheSameUserGivesTheConflictNotice() throws Exception {
        online("zs");
        // A second connection for zs makes the server drop the first one. The app must then show
        // the "有人用你的账号登录，你已被下线。请重新登录并确认账号安全性！" toast.
        peer("zs", "numjiandang");
        waitFor(() -> "有人用你的账号登录，你已被下线。请重新登录并确认账号安全性！".equals(toast()));
        // A close on error fed straight to a listener built on the service handler leaves
        // XmppTool.con null.
        new OFConnectionListener(MessageListenerService.handler).connectionClosedOnError(new EOFException());
        assertNull(XmppTool.con);
    }

    @Test
    public void handlerDropsMalformedMessagesAndFilesEachKind() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // MyHandler is built directly and fed messages by hand, so no connection is needed. Only
        // the user name zs is stored first.
        new SharePreferenceUtil(app).setUserName("zs");
        MyHandler h = new MyHandler(app, app.getPackageName());
        // Each row lists extra body pairs on top of content f.txt, time and uid. Row 1 has type
        // "x"; row 2 has no myzhibu; row 3 is a type -3 message with myzhibu 2; row 4 is a file
        // with a filename.
        String[][] bodies = {{"type", "x", "myzhibu", "1"}, {"type", "1"}, {"type", "-3", "myzhibu", "2"},
                {"type", "5", "myzhibu", "1", "filename", "计划.txt"}};
        for (String[] b : bodies) {
            Message m = new Message("zs@127.0.0.1", Message.Type.chat);
            m.setFrom("dw@127.0.0.1/peer");
            m.addBody("content", "f.txt");
            m.addBody("time", "1400000000");
            m.addBody("uid", "101");
            for (int k = 0; k < b.length; k += 2) {
                m.addBody(b[k], b[k + 1]);
            }
            // A what of 1 carries a chat message to the handler.
            h.handleMessage(h.obtainMessage(1, m));
        }
        Message ls = new Message("zs@127.0.0.1", Message.Type.chat);
        ls.setFrom("ls@127.0.0.1/peer");
        for (String[] b : new String[][] {{"type", "1"}, {"myzhibu", "1"}, {"content", "李四的话"}, {"time", "1400000001"}, {"uid", "103"}}) {
            ls.addBody(b[0], b[1]);
        }
        h.handleMessage(h.obtainMessage(1, ls));
        MessagePrivateDB db = new MessagePrivateDB(app);
        // dw ends with exactly one stored private message. The final assertions show it is the
        // type 5 file: type "x" and the missing myzhibu are dropped, and type -3 goes to the
        // recent list for 2, not to the message store.
        waitFor(() -> db.findAllMessagePrivate("ls").size() == 1 && db.findAllMessagePrivate("dw").size() == 1);
        // The stored file row keeps its filename body in msg_request.
        assertEquals("5 计划.txt", db.findAllMessagePrivate("dw").get(0).getMsg_type() + " "
                + db.findAllMessagePrivate("dw").get(0).getMsg_request());
        // The recent list for 1 shows a file as "[文件]" instead of its name. The rows are sorted
        // because their order is not fixed.
        assertEquals("[李四 李四的话, 王书记 [文件]]", db.findAllMessageRcentcotact(1).stream().map(r -> r.getNickName() + " " + r.getMsg_content()).sorted().toList().toString());
        // The type -3 row is listed for 2 under the name "我的临时支部" and keeps its raw content and
        // type.
        assertEquals("[我的临时支部 f.txt -3]", db.findAllMessageRcentcotact(2).stream().map(r -> r.getNickName() + " " + r.getMsg_content() + " " + r.getMsg_type()).toList().toString());
    }

    @Test
    public void passwordChangedInTheAppHoldsForChat() throws Exception {
        online("ww");
        ActivityMyUserChoosePwd pwd = start(ActivityMyUserChoosePwd.class);
        type(pwd, R.id.userinfoedit_old_passwrod, "123456");
        type(pwd, R.id.userinfoedit_new_passwrod, "654321");
        click(pwd, R.id.userinfoedit_btn_save);
        try {
            waitFor(() -> pwd.isFinishing());
            // Saving the new password leaves XmppTool.con null.
            assertNull(XmppTool.con);
            online("ww", "654321");
            assertTrue(XmppTool.con.isAuthenticated());
            try {
                // Logging in as ww through peer must now fail; reaching the next line fails the
                // test, and the empty catch is the passing path.
                peer("ww");
                assertTrue("old password accepted", false);
            } catch (XMPPException e) {
            }
        } finally {
            // The stored user record gets its old password back even when an assertion fails, so
            // later logins as ww with 123456 still work.
            stored("users", "username", "ww").put("password", "123456");
        }
    }

    @Test
    public void chatRowsShowTheirContentWhenReusedAndMissingFilesAreFetchedLater() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        new SharePreferenceUtil(app).setUserName("zs");
        // Each row gives the type, the isSend value and the content. Rows are a video, a text and
        // a voice message whose file the server does not have.
        String[][] saved = {{"4", "1", "clip9.mp4"}, {"1", "1", "看视频"}, {"2", "2", "gone9.amr"}};
        for (String[] r : saved) {
            MessagePrivate m = new MessagePrivate();
            m.setFrom_id("dw");
            m.setMember_id("zs");
            m.setMsg_type(r[0]);
            m.setIsSend(Integer.parseInt(r[1]));
            m.setMsg_content(r[2]);
            new MessagePrivateDB(app).save(m);
        }
        ActivityMessageChat chat = chat("zs", "dw");
        ListView lv = (ListView) chat.findViewById(R.id.chat_list_msg);
        View row = lv.getAdapter().getView(0, null, lv);
        waitFor(() -> !alive("HttpDownLoader"));
        File clip = new File(FileUtil.chatFilePath + "clip9.mp4");
        // The first download of clip9.mp4 finds nothing on the server and must leave no file
        // behind.
        assertTrue("error page saved", !clip.exists());
        upload("clip9.mp4", "video");
        // Building the row again after the upload starts a new download, which must now write the
        // five bytes "video".
        lv.getAdapter().getView(0, null, lv);
        waitFor(() -> clip.isFile() && !alive("HttpDownLoader"));
        assertEquals("video", new String(Files.readAllBytes(clip.toPath())));
        // The view built for the video row is reused for the text row; it must show its content
        // box and the text "看视频" again.
        lv.getAdapter().getView(1, row, lv);
        assertEquals(View.VISIBLE, row.findViewById(R.id.rl_content).getVisibility());
        assertTrue(texts(row).contains("看视频"));
        // A voice row whose file cannot be fetched shows no text in tv_chatcontent.
        assertEquals("", texts(lv.getAdapter().getView(2, null, lv).findViewById(R.id.tv_chatcontent)).trim());
    }

    @Test
    public void avatarsLoadedLateStayOutOfRowsReusedMeanwhile() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        new SharePreferenceUtil(app).setUserName("zs");
        // The avatar file is written under the backend's data folder, so
        // "Uploads/Download/ava9.png" can be fetched; 乙 and the second RetUser have no avatar.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", new File(data, "ava9.png"));
        for (String[] c : new String[][] {{"甲", "Uploads/Download/ava9.png"}, {"乙", ""}}) {
            MessagePrivateContactproson r = new MessagePrivateContactproson();
            r.setFrom_id(c[0]);
            r.setNickName(c[0] + "同志");
            r.setMember_id("zs");
            r.setMsg_type("1");
            r.setAva(c[1]);
            new MessagePrivateDB(app).updateRecentContact(r);
        }
        ListView lv = (ListView) start(ActivityZhiBuRec.class).findViewById(R.id.ListViewRecentContact);
        RetUser with = new RetUser(), without = new RetUser();
        with.setAva("Uploads/Download/ava9.png");
        without.setAva("");
        // The same check runs for the recent contact list and for the group member adapter.
        BaseAdapter[] adapters = {(BaseAdapter) lv.getAdapter(), new ListViewAapaterQunLiaoMember(app, Arrays.asList(with, without))};
        int[][] rows = {{index(lv, "甲同志"), index(lv, "乙同志")}, {0, 1}};
        for (int i = 0; i < adapters.length; i++) {
            View row = adapters[i].getView(rows[i][0], null, lv);
            // A view is built for the row with an avatar and at once reused for the row without
            // one. The image loader thread may finish after the reuse, and it must not put the
            // first avatar into the reused view.
            adapters[i].getView(rows[i][1], row, lv);
            Drawable shown = ((ImageView) row.findViewById(R.id.ImageViewHeader)).getDrawable();
            waitFor(() -> !alive("ThreadImg"));
            assertSame(shown, ((ImageView) row.findViewById(R.id.ImageViewHeader)).getDrawable());
        }
    }

    @Test
    public void listenerServiceStartedAgainHandlesEachMessageOnce() throws Exception {
        online("dw");
        // Starting the service again must not add a second message listener. Otherwise each
        // invitation would be broadcast twice.
        Robolectric.buildService(MessageListenerService.class, new Intent()).create().startCommand(0, 2);
        waitFor(() -> !alive("ThreadAddListener"));
        XMPPConnection zs = peer("zs");
        for (String t : new String[] {"一", "二"}) {
            send(zs, "dw", "time", "1400000000", "content", "邀请" + t, "type", "-3", "myzhibu", "1");
        }
        waitFor(() -> broadcasts("邀请二") > 0);
        // Waiting for the second invitation first means the first one has had time to be broadcast
        // more than once if it were going to be.
        assertEquals(1, broadcasts("邀请一"));
    }

    /** How many of the app's message broadcasts carried the content. */
    private static long broadcasts(String content) {
        // Counts every broadcast since the test began whose "messages" extra is a contact row with
        // that content.
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().filter(i -> i.hasExtra("messages")
                && content.equals(((MessagePrivateContactproson) i.getSerializableExtra("messages")).getMsg_content())).count();
    }
}
