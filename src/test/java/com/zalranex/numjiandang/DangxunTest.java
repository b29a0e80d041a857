/*
 * Exercises the 党讯 tabs opened through ActivityDangxunHome against the AppTest backend: tapped
 * rows open a web page or a detail screen, publishing a notice depends on who is logged in, and
 * paging and failed loads are checked. Rows are added to the backend's articles JSON array and
 * counted in the shared XListView.
 */
package com.zalranex.numjiandang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import com.zalranex.numjiandang.act.dangxun.ActivityDangxunGongZuo;
import com.zalranex.numjiandang.act.dangxun.ActivityDangxunHome;
import com.zalranex.numjiandang.act.dangxun.ActivityDangxunNew;
import com.zalranex.numjiandang.act.dangxun.ActivityDangxunTongZhi;
import com.zalranex.numjiandang.act.dangxun.ActivityDangxunWenjian;
import com.zalranex.numjiandang.act.dangxun.ActivityPublishTongZhi;
import com.zalranex.numjiandang.act.wodezhibu.ActivityZhiBuHome;
import com.zalranex.numjiandang.act.wodezhibu.ActivityZhiBuRec;
import com.zalranex.numjiandang.activity.ActivityListContentBase;
import com.zalranex.numjiandang.activity.ActivityWebViewBase;
import com.zalranex.numjiandang.activity.R;
import com.zalranex.numjiandang.view.XListView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 党讯: hot news, notices, party documents and cadre work; the list paging they share. */
@RunWith(RobolectricTestRunner.class)
public class DangxunTest extends AppTest {
    /**
     * All four tabs keep their rows in a list with this id.
     */
    static final int LIST = R.id.XListViewDangxun;

    @Test
    public void hotNewsRowOpensTheArticlePage() throws Exception {
        ActivityDangxunNew news = tab(ActivityDangxunHome.class, ActivityDangxunNew.class);
        ActivityWebViewBase page = tap(news, LIST, "县委召开党建工作会议", ActivityWebViewBase.class);
        assertEquals("详情", text(page, R.id.base_title));
        // The article page loads the server address from the numjiandang.server property, followed
        // by the detail path for article id 1.
        assertEquals(System.getProperty("numjiandang.server") + "/777index.php/home/article/detail/id/1/display/1",
                shadowOf((WebView) page.findViewById(R.id.WebView)).getLastLoadedUrl());
    }

    @Test
    public void noticePublishedByAnAllowedRoleShowsInTheList() throws Exception {
        login("ls", "123456");
        click(tab(ActivityZhiBuHome.class, ActivityZhiBuRec.class), R.id.right_button);
        // Logged in as ls, the popup opened from the right button hides the publish button; as zs
        // it shows it.
        assertEquals(View.GONE, popup().findViewById(R.id.ButtonSPublishzhitong).getVisibility());
        login("zs", "123456");
        ActivityZhiBuRec rec = tab(ActivityZhiBuHome.class, ActivityZhiBuRec.class);
        click(rec, R.id.right_button);
        View publish = popup().findViewById(R.id.ButtonSPublishzhitong);
        assertTrue(publish.isShown());
        publish.performClick();
        ActivityPublishTongZhi form = next(rec, ActivityPublishTongZhi.class);
        type(form, R.id.EditTextTitle, "党费收缴通知");
        type(form, R.id.EditTextContent, "本月底前交齐。");
        click(form, R.id.right_button);
        waitFor(form::isFinishing);
        // The backend stores the notice with "(内部)" appended to the title, and that title is then
        // looked up in the notices tab.
        assertEquals("本月底前交齐。", stored("articles", "title", "党费收缴通知(内部)").getString("content"));

        ActivityDangxunTongZhi notices = tab(ActivityDangxunHome.class, ActivityDangxunTongZhi.class);
        tap(notices, LIST, "党费收缴通知(内部)", ActivityListContentBase.class);
    }

    @Test
    public void documentAndCadreWorkRowsOpenTheDetailWithItsAttachment() throws Exception {
        Object[][] cases = {{ActivityDangxunWenjian.class, "关于加强党员教育的通知", "请各支部认真学习。", "党员教育.txt"},
                {ActivityDangxunGongZuo.class, "五月党建工作安排", "学习、走访、组织生活会。", "五月安排.txt"}};
        for (Object[] c : cases) {
            Activity list = tab(ActivityDangxunHome.class, (Class<? extends Activity>) c[0]);
            ActivityListContentBase detail = tap(list, LIST, (String) c[1], ActivityListContentBase.class);
            // The detail text and its attachment load asynchronously, so the test waits for the
            // attachment label "点击下载：" plus the file name before checking the title and content.
            waitFor(() -> text(detail, R.id.itemtab_txt_filename).equals("点击下载：" + c[3]));
            assertEquals(c[1], text(detail, R.id.itemtab_txt_tit));
            assertEquals(c[2], text(detail, R.id.itemtab_txt_content).trim());
        }
    }

    /** Pull to refresh reloads page 1, load-more asks the next page, a short page or the body null ends paging. */
    @Test
    public void pagingEnds() throws Exception {
        // The test expects 12 rows after the second page: page 1 holds 10 rows, page 2 only 2, and
        // that short page hides the footer.
        addRows(11);
        ActivityDangxunGongZuo list = tab(ActivityDangxunHome.class, ActivityDangxunGongZuo.class);
        View more = list.findViewById(R.id.xlistview_footer_content);
        waitFor(() -> count(list) == 10);
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        waitFor(() -> count(list) == 12);
        assertEquals(View.GONE, more.getVisibility());

        addRows(8);
        // After 8 more rows, pull to refresh starts again at page 1 with 10 rows. The next page is
        // full at 20, so the footer stays; the page after that returns nothing, which shows
        // "没有更多", keeps 20 rows and hides the footer.
        pull((XListView) list.findViewById(LIST));
        waitFor(() -> count(list) == 10 && more.getVisibility() == View.VISIBLE);
        more.performClick();
        waitFor(() -> count(list) == 20);
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        waitFor(() -> "没有更多".equals(toast()));
        assertEquals(20, count(list));
        assertEquals(View.GONE, more.getVisibility());
    }

    /** A failed load closes its loading dialog; after a failed load-more the footer ends and the next asks the same page. */
    @Test
    public void failedLoadsCanBeRetried() throws Exception {
        for (Class<? extends Activity> c : List.of(ActivityDangxunNew.class, ActivityDangxunTongZhi.class,
                ActivityDangxunWenjian.class, ActivityDangxunGongZuo.class)) {
            // Each of the four tabs must recover from a failed first load.
            failsToLoad(() -> tab(ActivityDangxunHome.class, c));
        }
        // The load-more retry is checked on the document tab, whose rows the backend files under
        // "wenjian".
        loadMoreIsRetried(() -> tab(ActivityDangxunHome.class, ActivityDangxunWenjian.class), LIST, "wenjian");
    }

    private static void addRows(int n) {
        for (int i = 0; i < n; i++) {
            // Ids and titles follow one counter, so rows never collide: with seq at 0, the row
            // gets id "500" and the title "工作1", because seq is raised before the title is built.
            backend.db.getJSONArray("articles").add(new com.alibaba.fastjson.JSONObject()
                    .fluentPut("id", "" + (500 + seq++)).fluentPut("category", "gongzuo").fluentPut("title", "工作" + seq));
        }
    }

    private static int seq;

    private static int count(Activity a) {
        // The list's adapter counts two rows beyond the articles, which are subtracted here; so 10
        // means one full page.
        return ((XListView) a.findViewById(LIST)).getAdapter().getCount() - 2;
    }
}
