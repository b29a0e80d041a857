/*
 * Drives the app's branch, contact-directory, user-search, temporary-branch and party-application
 * screens under Robolectric against the local backend that AppTest starts, with HTTP answers
 * pumped onto the main looper by waitFor. Each test logs in or opens a screen logged out, reaches
 * area homes through home-screen tiles, and reaches tab screens by starting the intent each
 * TabHost tab holds. Assertions read row texts from list adapters or check what backend.db stored.
 * The backend and its db are static and shared by every test, so any test that adds or removes
 * rows puts them back in a finally block. Failures are simulated with down(true); AppTest's @After
 * switches the backend back up.
 */
package com.zalranex.numjiandang;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalranex.numjiandang.act.Rudang.ActivityRuDangChaKan;
import com.zalranex.numjiandang.act.Rudang.ActivityRuDangChooseZhiBu;
import com.zalranex.numjiandang.act.contact.ActivityContactContact;
import com.zalranex.numjiandang.act.contact.ActivityContactHome;
import com.zalranex.numjiandang.act.contact.ActivityContactMingzhupingce;
import com.zalranex.numjiandang.act.contact.ActivityContentMingzhu;
import com.zalranex.numjiandang.act.lingshizhibu.ActivityLingShiZhiBuContact;
import com.zalranex.numjiandang.act.lingshizhibu.ActivityLingShiZhiBuHome;
import com.zalranex.numjiandang.act.share.ActivityPublishShareFires;
import com.zalranex.numjiandang.act.share.ActivityShareFilesChaKan;
import com.zalranex.numjiandang.act.wodezhibu.ActivityZhiBuContact;
import com.zalranex.numjiandang.act.wodezhibu.ActivityZhiBuHome;
import com.zalranex.numjiandang.act.wodezhibu.ActivityZhiBuMingzhupingce;
import com.zalranex.numjiandang.act.wodezhibu.ActivityZhiBuRec;
import com.zalranex.numjiandang.activity.ActivityHome;
import com.zalranex.numjiandang.activity.ActivityListContentBase;
import com.zalranex.numjiandang.activity.ActivityMessageChat;
import com.zalranex.numjiandang.activity.ActivityPublishRuDang;
import com.zalranex.numjiandang.activity.ActivitySearchUser;
import com.zalranex.numjiandang.activity.R;
import com.zalranex.numjiandang.db.MessagePrivateDB;
import com.zalranex.numjiandang.entity.MessagePrivateContactproson;
import com.zalranex.numjiandang.entity.MessagePrivateContactproson2;
import com.zalranex.numjiandang.httpclient.MyHttpClient;
import com.zalranex.numjiandang.view.XListView;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** 我的支部, 党务通讯, 找一找, 临时支部 and 入党 against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BranchTest extends AppTest {

    @Test
    public void branchMembersAreGroupedAndOpenAChat() throws Exception {
        // User dw opens the branch home from tile LinearLayout2; tab 1 holds the member list.
        ActivityZhiBuContact c = tab(area(login("dw", "123456"), R.id.LinearLayout2, ActivityZhiBuHome.class), 1,
                ActivityZhiBuContact.class);
        ExpandableListView lv = (ExpandableListView) c.findViewById(R.id.ListViewRecentContact);
        // Members arrive over HTTP, so the test waits for two groups before it reads any views.
        waitFor(() -> lv.getExpandableListAdapter().getGroupCount() == 2);
        ExpandableListAdapter a = lv.getExpandableListAdapter();
        assertTrue(texts(a.getGroupView(1, false, null, lv)).contains("第二支部"));
        // getFlatListPosition only counts a child row once its group is expanded, so group 0 must
        // be expanded before the click below.
        lv.expandGroup(0);
        View zs = a.getChildView(0, 1, false, null, lv);
        assertTrue(texts(zs).contains("张三"));
        // getPackedPositionForChild(0, 1) packs group 0, child 1 into one long, and
        // getFlatListPosition turns that into the ListView position that performItemClick needs.
        lv.performItemClick(zs, lv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1)), 0);
        assertEquals("zs", chatWith(c).getFrom_id());
    }

    @Test
    public void branchSurveyListOpensItsDetail() throws Exception {
        ActivityZhiBuMingzhupingce m = tab(area(login("dw", "123456"), R.id.LinearLayout2, ActivityZhiBuHome.class), 2,
                ActivityZhiBuMingzhupingce.class);
        // rows() skips header views, but performItemClick counts them, so the first data row is
        // clicked at position 1 when the list has one header.
        ListView lv = (ListView) m.findViewById(R.id.XListViewDangxun);
        waitFor(() -> rows(lv).size() > 0);
        assertTrue(rows(lv).get(0).contains("五月党建工作安排"));
        lv.performItemClick(null, 1, 0);
        ActivityListContentBase d = next(m, ActivityListContentBase.class);
        // The detail screen fills its title asynchronously, so the test polls until it equals the
        // clicked row's title.
        waitFor(() -> text(d, R.id.itemtab_txt_tit).equals("五月党建工作安排"));
    }

    @Test
    public void shareAddedWithAFileShowsAndDownloads() throws Exception {
        // Reports external storage as mounted before the publish and download steps run.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActivityZhiBuRec rec = tab(area(login("dw", "123456"), R.id.LinearLayout2, ActivityZhiBuHome.class), 0,
                ActivityZhiBuRec.class);
        ActivityShareFilesChaKan shares = shares(rec);
        // For dw the publish button is shown, unlike for zs in
        // onlyBranchLeadersPublishSharesAndSeeApplications.
        assertTrue(shares.findViewById(R.id.right_button).isShown());
        click(shares, R.id.right_button);
        ActivityPublishShareFires pub = next(shares, ActivityPublishShareFires.class);
        type(pub, R.id.EditViewPublishTitle, "党课课件");
        type(pub, R.id.EditViewPublishContent, "第一课的课件");
        // The temporary file's known content is compared with the downloaded bytes at the end of
        // the test.
        File file = new File(Files.createTempDirectory("sd").toFile(), "kejian.txt");
        Files.write(file.toPath(), "第一课".getBytes(UTF_8));
        // A bare ACTION_UP is sent to the path field; the test then expects the latest dialog to
        // hold the directory list.
        pub.findViewById(R.id.EditViewPublishFilePath).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        ListView dir = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.ListViewDiertory);
        // Points the picker at the temporary directory; notifyDataSetChanged makes the adapter
        // rebuild its rows, and that directory's only entry becomes row 0.
        pub.refreshFileList(file.getParent());
        ((BaseAdapter) dir.getAdapter()).notifyDataSetChanged();
        // Picking row 0 must copy the file's full path into the path field.
        dir.performItemClick(null, 0, 0);
        assertEquals(file.getPath(), text(pub, R.id.EditViewPublishFilePath));
        click(pub, R.id.right_button);
        // The publish screen finishing marks the upload as done.
        waitFor(pub::isFinishing);

        // A fresh share screen fetches the list again, so it shows the new share next to the one
        // the backend already held.
        ActivityShareFilesChaKan again = shares(rec);
        ListView lv = (ListView) again.findViewById(R.id.XListViewDangxun);
        waitFor(() -> rows(lv).toString().contains("党课课件"));
        assertTrue(rows(lv).toString().contains("支部学习资料"));
        // Position 1 is the first data row, which the filename check shows is the share just
        // published.
        lv.performItemClick(null, 1, 0);
        ActivityListContentBase d = next(again, ActivityListContentBase.class);
        waitFor(() -> text(d, R.id.itemtab_txt_filename).equals("点击下载：kejian.txt"));
        // Urlfuzjin is private, so reflection reads it; MyHttpClient.url turns it into a full URL,
        // which is then fetched straight from the backend.
        Field link = ActivityListContentBase.class.getDeclaredField("Urlfuzjin");
        link.setAccessible(true);
        URL url = new URL(MyHttpClient.url((String) link.get(d)));
        assertEquals("第一课", new String(url.openStream().readAllBytes(), UTF_8));
    }

    /**
     * zs is not a branch leader: the application button and the share publish button must both be
     * hidden; assertNotEquals accepts INVISIBLE as well as GONE.
     */
    @Test
    public void onlyBranchLeadersPublishSharesAndSeeApplications() throws Exception {
        ActivityHome home = login("zs", "123456");
        assertNotEquals(View.VISIBLE, home.findViewById(R.id.ButtonShenQingRuDang).getVisibility());
        ActivityShareFilesChaKan shares = shares(tab(area(home, R.id.LinearLayout2, ActivityZhiBuHome.class), 0,
                ActivityZhiBuRec.class));
        assertNotEquals(View.VISIBLE, shares.findViewById(R.id.right_button).getVisibility());
    }

    @Test
    public void phoneDirectorySearchesByNameAndDials() throws Exception {
        // Tile LinearLayout4 opens the contact home, whose tab 0 is the phone directory.
        ActivityContactContact c = tab(area(login("dw", "123456"), R.id.LinearLayout4, ActivityContactHome.class), 0,
                ActivityContactContact.class);
        ListView lv = (ListView) c.findViewById(R.id.XListView);
        // The backend starts with three contacts; searching by name must narrow the list to one.
        waitFor(() -> rows(lv).size() == 3);
        type(c, R.id.EditTextSearchUserName, "王书记");
        click(c, R.id.ButtonSerachUserName);
        waitFor(() -> rows(lv).size() == 1);
        // Adapter position 1 is the first data row after the header; its ButtonSearch dials the
        // contact's number.
        lv.getAdapter().getView(1, null, lv).findViewById(R.id.ButtonSearch).performClick();
        Intent call = shadowOf(c).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800000001", call.getDataString());
        // A contact with no tel key, so its dial button must show the toast instead of placing a
        // call.
        JSONObject none = new JSONObject().fluentPut("work_unit", "县档案馆").fluentPut("title", "无号码");
        backend.db.getJSONArray("contacts").add(none);
        try {
            type(c, R.id.EditTextSearchUserName, "无号码");
            click(c, R.id.ButtonSerachUserName);
            waitFor(() -> rows(lv).toString().contains("无号码"));
            lv.getAdapter().getView(1, null, lv).findViewById(R.id.ButtonSearch).performClick();
            assertEquals("该用户没有电话号码，请联系后台", toast());
        } finally {
            // Removing the added contact keeps the shared contacts table as the other tests expect
            // it.
            backend.db.getJSONArray("contacts").remove(none);
        }
    }

    /** A refresh that finds nothing left empties the phone directory and the survey list. */
    @Test
    public void emptyRefreshEmptiesTheLists() throws Exception {
        // A single login serves both screens; AppTest's two-argument tab starts each contact home
        // itself.
        login("dw", "123456");
        XListView[] lists = {(XListView) tab(ActivityContactHome.class, ActivityContactContact.class).findViewById(R.id.XListView),
                (XListView) tab(ActivityContactHome.class, ActivityContactMingzhupingce.class).findViewById(R.id.XListViewDangxun)};
        for (XListView lv : lists) {
            waitFor(() -> rows(lv).size() > 0);
        }
        JSONArray contacts = backend.db.getJSONArray("contacts"), articles = backend.db.getJSONArray("articles");
        // The contacts are copied into a new list because clear() empties the original, and toList
        // snapshots the mzcp surveys before removeAll.
        List<Object> people = new ArrayList<Object>(contacts), surveys = articles.stream()
                .filter(a -> "mzcp".equals(((JSONObject) a).getString("category"))).toList();
        contacts.clear();
        articles.removeAll(surveys);
        try {
            for (XListView lv : lists) {
                // pullsEmpty expects the "没有更多" toast and no rows left after the pull.
                pullsEmpty(lv);
            }
        } finally {
            // Restoring both tables keeps later tests working with the original data.
            contacts.addAll(people);
            articles.addAll(surveys);
        }
    }

    @Test
    public void surveyRefusesAnUnansweredQuestionThenSendsTheAnswers() throws Exception {
        ActivityContactMingzhupingce m = tab(area(login("dw", "123456"), R.id.LinearLayout4, ActivityContactHome.class),
                1, ActivityContactMingzhupingce.class);
        // survey() opens the first survey and waits for its two questions.
        ActivityContentMingzhu s = survey(m);
        ListView q = (ListView) s.findViewById(R.id.ListVieMingZhuCePing);
        // Row 1 is the second question; rows() has no header here to offset.
        assertTrue(rows(q).get(1).contains("联系服务群众情况"));
        View row = q.getAdapter().getView(0, null, q);
        ((RadioGroup) row.findViewById(R.id.RadioGroup)).check(R.id.RadioButtonA);
        // The row built for question 1 is reused as the convertView for question 2; it must come
        // back unchecked, so a choice cannot leak through view recycling.
        RadioGroup reused = (RadioGroup) q.getAdapter().getView(1, row, q).findViewById(R.id.RadioGroup);
        assertEquals(-1, reused.getCheckedRadioButtonId());
        click(s, R.id.right_button);
        // Submitting with question 2 unanswered must be refused with a toast naming that question.
        assertEquals("您的第2道题还没有选择，现在没有提交", toast());
        reused.check(R.id.RadioButtonB);
        // Rebinding the same view to position 0 shows A again, so answers are kept per position
        // rather than inside the row views.
        assertEquals(R.id.RadioButtonA, ((RadioGroup) q.getAdapter().getView(0, row, q).findViewById(R.id.RadioGroup)).getCheckedRadioButtonId());
        click(s, R.id.right_button);
        waitFor(() -> "数据已提交，谢谢参与！".equals(toast()));
        // The two answers sent are the last two entries in the answers table, each read as
        // document_id followed by the anawer field.
        JSONArray saved = backend.db.getJSONArray("answers");
        List<String> got = new ArrayList<String>();
        for (int i = saved.size() - 2; i < saved.size(); i++) {
            got.add(saved.getJSONObject(i).getString("document_id") + saved.getJSONObject(i).getString("anawer"));
        }
        assertEquals("[31aa, 32bb]", got.toString());
    }

    @Test
    public void searchFindsUsersByNameAndOpensAChat() throws Exception {
        ActivitySearchUser s = area(login("dw", "123456"), R.id.LinearLayout5, ActivitySearchUser.class);
        // A one-character partial name must still find exactly one user.
        ListView lv = search(s, "张");
        assertEquals(1, rows(lv).size());
        assertTrue(rows(lv).get(0).contains("张三"));
        lv.getAdapter().getView(1, null, lv).findViewById(R.id.ButtonSearch).performClick();
        // The row's button opens a chat whose contact carries from_id zs.
        assertEquals("zs", chatWith(s).getFrom_id());
    }

    @Test
    public void temporaryBranchAddsAMemberFoundBySearch() throws Exception {
        // Tile LinearLayout7 opens the temporary branch home; tab 1 is its member list, and its
        // right button opens user search.
        ActivityLingShiZhiBuHome home = area(login("dw", "123456"), R.id.LinearLayout7, ActivityLingShiZhiBuHome.class);
        ActivityLingShiZhiBuContact c = tab(home, 1, ActivityLingShiZhiBuContact.class);
        click(c, R.id.right_button);
        ActivitySearchUser s = next(c, ActivitySearchUser.class);
        ListView lv = search(s, "李四");
        View row = lv.getAdapter().getView(1, null, lv);
        // In this flow the search row's button is labelled as adding to the contacts.
        assertTrue(texts(row).contains("加入通讯录"));
        row.findViewById(R.id.ButtonSearch).performClick();
        assertEquals("ls", chatWith(s).getFrom_id());
        // A second, freshly started tab screen reads the stored members, which must now be exactly
        // the one added.
        ListView members = (ListView) tab(home, 1, ActivityLingShiZhiBuContact.class).findViewById(R.id.ListViewRecentContact);
        assertEquals(1, rows(members).size());
        assertTrue(rows(members).get(0).contains("李四"));
    }

    @Test
    public void applicationSentLoggedOutIsSeenByTheSecretary() throws Exception {
        // The home screen is started without logging in, so the application is sent while logged
        // out.
        ActivityHome out = start(ActivityHome.class);
        click(out, R.id.ButtonShenQingRuDang);
        ActivityPublishRuDang p = next(out, ActivityPublishRuDang.class);
        type(p, R.id.EditTextTitle, "入党申请书");
        type(p, R.id.EditTextContent, "我志愿加入中国共产党。");
        click(p, R.id.BtnChoose);
        ActivityRuDangChooseZhiBu choose = next(p, ActivityRuDangChooseZhiBu.class);
        ListView groups = (ListView) choose.findViewById(R.id.ListViewRecentContact);
        waitFor(() -> rows(groups).size() == 2);
        groups.performItemClick(null, 0, 0);
        // Separately built activities do not pass results to each other, so the chooser's result
        // code and intent are handed to p with receiveResult, which matches the request by the
        // intent given.
        shadowOf(p).receiveResult(new Intent(p, ActivityRuDangChooseZhiBu.class), shadowOf(choose).getResultCode(),
                shadowOf(choose).getResultIntent());
        // The choose button then shows the picked branch's name.
        assertEquals("第一支部", text(p, R.id.BtnChoose));
        click(p, R.id.right_button);
        waitFor(p::isFinishing);
        assertEquals("申请成功！", toast());

        ActivityHome home = login("dw", "123456");
        // Logged in as dw, the same tile is relabelled and opens the list of applications
        // received.
        assertEquals("入党查看", text(home, R.id.TextViewShengQingRuDang));
        click(home, R.id.ButtonShenQingRuDang);
        ActivityRuDangChaKan k = next(home, ActivityRuDangChaKan.class);
        ListView lv = (ListView) k.findViewById(R.id.XListViewDangxun);
        waitFor(() -> rows(lv).size() > 0);
        assertTrue(rows(lv).get(0).contains("入党申请书"));
    }

    /** Failed loads and a failed survey submit close their dialog; a failed load-more ends the footer and the next asks the same page. */
    @Test
    public void failedRequestsCanBeRetried() throws Exception {
        ActivityHome home = login("dw", "123456");
        // Each failsToLoad switches the backend down, waits for the loading dialog to appear and
        // close, then switches it back up.
        failsToLoad(() -> {
            click(home, R.id.ButtonShenQingRuDang);
            return next(home, ActivityRuDangChaKan.class);
        });
        failsToLoad(() -> tab(ActivityContactHome.class, ActivityContactMingzhupingce.class));
        failsToLoad(() -> start(ActivityShareFilesChaKan.class));
        failsToLoad(() -> tab(ActivityContactHome.class, ActivityContactContact.class));
        JSONArray contacts = backend.db.getJSONArray("contacts");
        // Three contacts plus these eight make eleven: the first page shows ten, and the retried
        // load-more must bring in the eleventh, 科7.
        for (int i = 0; i < 8; i++) {
            contacts.add(new com.alibaba.fastjson.JSONObject().fluentPut("work_unit", "翻页单位").fluentPut("title", "科" + i)
                    .fluentPut("tel", "0859-70000" + i));
        }
        try {
            ActivityContactContact c = tab(ActivityContactHome.class, ActivityContactContact.class);
            ListView lv = (ListView) c.findViewById(R.id.XListView);
            waitFor(() -> rows(lv).size() == 10);
            failsToLoadMore(c);
            waitFor(() -> rows(lv).size() == 11);
            assertTrue(rows(lv).get(10).contains("科7"));
        } finally {
            // Removing the added rows by their work_unit leaves the original contacts untouched.
            contacts.removeIf(o -> "翻页单位".equals(((com.alibaba.fastjson.JSONObject) o).getString("work_unit")));
        }
        ActivityZhiBuMingzhupingce z = start(ActivityZhiBuMingzhupingce.class);
        waitFor(() -> rows((ListView) z.findViewById(R.id.XListViewDangxun)).size() > 0);
        // Here only the failed load-more and the second click run; no row count is checked
        // afterwards.
        failsToLoadMore(z);

        ActivityContactMingzhupingce m = tab(ActivityContactHome.class, ActivityContactMingzhupingce.class);
        ActivityContentMingzhu s = survey(m);
        ListView q = (ListView) s.findViewById(R.id.ListVieMingZhuCePing);
        // Answers set through fresh row views still count, because they are kept per position.
        answer(q, 0, R.id.RadioButtonA);
        answer(q, 1, R.id.RadioButtonB);
        // With the backend down, the submit must fail.
        down(true);
        click(s, R.id.right_button);
        ProgressDialog d = (ProgressDialog) ShadowDialog.getLatestDialog();
        // The newest dialog is the submit progress dialog; it must carry the submitting message
        // and close once the request fails.
        waitFor(() -> "提交中...".equals(shadowOf(d).getMessage().toString()) && !d.isShowing());
    }

    /** A long press on a deletable row opens the delete dialog only, not the chat behind it. */
    @Test
    public void longPressOnlyOffersToDelete() throws Exception {
        ActivityHome home = login("dw", "123456");
        // Writes a recent-chat row with zs straight into the local message database, so the
        // branch's recent list shows it without any request.
        MessagePrivateContactproson chat = new MessagePrivateContactproson();
        chat.setFrom_id("zs");
        chat.setMember_id("dw");
        chat.setNickName("张三");
        chat.setMsg_content("长按我");
        chat.setMsg_type("1");
        new MessagePrivateDB(RuntimeEnvironment.getApplication()).updateRecentContact(chat);
        ActivityZhiBuRec rec = tab(area(home, R.id.LinearLayout2, ActivityZhiBuHome.class), 0, ActivityZhiBuRec.class);
        // hold long-presses the row, checks the delete prompt and asserts that no screen was
        // started.
        hold(rec, "长按我", "你确定要删除该聊天记录嘛");

        // A member row is stored with updateRecentContact2, which the temporary branch's member
        // list reads, as the next line expects.
        MessagePrivateContactproson2 member = new MessagePrivateContactproson2();
        member.setFrom_id("ls");
        member.setNickName("李四");
        member.setMember_id("dw");
        member.setMsg_type("-10");
        new MessagePrivateDB(RuntimeEnvironment.getApplication()).updateRecentContact2(member);
        hold(start(ActivityLingShiZhiBuContact.class), "李四", "你确定要删除李四吗？");
    }

    /** Opens the list's first survey and waits for its two questions. */
    private static ActivityContentMingzhu survey(ActivityContactMingzhupingce m) throws Exception {
        ListView lv = (ListView) m.findViewById(R.id.XListViewDangxun);
        waitFor(() -> rows(lv).size() > 0);
        // Position 1 is the list's first survey, one past the header.
        lv.performItemClick(null, 1, 0);
        ActivityContentMingzhu s = next(m, ActivityContentMingzhu.class);
        // The survey screen loads its questions over HTTP; two are expected.
        waitFor(() -> rows((ListView) s.findViewById(R.id.ListVieMingZhuCePing)).size() == 2);
        return s;
    }

    /** The area home a tile of the home screen opens. */
    private static <T extends Activity> T area(ActivityHome home, int tile, Class<T> cls) {
        // Clicks the tile and starts, created and resumed, the activity that the home screen
        // launched.
        click(home, tile);
        return next(home, cls);
    }

    /** The screen of tab i: the homes' TabHost does not start it under Robolectric. */
    private static <T extends Activity> T tab(Activity home, int i, Class<T> cls) {
        TabHost tabs = ((TabActivity) home).getTabHost();
        tabs.setCurrentTab(i);
        // Robolectric only records the tab's content, so its intent is read from the current spec
        // and started here.
        Intent intent = shadowOf(shadowOf(tabs).getCurrentTabSpec()).getContentAsIntent();
        // Failing on a class mismatch makes a wrong tab index fail at once, with the class name in
        // the message.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return start(cls, intent);
    }

    /** Opens 支部共享 from its pinned row in the branch's recent list. */
    private static ActivityShareFilesChaKan shares(ActivityZhiBuRec rec) {
        ListView recent = (ListView) rec.findViewById(R.id.ListViewRecentContact);
        // index() already adds the header offset, so the position it returns is passed straight to
        // performItemClick.
        recent.performItemClick(null, index(recent, "支部共享"), 0);
        return next(rec, ActivityShareFilesChaKan.class);
    }

    private static ListView search(ActivitySearchUser s, String name) throws Exception {
        type(s, R.id.EditTextSearchUserName, name);
        click(s, R.id.ButtonSerachUserName);
        ListView lv = (ListView) s.findViewById(R.id.XListViewSearch);
        // Waits only for some rows; callers check the exact count and content.
        waitFor(() -> rows(lv).size() > 0);
        return lv;
    }

    private static void answer(ListView q, int i, int option) {
        ((RadioGroup) q.getAdapter().getView(i, null, q).findViewById(R.id.RadioGroup)).check(option);
    }

    private static MessagePrivateContactproson chatWith(Activity from) {
        // getNextStartedActivity removes the intent it returns, so each call sees the next launch.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(ActivityMessageChat.class.getName(), intent.getComponent().getClassName());
        // The chat screen receives its contact as a serializable extra, whose from_id the tests
        // compare.
        return (MessagePrivateContactproson) intent.getSerializableExtra("MessagePrivateContactproson");
    }
}
