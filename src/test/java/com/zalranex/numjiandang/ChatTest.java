package com.zalranex.numjiandang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.zalranex.numjiandang.act.wodezhibu.ActivityZhiBuRec;
import com.zalranex.numjiandang.activity.ActivityMessageChat;
import com.zalranex.numjiandang.activity.R;
import com.zalranex.numjiandang.db.MessagePrivateDB;
import com.zalranex.numjiandang.entity.MessagePrivateContactproson;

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
        Message m = next(inbox);
        assertEquals("明天开会 1 102 1", m.getBody("content") + " " + m.getBody("type") + " " + m.getBody("uid") + " "
                + m.getBody("myzhibu"));
        assertEquals("", text(chat, R.id.chat_edt_content));
        assertEquals("明天开会", new MessagePrivateDB(chat).findAllMessagePrivate("dw").get(0).getMsg_content());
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
