/*
 * Checks MessagePrivateDB on Robolectric's SQLite, with the current user set to me in shared
 * preferences. Recent contacts are saved once per sender and then updated. They are listed by
 * their myzhibu value with the later-saved first, flagged unread or read, and deleted by row.
 * Private messages are marked read one at a time. DatabaseHelper must open at version 2.
 */
package com.zalranex.numjiandang.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zalranex.numjiandang.entity.MessagePrivate;
import com.zalranex.numjiandang.entity.MessagePrivateContactproson;
import com.zalranex.numjiandang.units.SharePreferenceUtil;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MessagePrivateDBTest {

    private MessagePrivateDB db;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        // The user name is stored before the database object is created; the contacts below use
        // member id me to match it.
        new SharePreferenceUtil(context).setUserName("me");
        db = new MessagePrivateDB(context);
    }

    /**
     * Builds a contact from a sender to me with message type 0. myzhibu keeps its default, which
     * the queries for 1 must find.
     */
    private static MessagePrivateContactproson contact(String from, String content) {
        MessagePrivateContactproson c = new MessagePrivateContactproson();
        c.setFrom_id(from);
        c.setMember_id("me");
        c.setMsg_type("0");
        c.setMsg_content(content);
        return c;
    }

    @Test
    public void updateRecentContactSavesOnceThenUpdatesByWhere() {
        db.updateRecentContact(contact("a", "hello"));
        // The second call for the same sender replaces the content instead of adding a row.
        db.updateRecentContact(contact("a", "again"));

        List<MessagePrivateContactproson> list = db.findAllMessageRcentcotact(1);
        assertEquals(1, list.size());
        assertEquals("again", list.get(0).getMsg_content());
    }

    @Test
    public void findAllByWhereFiltersAndKeepsInsertionOrder() {
        db.updateRecentContact(contact("a", "1"));
        db.updateRecentContact(contact("b", "2"));
        MessagePrivateContactproson other = contact("c", "3");
        // A contact with myzhibu 2 is saved but must be left out of the query for 1.
        other.setMyzhibu(2);
        db.updateRecentContact(other);

        List<MessagePrivateContactproson> list = db.findAllMessageRcentcotact(1);
        assertEquals(2, list.size());
        // The later-saved sender, b, comes first.
        assertEquals("b", list.get(0).getFrom_id());
        assertEquals("a", list.get(1).getFrom_id());
    }

    @Test
    public void readFlagIsQueriedAsZeroOrOne() {
        db.updateRecentContact(contact("a", "hi"));
        assertTrue(db.isNewMessage());

        // updateRecentContactOne marks the contact read, so no unread contact remains.
        db.updateRecentContactOne(contact("a", "hi"));
        assertFalse(db.isNewMessage());
    }

    @Test
    public void delRemovesTheRowById() {
        db.updateRecentContact(contact("a", "1"));
        db.updateRecentContact(contact("b", "2"));

        // Row 0 is b, the later-saved contact, so only a remains.
        db.del(db.findAllMessageRcentcotact(1).get(0));

        List<MessagePrivateContactproson> list = db.findAllMessageRcentcotact(1);
        assertEquals(1, list.size());
        assertEquals("a", list.get(0).getFrom_id());
    }

    @Test
    public void markingOneMessageReadKeepsTheOthers() {
        for (String content : new String[] {"1", "2"}) {
            MessagePrivate m = new MessagePrivate();
            m.setFrom_id("a");
            m.setMember_id("me");
            m.setMsg_type("1");
            m.setMsg_content(content);
            db.save(m);
        }
        // Index 1 is the second message. Marking it read must keep both rows in their order.
        db.updateRead(db.findAllMessagePrivate("a").get(1));
        assertEquals("[1, 2]", db.findAllMessagePrivate("a").stream().map(MessagePrivate::getMsg_content).toList().toString());
    }

    @Test
    public void databaseOpensAtAHigherVersion() {
        // Opening with version 2 must succeed and leave the database reporting 2.
        DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication(), 2);
        assertEquals(2, helper.getWritableDatabase().getVersion());
        helper.close();
    }
}
