/*
 * Walks the four tabs of the navigation home in turn. On each tab it taps a named entry in the
 * list, then checks that the opened web page screen uses the entry's name as its title and has
 * loaded that entry's address.
 */
package com.zalranex.numjiandang;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.zalranex.numjiandang.act.daohang.ActivityDaoHangHome;
import com.zalranex.numjiandang.act.daohang.ActivityDaoHangchuxing;
import com.zalranex.numjiandang.act.daohang.ActivityDaoHangdinggou;
import com.zalranex.numjiandang.act.daohang.ActivityDaoHangzhengwu;
import com.zalranex.numjiandang.act.daohang.ActivityDaoHangzixun;
import com.zalranex.numjiandang.activity.ActivityWebViewBase;
import com.zalranex.numjiandang.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 生活导航: each screen lists its part of index/getNav and opens the link. */
@RunWith(RobolectricTestRunner.class)
public class DaoHangTest extends AppTest {

    @Test
    public void eachScreenOpensItsLinks() throws Exception {
        // Each row holds the tab's screen class, then the entry label, then the address the
        // WebView must load. The entry label is both the row that is tapped and the title expected
        // on the page.
        Object[][] cases = {{ActivityDaoHangzhengwu.class, "县政务中心", "http://127.0.0.1/zhengwu"},
                {ActivityDaoHangchuxing.class, "公交查询", "http://127.0.0.1/chuxing"},
                {ActivityDaoHangdinggou.class, "车票订购", "http://127.0.0.1/dinggou"},
                {ActivityDaoHangzixun.class, "兴仁新闻网", "http://127.0.0.1/zixun"}};
        for (Object[] c : cases) {
            // The screen class is cast from the Object row so that tab can open that tab of the
            // navigation home.
            Activity list = tab(ActivityDaoHangHome.class, (Class<? extends Activity>) c[0]);
            ActivityWebViewBase page = tap(list, R.id.XListViewDangxun, (String) c[1], ActivityWebViewBase.class);
            assertEquals(c[1], text(page, R.id.base_title));
            // The WebView shadow records the last URL handed to loadUrl, so the check reads that
            // URL rather than any rendered page.
            assertEquals(c[2], shadowOf((WebView) page.findViewById(R.id.WebView)).getLastLoadedUrl());
        }
    }
}
