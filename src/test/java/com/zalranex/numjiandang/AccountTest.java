/*
 * Robolectric tests that drive the account, profile, password, version, weather, bookmark and
 * download screens end to end. They run against a backend on the local host whose JSON data,
 * backend.db, the tests read and change directly. Each test acts through views and dialogs, then
 * checks the screen text, the latest toast, stored preferences or the backend records. Tests that
 * change seeded records restore them in a finally block so later tests see the original data.
 * Helpers such as login, start, click, next, tap and waitFor come from AppTest.
 */
package com.zalranex.numjiandang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zalranex.numjiandang.act.dangxun.ActivityDangxunGongZuo;
import com.zalranex.numjiandang.activity.ActivityColl;
import com.zalranex.numjiandang.activity.ActivityHome;
import com.zalranex.numjiandang.activity.ActivityListContentBase;
import com.zalranex.numjiandang.activity.ActivityLogin;
import com.zalranex.numjiandang.activity.ActivityMy;
import com.zalranex.numjiandang.activity.ActivityMyDowmLoad;
import com.zalranex.numjiandang.activity.ActivityMyUserChoosePwd;
import com.zalranex.numjiandang.activity.ActivityMyUserInfo;
import com.zalranex.numjiandang.activity.R;
import com.zalranex.numjiandang.units.SharePreferenceUtil;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.security.Permission;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTest {
    /**
     * Id of the list on both the work-article screen and the bookmark screen; rows() and tap()
     * search it.
     */
    static final int LIST = R.id.XListViewDangxun;
    static final String ARTICLE = "五月党建工作安排";

    @Before
    public void mountSdCard() {
        // Before each test, external storage reports mounted, so code that checks the SD card
        // takes its normal path.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void logoutClearsTheLogin() throws Exception {
        ActivityHome home = login("dw", "123456");
        click(home, R.id.ButtonHomeloginout);
        // Logout ends the process through System.exit. This manager allows every permission check
        // but throws on exit, so the test thread survives to check the result.
        SecurityManager noExit = new SecurityManager() {
            public void checkPermission(Permission p) {
            }

            public void checkExit(int status) {
                throw new SecurityException("exit");
            }
        };
        System.setSecurityManager(noExit);
        try {
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_loginout).performClick();
            fail("the app did not end");
        } catch (SecurityException e) {
        } finally {
            // Removed in finally, so later tests run with no security manager even when the click
            // fails.
            System.setSecurityManager(null);
        }
        assertTrue(home.isFinishing());
        assertEquals("", new SharePreferenceUtil(home).getKEY() + new SharePreferenceUtil(home).getUId());
        home = start(ActivityHome.class);
        // Logged out, the login button reads "登 录" and the logout button leads to the login
        // screen.
        assertEquals("登 录", text(home, R.id.ButtonHomeLogin));
        click(home, R.id.ButtonHomeloginout);
        next(home, ActivityLogin.class);

        // Second route: logging out from the personal centre finishes both screens and clears the
        // same stored values.
        home = login("dw", "123456");
        ActivityMy my = my(home);
        click(my, R.id.setting_logout);
        next(my, ActivityLogin.class);
        assertTrue(my.isFinishing() && home.isFinishing());
        assertEquals("", new SharePreferenceUtil(my).getKEY() + new SharePreferenceUtil(my).getUId());
    }

    @Test
    public void personalCentreShowsTheServersProfile() throws Exception {
        ActivityMy my = my(login("dw", "123456"));
        assertEquals("为人民服务", text(my, R.id.TextViewMessagePrivateLastContent));
    }

    @Test
    public void profileEditIsSavedAndReadBack() throws Exception {
        // stored returns the backend's live record, which the app edits in place; the clone keeps
        // the seed so finally can put it back.
        JSONObject ls = stored("users", "username", "ls"), seed = (JSONObject) ls.clone();
        ActivityMy my = my(login("ls", "123456"));
        click(my, R.id.settingUserinfo);
        ActivityMyUserInfo edit = next(my, ActivityMyUserInfo.class);
        waitFor(shows(edit, R.id.userinfoedit_edt_nick, "李四"));
        type(edit, R.id.userinfoedit_edt_signature, "心系群众");
        click(edit, R.id.userinfoedit_img_avatar);
        // The picker's reply: a 160x160 bitmap under the "data" extra.
        Intent picked = new Intent().putExtra("data", Bitmap.createBitmap(160, 160, Bitmap.Config.ARGB_8888));
        // Delivers that reply to the activity that tapping the avatar started.
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), Activity.RESULT_OK, picked);
        click(edit, R.id.userinfoedit_btn_save);
        waitFor(toasted("修改成功"));
        try {
            // Checks the backend record: sex saved as "0" and the avatar stored as an upload path.
            assertEquals("0", ls.get("sex"));
            assertEquals("Uploads/Download/3.png", ls.get("ava"));
            ActivityMyUserInfo again = start(ActivityMyUserInfo.class);
            waitFor(shows(again, R.id.userinfoedit_edt_nick, "李四"));
            assertEquals("心系群众", text(again, R.id.userinfoedit_edt_signature).trim());
            // Reopened, the screen shows the stored sex "0" as "女".
            assertEquals("女", text(again, R.id.userinfoedit_edt_sex));
        } finally {
            ls.putAll(seed);
        }
    }

    @Test
    public void passwordChangeNeedsTheOldOneAndTheNewOneLogsIn() throws Exception {
        ActivityMy my = my(login("zs", "123456"));
        click(my, R.id.setting_passwrod);
        ActivityMyUserChoosePwd pwd = next(my, ActivityMyUserChoosePwd.class);
        type(pwd, R.id.userinfoedit_old_passwrod, "111111");
        type(pwd, R.id.userinfoedit_new_passwrod, "654321");
        click(pwd, R.id.userinfoedit_btn_save);
        // A wrong old password is refused with a toast before anything changes.
        waitFor(toasted("原密码错误"));
        // Only the old field is retyped; the new one still holds "654321".
        type(pwd, R.id.userinfoedit_old_passwrod, "123456");
        click(pwd, R.id.userinfoedit_btn_save);
        try {
            waitFor(toasted("修改密码成功！"));
            next(pwd, ActivityLogin.class);
            // A successful change returns to the login screen and clears the stored key.
            assertEquals("", new SharePreferenceUtil(pwd).getKEY());
            login("zs", "654321");
        } finally {
            // Puts the seed password back even if a step above fails.
            stored("users", "username", "zs").put("password", "123456");
        }
    }

    @Test
    public void versionCheck() throws Exception {
        ActivityHome home = start(ActivityHome.class);
        click(home, R.id.ButtonNewVistion);
        waitFor(toasted("当前是最新版本"));
        // The live version record: raising its code to "2" makes the next check offer an update,
        // and finally sets it back to "1".
        JSONObject v = backend.db.getJSONObject("version");
        v.put("code", "2");
        try {
            click(home, R.id.ButtonNewVistion);
            waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        } finally {
            v.put("code", "1");
        }
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("检查到新版本，是否立即更新？", ((TextView) d.findViewById(R.id.TextviewDelTiShi)).getText().toString());
        d.findViewById(R.id.btn_del).performClick();
        // Confirming opens the APK link served on the backend's port.
        assertEquals("http://127.0.0.1:" + backend.port() + "/apk/MobileCloudDangjian.apk",
                shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void homeShowsTheWeather() throws Exception {
        ActivityHome home = start(ActivityHome.class);
        // The shown text must equal the backend's weather entry for 兴仁.
        waitFor(shows(home, R.id.TextViewWeather, backend.db.getJSONObject("weather").getString("兴仁")));
        assertTrue(home.findViewById(R.id.LinearLayoutWeather).isShown());

        // the weather service answers an error object without text: home opens without the weather
        System.setProperty("numjiandang.server", "http://127.0.0.1:" + backend.port() + "/777index.php/home/index/checkVersion?");
        // HTTP tasks done so far are counted first, so the wait ends once at least one more
        // request completes; idling the main looper then delivers its callback.
        long answered = http().getCompletedTaskCount();
        ActivityHome plain = start(ActivityHome.class);
        waitFor(() -> http().getCompletedTaskCount() > answered);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(plain.findViewById(R.id.LinearLayoutWeather).isShown());
    }

    @Test
    public void bookmarkIsListedAndRemoved() throws Exception {
        ActivityHome home = login("dw", "123456");
        // The article starts unbookmarked, and clicking the box adds one bookmark on the backend.
        CheckBox box = (CheckBox) article().findViewById(R.id.CheckBoxColl);
        assertFalse(box.isChecked());
        box.performClick();
        waitFor(bookmarks(1));
        click(home, R.id.ButtonHomeContetion);
        ActivityColl coll = next(home, ActivityColl.class);
        waitFor(() -> rows(coll) == 1);
        CheckBox box2 = (CheckBox) tap(coll, LIST, ARTICLE, ActivityListContentBase.class).findViewById(R.id.CheckBoxColl);
        waitFor(box2::isChecked);
        idleHttp(); // being checked re-adds the bookmark (bookmark_add); that request goes before the removal
        box2.performClick();
        waitFor(bookmarks(0));
        ActivityColl empty = start(ActivityColl.class);
        // With none left, the screen shows its empty hint and no rows.
        waitFor(() -> empty.findViewById(R.id.TextViewSerachUserTishi).isShown() && rows(empty) == 0);
        failsToLoad(() -> start(ActivityColl.class));
    }

    /**
     * LegacyRequest replaces the download request shadow, so the destination folder is created
     * under external storage.
     */
    @Test
    @Config(shadows = LegacyRequest.class)
    public void attachmentIsDownloadedOpenedAndDeleted() throws Exception {
        ActivityHome home = login("dw", "123456");
        ActivityListContentBase detail = article();
        waitFor(shows(detail, R.id.itemtab_txt_filename, "点击下载：五月安排.txt"));
        click(detail, R.id.itemtab_txt_filename);
        // The app only queues the download; systemDownloads then fetches it.
        assertEquals("请在我的下载中查看文件", toast());
        systemDownloads();
        File file = new File(Environment.getExternalStorageDirectory(), "numjiandang/User/五月安排.txt");
        // The file under numjiandang/User must hold the attachment's text.
        assertEquals("五月党建工作安排", new String(Files.readAllBytes(file.toPath()), "UTF-8"));

        click(home, R.id.ButtonMyDownLoad);
        ActivityMyDowmLoad downloads = next(home, ActivityMyDowmLoad.class);
        ListView list = (ListView) downloads.findViewById(R.id.Listview);
        assertEquals(1, list.getCount());
        // A plain tap opens the saved file through an intent whose data path is that file.
        list.performItemClick(null, 0, 0);
        assertEquals(file.getPath(), shadowOf(downloads).getNextStartedActivity().getData().getPath());
        longPress(list.getChildAt(0));
        assertEquals(null, shadowOf(downloads).getNextStartedActivity()); // the long press opens no file
        // Confirming the delete dialog removes the file, and a freshly started list is empty.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_del).performClick();
        assertFalse(file.exists());
        assertEquals(0, ((ListView) start(ActivityMyDowmLoad.class).findViewById(R.id.Listview)).getCount());
    }

    /** The system's DownloadManager: fetches every queued request into its destination. */
    private static void systemDownloads() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ShadowDownloadManager dm = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        // Request ids are taken to run from 0 without gaps; the loop stops at the first id with no
        // request.
        for (long id = 0; dm.getRequest(id) != null; id++) {
            ShadowDownloadManager.ShadowRequest r = shadowOf(dm.getRequest(id));
            try (InputStream in = new URL(r.getUri().toString()).openStream()) {
                // Files.copy throws if the destination already exists, so each run needs a clean
                // target.
                Files.copy(in, new File(r.getDestination().getPath()).toPath());
            }
        }
    }

    /** What the platform does for an app with targetSdk 22 (legacy storage): any folder may be named. */
    @Implements(DownloadManager.Request.class)
    public static class LegacyRequest extends ShadowDownloadManager.ShadowRequest {
        @Implementation
        protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
            // dirType becomes a folder directly under the external storage root, created if
            // missing, and subPath is placed inside it.
            File dir = new File(Environment.getExternalStorageDirectory(), dirType);
            dir.mkdirs();
            setDestinationFromBase(dir, subPath);
            return null;
        }
    }

    /** Opens a 干部工作 article with an attachment and waits for its bookmark box. */
    private static ActivityListContentBase article() throws Exception {
        // Opens the work-article list, taps the ARTICLE row and expects the detail screen.
        ActivityListContentBase detail = tap(start(ActivityDangxunGongZuo.class), LIST, ARTICLE, ActivityListContentBase.class);
        waitFor(() -> detail.findViewById(R.id.CheckBoxColl).isShown());
        return detail;
    }

    /** Waits until the app's HTTP client has no request in flight. */
    private static int rows(Activity a) {
        // Counts the rows of the LIST list through the ListView overload of rows.
        return rows((ListView) a.findViewById(LIST)).size();
    }

    private static ActivityMy my(ActivityHome home) throws Exception {
        click(home, R.id.ButtonHomeSetting);
        ActivityMy my = next(home, ActivityMy.class);
        // Waits until the shown user name equals the stored nickname, which marks the profile as
        // loaded.
        waitFor(shows(my, R.id.TextViewMessagePrivateUserName, new SharePreferenceUtil(home).getNickName()));
        return my;
    }

    private static Callable<Boolean> shows(Activity screen, int id, String expected) {
        // Each callable is evaluated again on every waitFor poll, so it reads the screen's current
        // text.
        return () -> expected.equals(text(screen, id));
    }

    private static Callable<Boolean> toasted(String expected) {
        return () -> expected.equals(toast());
    }

    private static Callable<Boolean> bookmarks(int n) {
        // Reads the backend's bookmarks array live, so the count follows each add and removal.
        return () -> backend.db.getJSONArray("bookmarks").size() == n;
    }
}
