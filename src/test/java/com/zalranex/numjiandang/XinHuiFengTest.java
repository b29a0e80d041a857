/*
 * Covers the tabs under the 支部远程 home. A meeting's detail leads to a feedback form that checks for
 * empty and over-long text before the opinion is stored against the meeting. The training plan
 * opens its detail. Teaching resources are published either with a file picked in the app's
 * chooser or with no file. The demand survey checks each field in turn before it stores the entry.
 * Failure cases reuse the same screens with loads, load-more and submits that fail. Two more list
 * cases check that an empty refresh clears old rows, and that a second copy of the resources
 * screen does not break the tab's pull to refresh.
 */
package com.zalranex.numjiandang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalranex.numjiandang.act.xinhuifeng.ActivityFeedBack;
import com.zalranex.numjiandang.act.xinhuifeng.ActivityMeetingList;
import com.zalranex.numjiandang.act.yuanchengjiaoyu.ActivityListContentJiaoYuPlan;
import com.zalranex.numjiandang.act.yuanchengjiaoyu.ActivityXuQiu;
import com.zalranex.numjiandang.act.yuanchengjiaoyu.ActivityYuanChengPlan;
import com.zalranex.numjiandang.act.yuanchengjiaoyu.ActivityZhiBuYuanChengHome;
import com.zalranex.numjiandang.act.yuanchengjiaoyu.ActivityZhiBuYuanChengJiaoYu;
import com.zalranex.numjiandang.activity.ActivityListContentBase;
import com.zalranex.numjiandang.activity.ActivityPublishBase;
import com.zalranex.numjiandang.activity.R;
import com.zalranex.numjiandang.view.XListView;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** 新会风: meetings and their opinion, the training plan, teaching resources, the demand survey. */
@RunWith(RobolectricTestRunner.class)
public class XinHuiFengTest extends AppTest {
    /**
     * Shared list view id; the training plan list uses XListViewDangxun_plan instead.
     */
    static final int LIST = R.id.XListViewDangxun;

    @Test
    public void meetingOpinionIsStored() throws Exception {
        login("dw", "123456");
        Activity list = tab(ActivityZhiBuYuanChengHome.class, ActivityMeetingList.class);
        ActivityListContentBase detail = tap(list, LIST, "支部委员会会议", ActivityListContentBase.class);
        // The test waits until the detail body matches this meeting before going on.
        waitFor(() -> text(detail, R.id.itemtab_txt_content).trim().equals("讨论发展党员。"));
        idleHttp(); // the bookmark answer too: a meeting shows no bookmark box
        assertFalse(detail.findViewById(R.id.CheckBoxColl).isShown());
        click(detail, R.id.right_button);
        ActivityFeedBack form = next(detail, ActivityFeedBack.class);
        assertEquals("会议反馈", text(form, R.id.base_title));
        click(form, R.id.right_button);
        assertEquals("请输入反馈的意见", toast());
        // new char[201] is filled with '\0', and replace turns every one into 长, giving 201
        // characters, one over the limit.
        type(form, R.id.EditTextFeedBack, new String(new char[201]).replace('\0', '长'));
        click(form, R.id.right_button);
        assertEquals("反馈的意见必须小于200字", toast());
        type(form, R.id.EditTextFeedBack, "会议开得及时");
        click(form, R.id.right_button);
        waitFor(form::isFinishing);
        // The stored content has a trailing space after the typed text, so the lookup must include
        // it.
        JSONObject opinion = stored("opinions", "content", "会议开得及时 ");
        // The opinion records the request path it was sent with and the meeting's document id,
        // which is 13 for this meeting.
        assertEquals("index/save_meet_relpy", opinion.getString("type"));
        assertEquals("13", opinion.getString("document_id"));
    }

    @Test
    public void trainingPlanOpensItsDetail() throws Exception {
        Activity list = tab(ActivityZhiBuYuanChengHome.class, ActivityYuanChengPlan.class);
        Activity detail = tap(list, R.id.XListViewDangxun_plan, "远程教育培训计划", ActivityListContentJiaoYuPlan.class);
        waitFor(() -> text(detail, R.id.itemtab_txt_tit).equals("远程教育培训计划"));
        assertEquals("每月两次。", text(detail, R.id.itemtab_txt_content).trim());
    }

    @Test
    public void teachingResourcePublishedWithAChosenFileShowsInTheList() throws Exception {
        login("dw", "123456");
        // External storage is reported mounted before the form and its file chooser open.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity list = tab(ActivityZhiBuYuanChengHome.class, ActivityZhiBuYuanChengJiaoYu.class);
        Activity detail = tap(list, LIST, "学习十八大精神", ActivityListContentBase.class);
        waitFor(() -> text(detail, R.id.itemtab_txt_content).trim().equals("学习材料。"));
        // The form is opened from the list activity, while the detail opened above stays
        // underneath.
        ActivityPublishBase form = publishForm(list, "学习提纲", "第一讲");
        // The file is written to a fresh temp folder so that its bytes can be compared after the
        // upload.
        File folder = Files.createTempDirectory("sd").toFile();
        Files.write(new File(folder, "tigang.txt").toPath(), "一、理论学习".getBytes("UTF-8"));
        // The path field gets a bare ACTION_UP at (1,1) rather than a click. The dialog it opens
        // is then taken as the latest dialog.
        MotionEvent up = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0);
        form.findViewById(R.id.EditViewPublishFilePath).dispatchTouchEvent(up);
        Dialog chooser = ShadowDialog.getLatestDialog();
        ListView files = (ListView) chooser.findViewById(R.id.ListViewDiertory);
        form.refreshFileList(folder.getPath()); // the folder the user browsed to
        ((BaseAdapter) files.getAdapter()).notifyDataSetChanged();
        // Row 0 is picked, and the assertion below requires that this row resolves to tigang.txt,
        // the folder's only file, by its full path.
        files.performItemClick(null, 0, 0);
        assertEquals(new File(folder, "tigang.txt").getPath(), text(form, R.id.EditViewPublishFilePath));
        click(form, R.id.right_button);
        waitFor(form::isFinishing);
        JSONObject item = stored("articles", "title", "学习提纲");
        // xxtd is the teaching-resource category. The saved file, read back as UTF-8, must hold
        // exactly what was written.
        assertEquals("xxtd", item.getString("category"));
        assertEquals("一、理论学习", new String(Files.readAllBytes(new File(data, item.getString("savename")).toPath()), "UTF-8"));
        tap(tab(ActivityZhiBuYuanChengHome.class, ActivityZhiBuYuanChengJiaoYu.class), LIST, "学习提纲", ActivityListContentBase.class);
    }

    @Test
    public void publishFormRefusesEmptyFieldsAndNeedsNoFile() throws Exception {
        login("dw", "123456");
        // Empty title and content let the checks below fire in order: title first, then content.
        ActivityPublishBase form = publishForm(tab(ActivityZhiBuYuanChengHome.class, ActivityZhiBuYuanChengJiaoYu.class), "", "");
        click(form, R.id.right_button);
        assertEquals("必须填写标题", toast());
        type(form, R.id.EditViewPublishTitle, "无附件的资源");
        click(form, R.id.right_button);
        assertEquals("必须填写内容", toast());
        type(form, R.id.EditViewPublishContent, "只有文字");
        click(form, R.id.right_button);
        waitFor(form::isFinishing);
        // With no file chosen, the article is still stored with its content.
        assertEquals("只有文字", stored("articles", "title", "无附件的资源").getString("content"));
    }

    /** Waits until the app's HTTP client has no request in flight and its answers are handled. */
    private static ActivityPublishBase publishForm(Activity list, String title, String content) {
        // Opens the publish form with the list's right button and types the given title and
        // content; empty strings leave both fields empty.
        click(list, R.id.right_button);
        ActivityPublishBase form = next(list, ActivityPublishBase.class);
        type(form, R.id.EditViewPublishTitle, title);
        type(form, R.id.EditViewPublishContent, content);
        return form;
    }

    @Test
    public void demandSurveyIsStoredOnceEveryFieldIsFilled() throws Exception {
        // The survey is itself a tab, so the form is the activity that tab returns.
        ActivityXuQiu form = tab(ActivityZhiBuYuanChengHome.class, ActivityXuQiu.class);
        click(form, R.id.right_button);
        assertEquals("请输入站点名称", toast());
        type(form, R.id.et_content, "城关站点");
        click(form, R.id.right_button);
        assertEquals("请选择需求类型", toast());
        click(form, R.id.bt_type);
        // The type choice is made in a popup, where row ll3 sets 农村经营管理 on the type button.
        popup().findViewById(R.id.ll3).performClick();
        assertEquals("农村经营管理", text(form, R.id.bt_type));
        click(form, R.id.right_button);
        // The third check uses the feedback wording for the detail field.
        assertEquals("请输入反馈的意见", toast());
        type(form, R.id.et_xiangqing_content, "想学果树嫁接");
        click(form, R.id.right_button);
        waitFor(form::isFinishing);
        assertEquals("反馈成功", toast());
        JSONObject demand = stored("demands", "tit", "城关站点");
        assertEquals("农村经营管理", demand.getString("tp"));
        assertEquals("想学果树嫁接", demand.getString("content"));
    }

    /** A failed load or submit closes its loading dialog; a failed load-more can be retried. */
    @Test
    public void failedRequestsCanBeRetried() throws Exception {
        for (Class<? extends Activity> c : List.of(ActivityMeetingList.class, ActivityYuanChengPlan.class, ActivityZhiBuYuanChengJiaoYu.class)) {
            failsToLoad(() -> tab(ActivityZhiBuYuanChengHome.class, c));
        }
        // jxpxjh is the training plan's category, and that list has its own list view id.
        loadMoreIsRetried(() -> tab(ActivityZhiBuYuanChengHome.class, ActivityYuanChengPlan.class), R.id.XListViewDangxun_plan, "jxpxjh");

        login("dw", "123456");
        ActivityListContentBase detail = tap(tab(ActivityZhiBuYuanChengHome.class, ActivityMeetingList.class), LIST, "支部委员会会议",
                ActivityListContentBase.class);
        waitFor(() -> text(detail, R.id.itemtab_txt_content).trim().equals("讨论发展党员。"));
        click(detail, R.id.right_button);
        ActivityFeedBack opinion = next(detail, ActivityFeedBack.class);
        type(opinion, R.id.EditTextFeedBack, "会议开得及时");
        // The submit is the failing action. The lambda returns the form so the helper can check
        // the dialog on it.
        failsToLoad(() -> { click(opinion, R.id.right_button); return opinion; });
        ActivityXuQiu demand = tab(ActivityZhiBuYuanChengHome.class, ActivityXuQiu.class);
        type(demand, R.id.et_content, "城关站点");
        click(demand, R.id.bt_type);
        popup().findViewById(R.id.ll3).performClick();
        type(demand, R.id.et_xiangqing_content, "想学果树嫁接");
        failsToLoad(() -> { click(demand, R.id.right_button); return demand; });
    }

    /** A refresh whose first page comes back empty (the body null) takes the old rows off the list. */
    @Test
    public void emptyRefreshEmptiesTheList() throws Exception {
        Activity list = tab(ActivityZhiBuYuanChengHome.class, ActivityZhiBuYuanChengJiaoYu.class);
        XListView lv = (XListView) list.findViewById(LIST);
        waitFor(() -> index(lv, "学习十八大精神") > 0);
        JSONArray articles = backend.db.getJSONArray("articles");
        // Every xxtd article is taken out of the backend's in-memory store so that the refresh's
        // first page is empty. The finally block puts them back so later tests still see them.
        List<Object> xxtd = articles.stream().filter(a -> "xxtd".equals(((JSONObject) a).getString("category"))).toList();
        articles.removeAll(xxtd);
        try {
            pullsEmpty(lv);
        } finally {
            articles.addAll(xxtd);
        }
    }

    /** 教学资源 opened again from 需求 and closed leaves the tab's own list working: its pull to refresh ends. */
    @Test
    public void resourcesOpenedFromTheSurveyLeaveTheTabWorking() throws Exception {
        Activity resources = tab(ActivityZhiBuYuanChengHome.class, ActivityZhiBuYuanChengJiaoYu.class);
        // Both tabs are opened first, so the resources list already exists before the survey's
        // button starts a second copy.
        ActivityXuQiu demand = tab(ActivityZhiBuYuanChengHome.class, ActivityXuQiu.class);
        click(demand, R.id.button);
        // The second copy is finished at once. Pulling the first list afterwards must still end
        // with its header back at 下拉刷新.
        next(demand, ActivityZhiBuYuanChengJiaoYu.class).finish();
        pull((XListView) resources.findViewById(LIST));
        assertEquals("下拉刷新", text(resources, R.id.xlistview_header_hint_textview));
    }
}
