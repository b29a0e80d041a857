/*
 * Covers the mass-line education section reached through the tabs of ActivityQunZJiaoYuHome. It
 * tests reading articles with their comments and posting a comment, sending a consultation
 * opinion, publishing a post with a photo, retrying failed loads, and rebinding a recycled comment
 * row for a commenter without an avatar. Saved results are checked with stored, which looks up a
 * JSON record by collection, field and value, and by reading files under data.
 */
package com.zalranex.numjiandang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.zalranex.numjiandang.act.dangdequnzongjiaoyu.ActivityDangQunSiFengList;
import com.zalranex.numjiandang.act.dangdequnzongjiaoyu.ActivityDangzhengqiuYiJian;
import com.zalranex.numjiandang.act.dangdequnzongjiaoyu.ActivityHuoDongFengCai;
import com.zalranex.numjiandang.act.dangdequnzongjiaoyu.ActivityQunZJiaoYuHome;
import com.zalranex.numjiandang.act.dangdequnzongjiaoyu.ActivityQunZongLiYi;
import com.zalranex.numjiandang.act.dangdequnzongjiaoyu.ActivitySiFengJianShe;
import com.zalranex.numjiandang.act.xinhuifeng.ActivityFeedBack;
import com.zalranex.numjiandang.activity.ActivityListContentBase;
import com.zalranex.numjiandang.activity.ActivityListContentCommentBase;
import com.zalranex.numjiandang.activity.R;
import com.zalranex.numjiandang.entity.RetComment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** 群众路线: commented articles, the consultation opinion, publishing with a photo. */
@RunWith(RobolectricTestRunner.class)
public class QunZhongTest extends AppTest {
    /**
     * Id of the list that each section tab shows, shared by every test here.
     */
    static final int LIST = R.id.XListViewDangxun;

    @Test
    public void articlesShowTheirCommentsAndAPostedComment() throws Exception {
        // With zs logged in, newly posted comments come back as the poster's nickname, a space and
        // then the text.
        login("zs", "123456");
        // Each case holds the tab screen, the article title, its document id, the comment to post,
        // and a comment row already on that article.
        Object[][] cases = {{ActivityDangQunSiFengList.class, "四风建设监督", "6", "监督到位", "李四 要常抓不懈。"},
                {ActivityQunZongLiYi.class, "为群众办实事", "9", "办得好", "李四 实事要办实。"},
                {ActivityHuoDongFengCai.class, "群众路线教育活动剪影", "8", "很受教育", "张三 活动很有意义。"}};
        for (Object[] c : cases) {
            Activity list = tab(ActivityQunZJiaoYuHome.class, (Class<? extends Activity>) c[0]);
            ActivityListContentCommentBase detail = tap(list, LIST, (String) c[1], ActivityListContentCommentBase.class);
            // Waits for both the title and the existing comment, so the comment button is pressed
            // only after the detail has loaded.
            waitFor(() -> text(detail, R.id.itemtab_txt_tit).equals(c[1]) && rows(detail, R.id.ListViewComemt).contains((String) c[4]));
            click(detail, R.id.ButtonComment);
            ((EditText) popup().findViewById(R.id.EditTextComment)).setText((String) c[3]);
            popup().findViewById(R.id.ButtonCommentSend).performClick();
            waitFor(() -> rows(detail, R.id.ListViewComemt).contains((String) c[3]));
            // The stored comment must point at the article's document id, for example 6 in the
            // first case.
            assertEquals(c[2], stored("comments", "content", (String) c[3]).getString("document_id"));
            // Opening the article a second time must load the new comment with the poster's
            // nickname in front of it.
            ActivityListContentCommentBase again = tap(list, LIST, (String) c[1], ActivityListContentCommentBase.class);
            waitFor(() -> rows(again, R.id.ListViewComemt).contains("张三 " + c[3]));
        }
    }

    @Test
    public void consultationOpinionIsStored() throws Exception {
        Activity list = tab(ActivityQunZJiaoYuHome.class, ActivityDangzhengqiuYiJian.class);
        ActivityListContentBase detail = tap(list, LIST, "征求对支部工作的意见", ActivityListContentBase.class);
        // The detail screen offers a feedback button, whose label is padded with a space on each
        // side.
        assertEquals(" 反馈意见 ", text(detail, R.id.right_button));
        click(detail, R.id.right_button);
        ActivityFeedBack form = next(detail, ActivityFeedBack.class);
        assertEquals("征求反馈", text(form, R.id.base_title));
        type(form, R.id.EditTextFeedBack, "多开展志愿服务");
        click(form, R.id.right_button);
        waitFor(form::isFinishing);
        // The opinion is stored with a space after the typed text, so the lookup value must
        // include that space.
        JSONObject opinion = stored("opinions", "content", "多开展志愿服务 ");
        assertEquals("index/relpy_zqyj", opinion.getString("type"));
        assertEquals("7", opinion.getString("document_id"));
    }

    @Test
    public void publishingWithAPhotoShowsInTheList() throws Exception {
        login("dw", "123456");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Each case holds the tab screen, the category the post must be stored under, and whether
        // the photo comes from the camera or the gallery button.
        Object[][] cases = {{ActivityDangQunSiFengList.class, "sfjd", R.id.ButtonCerma},
                {ActivityQunZongLiYi.class, "wwqzsly", R.id.ButtonPhoto}, {ActivityHuoDongFengCai.class, "qzjylxfc", R.id.ButtonCerma}};
        for (Object[] c : cases) {
            Activity list = tab(ActivityQunZJiaoYuHome.class, (Class<? extends Activity>) c[0]);
            assertTrue(list.findViewById(R.id.right_button).isShown());
            click(list, R.id.right_button);
            ActivitySiFengJianShe form = next(list, ActivitySiFengJianShe.class);
            String said = "随手拍" + c[1];
            type(form, R.id.EditTextSiFeng, said);
            click(form, (Integer) c[2]);
            // The pending request is answered with an 8 by 8 bitmap under the data extra, which is
            // the key a camera returns its thumbnail under. No camera or gallery is actually used.
            IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
            shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK,
                    new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
            // The toast record is cleared so that an earlier toast cannot satisfy the wait below.
            ShadowToast.reset();
            click(form, R.id.right_button);
            waitFor(() -> "发布成功，您的信息已提交数据中心！".equals(toast()));
            JSONObject item = stored("articles", "title", said);
            assertEquals(c[1], item.getString("category"));
            byte[] photo = Files.readAllBytes(new File(data, item.getString("savename")).toPath());
            // 0xFF 0xD8 is the JPEG start-of-image marker, so the photo was written as JPEG.
            assertEquals((byte) 0xFF, photo[0]);
            assertEquals((byte) 0xD8, photo[1]);
            // The list is opened again and the new title tapped, which checks that the post is
            // listed.
            tap(tab(ActivityQunZJiaoYuHome.class, (Class<? extends Activity>) c[0]), LIST, said, ActivityListContentCommentBase.class);
        }
    }

    /** A failed load closes its loading dialog; a failed load-more can be retried. */
    @Test
    public void failedLoadsCanBeRetried() throws Exception {
        for (Class<? extends Activity> c : List.of(ActivityDangQunSiFengList.class, ActivityDangzhengqiuYiJian.class,
                ActivityHuoDongFengCai.class, ActivityQunZongLiYi.class)) {
            // Each of the four tabs goes through the failed-load check in turn.
            failsToLoad(() -> tab(ActivityQunZJiaoYuHome.class, c));
        }
        loadMoreIsRetried(() -> tab(ActivityQunZJiaoYuHome.class, ActivityQunZongLiYi.class), LIST, "wwqzsly");
    }

    @Test
    public void commentRowReusedForACommenterWithoutAvatarShowsTheDefault() throws Exception {
        // Writes a 4 by 4 PNG avatar. Its width of 4 tells it apart from the default image.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", new File(data, "ava8.png"));
        Activity list = tab(ActivityQunZJiaoYuHome.class, ActivityHuoDongFengCai.class);
        ListView lv = (ListView) tap(list, LIST, "群众路线教育活动剪影", ActivityListContentCommentBase.class).findViewById(R.id.ListViewComemt);
        waitFor(() -> lv.getChildCount() > 0);
        View row = lv.getChildAt(0);
        ImageView header = (ImageView) row.findViewById(R.id.ImageViewHeader);
        RetComment comment = (RetComment) lv.getAdapter().getItem(0);
        comment.setAva("/Uploads/Download/ava8.png");
        // Passing the existing row as the convert view rebinds it the way a list recycles rows.
        lv.getAdapter().getView(0, row, lv);
        waitFor(() -> ((BitmapDrawable) header.getDrawable()).getBitmap().getWidth() == 4);
        comment.setAva("");
        // Rebinding with an empty avatar must replace the 4-pixel image. Otherwise the recycled
        // row would keep the previous commenter's avatar.
        lv.getAdapter().getView(0, row, lv);
        assertNotEquals(4, ((BitmapDrawable) header.getDrawable()).getBitmap().getWidth());
    }
}
