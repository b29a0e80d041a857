/*
 * Drives the four lists reached through the tabs of the 党员模范 home. Each list has an item that
 * opens a detail with the expected title and body. A logged-in user publishes to each list with a
 * photo taken from a faked camera result, and the stored article must carry that list's category
 * and a non-empty uploaded file. A guest gets a toast instead of a form. Failed loads are checked
 * for three of the lists, a failed load-more for one, and a long press on the photo button clears
 * the taken photo.
 */
package com.zalranex.numjiandang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import com.alibaba.fastjson.JSONObject;
import com.zalranex.numjiandang.act.dangdequnzongjiaoyu.ActivityQunZongJiaoYuPublishBase;
import com.zalranex.numjiandang.act.dangyuanxianfeng.ActivityDangYuanXianFengHome;
import com.zalranex.numjiandang.act.dangyuanxianfeng.ActivityQunZongJiaoYu;
import com.zalranex.numjiandang.act.dangyuanxianfeng.ActivityWenMingjiandu;
import com.zalranex.numjiandang.act.dangyuanxianfeng.Activitydangjijiandu;
import com.zalranex.numjiandang.act.dangyuanxianfeng.Activityxianfengmofanxiu;
import com.zalranex.numjiandang.activity.ActivityListContentBase;
import com.zalranex.numjiandang.activity.R;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** 党员模范: the four lists, their details and their publishers. */
@RunWith(RobolectricTestRunner.class)
public class XianFengTest extends AppTest {
    /**
     * All four lists use this same list view id.
     */
    static final int LIST = R.id.XListViewDangxun;

    @Test
    public void listsOpenTheirDetails() throws Exception {
        // Each row holds the list activity opened by tab, the item title to tap and the body its
        // detail should show after trimming.
        Object[][] cases = {{Activityxianfengmofanxiu.class, "岗位先锋风采", "优秀党员事迹。"},
                {ActivityWenMingjiandu.class, "文明监督岗", "文明出行。"}, {Activitydangjijiandu.class, "党风党纪教育", "廉洁自律。"},
                {ActivityQunZongJiaoYu.class, "群众路线教育活动剪影", "活动照片。"}};
        for (Object[] c : cases) {
            Activity list = tab(ActivityDangYuanXianFengHome.class, (Class<? extends Activity>) c[0]);
            ActivityListContentBase detail = tap(list, LIST, (String) c[1], ActivityListContentBase.class);
            // The title is awaited before the body is compared, so the body check runs only once
            // the detail shows this item.
            waitFor(() -> text(detail, R.id.itemtab_txt_tit).equals(c[1]));
            assertEquals(c[2], text(detail, R.id.itemtab_txt_content).trim());
        }
    }

    @Test
    public void eachListPublishesToItsPath() throws Exception {
        Activity guest = tab(ActivityDangYuanXianFengHome.class, ActivityQunZongJiaoYu.class);
        click(guest, R.id.right_button);
        // Before login, the right button only shows this toast.
        assertEquals("登录后，才能操作", toast());

        login("dw", "123456");
        // Each row holds the list activity, the form its right button opens, the category the
        // stored article must carry and the button that starts the camera. Three lists share the
        // publisher from the dangdequnzongjiaoyu package. The last list uses the same-named class
        // from the dangyuanxianfeng package, with a different camera button.
        Object[][] cases = {{Activityxianfengmofanxiu.class, ActivityQunZongJiaoYuPublishBase.class, "gzshxf", R.id.ButtonCerma},
                {ActivityWenMingjiandu.class, ActivityQunZongJiaoYuPublishBase.class, "wmjd", R.id.ButtonCerma},
                {Activitydangjijiandu.class, ActivityQunZongJiaoYuPublishBase.class, "dfdj", R.id.ButtonCerma},
                {ActivityQunZongJiaoYu.class, com.zalranex.numjiandang.act.dangyuanxianfeng.ActivityQunZongJiaoYuPublishBase.class,
                        "qzjylxfc", R.id.ClearButtonTextCamre}};
        for (Object[] c : cases) {
            Activity list = tab(ActivityDangYuanXianFengHome.class, (Class<? extends Activity>) c[0]);
            click(list, R.id.right_button);
            Activity form = next(list, (Class<? extends Activity>) c[1]);
            // The title embeds the category, for example 先锋wmjd, so each loop finds its own
            // article by a title that no other case uses.
            String said = "先锋" + c[2];
            type(form, R.id.EditTextSiFeng, said);
            click(form, (Integer) c[3]);
            // No camera runs under Robolectric. The pending for-result intent is answered with
            // RESULT_OK and an 8×8 bitmap in the data extra, which is where a capture intent puts
            // its thumbnail.
            shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                    new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
            click(form, R.id.right_button);
            // The test waits for the form to finish before it looks up the stored article.
            waitFor(form::isFinishing);
            JSONObject item = stored("articles", "title", said);
            assertEquals(c[2], item.getString("category"));
            // The photo must exist as a non-empty file in the backend's data folder, under the
            // stored savename.
            assertTrue(new File(data, item.getString("savename")).length() > 0);
            // A freshly opened tab must list the new title and open its detail when tapped.
            tap(tab(ActivityDangYuanXianFengHome.class, (Class<? extends Activity>) c[0]), LIST, said, ActivityListContentBase.class);
        }
    }

    /** A failed load closes its loading dialog; a failed load-more can be retried. */
    @Test
    public void failedLoadsCanBeRetried() throws Exception {
        for (Class<? extends Activity> c : List.of(Activityxianfengmofanxiu.class, ActivityWenMingjiandu.class, Activitydangjijiandu.class)) {
            failsToLoad(() -> tab(ActivityDangYuanXianFengHome.class, c));
        }
        // dfdj is the category of the 党风党纪教育 list, the same value as in the publish cases above.
        loadMoreIsRetried(() -> tab(ActivityDangYuanXianFengHome.class, Activitydangjijiandu.class), LIST, "dfdj");
    }

    /** A long press on the taken photo removes it and does not open the camera again. */
    @Test
    public void longPressRemovesThePhoto() throws Exception {
        login("dw", "123456");
        Activity list = tab(ActivityDangYuanXianFengHome.class, ActivityQunZongJiaoYu.class);
        click(list, R.id.right_button);
        Activity form = next(list, com.zalranex.numjiandang.act.dangyuanxianfeng.ActivityQunZongJiaoYuPublishBase.class);
        click(form, R.id.ClearButtonTextCamre);
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        // A long press on the same button that took the photo clears the photo and resets the
        // label to 拍照.
        longPress(form.findViewById(R.id.ClearButtonTextCamre));
        assertEquals("拍照", text(form, R.id.ClearButtonTextCamre));
        // This returns null when nothing else was started for a result, so a null counts as the
        // camera not being opened again.
        IntentForResult last = shadowOf(form).getNextStartedActivityForResult();
        assertNotEquals(MediaStore.ACTION_IMAGE_CAPTURE, last == null ? null : last.intent.getAction());
    }
}
