package com.zalranex.numjiandang;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.zalranex.numjiandang.act.wodezhibu.ActivityZhiBuRec;
import com.zalranex.numjiandang.activity.ActivityMessageChat;
import com.zalranex.numjiandang.activity.R;
import com.zalranex.numjiandang.db.MessagePrivateDB;
import com.zalranex.numjiandang.entity.MessagePrivateContactproson;
import com.zalranex.numjiandang.units.FileUtil;

import java.io.File;
import java.nio.file.Files;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChatTest extends XmppTest {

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
        PacketCollector inbox = inbox(peer("dw"));
        ActivityMessageChat chat = chat("zs", "dw");
        type(chat, R.id.chat_edt_content, "明天开会");
        click(chat, R.id.chat_btn_send);
        Message m = receive(inbox);
        assertEquals("明天开会 1 102 1", m.getBody("content") + " " + m.getBody("type") + " " + m.getBody("uid") + " "
                + m.getBody("myzhibu"));
        assertEquals("", text(chat, R.id.chat_edt_content));
        assertEquals("明天开会", new MessagePrivateDB(chat).findAllMessagePrivate("dw").get(0).getMsg_content());
    }

    @Test
    public void imageSentIsUploadedAndNamedInTheMessage() throws Exception {
        online("zs");
        PacketCollector inbox = inbox(peer("dw"));
        ActivityMessageChat chat = chat("zs", "dw");
        click(chat, R.id.chat_btn_image);
        click(chat, R.id.chat_btn_zhaoxiang);
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        Message m = receive(inbox);
        assertEquals("3", m.getBody("type"));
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
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(video)));
        Message m = receive(inbox);
        assertEquals("4", m.getBody("type"));
        assertEquals("video", new String(download(m.getBody("content"))));
    }

    @Test
    public void fileAndVoiceReceivedAreDownloadedAndOpened() throws Exception {
        online("zs");
        XMPPConnection dw = peer("dw");
        upload("plan9.txt", "计划");
        upload("hi9.amr", "amr");
        send(dw, "zs", "time", "1400000000", "content", "plan9.txt", "type", "5", "uid", "101", "myzhibu", "1",
                "filename", "计划.txt");
        send(dw, "zs", "time", "1400000001", "content", "hi9.amr", "type", "2", "uid", "101", "myzhibu", "1");
        MessagePrivateDB db = new MessagePrivateDB(RuntimeEnvironment.getApplication());
        waitFor(() -> db.findAllMessagePrivate("dw").size() == 2);
        ActivityMessageChat chat = chat("zs", "dw");
        ListView lv = (ListView) chat.findViewById(R.id.chat_list_msg);
        View file = lv.getAdapter().getView(0, null, lv), voice = lv.getAdapter().getView(1, null, lv);
        assertTrue(texts(file).contains("计划.txt"));
        waitFor(() -> new File(FileUtil.chatFilePath + "plan9.txt").isFile() && new File(FileUtil.chatFilePath + "hi9.amr").isFile());
        assertEquals("计划", new String(Files.readAllBytes(new File(FileUtil.chatFilePath + "plan9.txt").toPath()), "UTF-8"));
        file.findViewById(R.id.rl_content).performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Uri.fromFile(new File(FileUtil.chatFilePath + "plan9.txt")) + " text/plain", open.getData() + " " + open.getType());
        voice.findViewById(R.id.rl_content).performClick();
    }

    @Test
    public void textSentWhileOfflineArrivesAtLoginUnreadInTheRecentList() throws Exception {
        String text = "离线消息" + System.nanoTime();
        send(peer("dw"), "ls", "time", "1400000000", "content", text, "type", "1", "uid", "101", "myzhibu", "1");
        online("ls");
        final ActivityZhiBuRec rec = start(ActivityZhiBuRec.class);
        final ListView lv = (ListView) rec.findViewById(R.id.ListViewRecentContact);
        waitFor(() -> rows(lv).toString().contains(text));
        int i = rows(lv).indexOf(rows(lv).stream().filter(r -> r.contains(text)).findFirst().get());
        View row = lv.getAdapter().getView(i, null, lv);
        assertTrue(texts(row).contains("王书记"));
        assertEquals(View.VISIBLE, row.findViewById(R.id.ImageViewIsRead).getVisibility());
        lv.performItemClick(row, i, i);
        ActivityMessageChat chat = next(rec, ActivityMessageChat.class);
        assertTrue(rows((ListView) chat.findViewById(R.id.chat_list_msg)).toString().contains(text));
    }
}
