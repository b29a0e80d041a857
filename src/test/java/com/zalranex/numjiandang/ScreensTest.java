/*
 * Smoke-tests the whole app. After logging in, it starts every activity the manifest declares,
 * using the extras that screen's callers send, and then the screen behind each of the nine home
 * tiles. Each screen must stay open and show either a non-empty title or labelled tabs. Tab homes
 * record which tab_items_ arrays their labels begin with, and at the end every such array must
 * have been shown by some home. Problems are collected and reported together, so one broken screen
 * does not hide the others.
 */
package com.zalranex.numjiandang;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.widget.TabHost;
import android.widget.TextView;

import com.zalranex.numjiandang.activity.ActivityHome;
import com.zalranex.numjiandang.activity.R;
import com.zalranex.numjiandang.entity.MessagePrivateContactproson;
import com.zalranex.numjiandang.entity.RetDangxun;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Every declared screen opens with its title (or its tabs), and each home tile opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends AppTest {
    /**
     * Every problem is added here; the single assertion at the end prints them all.
     */
    private final List<String> failures = new ArrayList<String>();
    /**
     * Names of the tab_items_ arrays matched by at least one tab home so far.
     */
    private final Set<String> tabArraysShown = new HashSet<String>();

    @Test
    public void everyScreenOpens() throws Exception {
        ActivityHome home = login("dw", "123456");
        Context app = RuntimeEnvironment.getApplication();
        for (ActivityInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_ACTIVITIES).activities) {
            // The simple name after the last dot selects the extras, so a name ending in
            // .ActivityFeedBack gives ActivityFeedBack.
            open(info.name, extras(info.name.substring(info.name.lastIndexOf('.') + 1)));
        }
        for (int i = 1; i <= 9; i++) {
            // The tiles are looked up by their names, LinearLayout1 to LinearLayout9, through the
            // resources instead of through R fields.
            click(home, home.getResources().getIdentifier("LinearLayout" + i, "id", app.getPackageName()));
            // Reading the next started intent consumes it, so each click's intent is read on its
            // own.
            Intent intent = shadowOf(home).getNextStartedActivity();
            if (intent == null) {
                failures.add("tile " + i + " opens nothing");
            } else {
                open(intent.getComponent().getClassName(), intent);
            }
        }
        // Runs only after every screen and tile was opened, because any tab home may match any
        // array.
        for (Field f : R.array.class.getFields()) {
            if (f.getName().startsWith("tab_items_") && !tabArraysShown.contains(f.getName())) {
                failures.add("no home shows the tabs of " + f.getName());
            }
        }
        assertTrue(failures.toString(), failures.isEmpty());
    }

    private void open(String name, Intent intent) {
        try {
            // Throwable is caught below, so a crash or Error in one screen becomes a single entry
            // and the loops keep going.
            Activity a = start(Class.forName(name).asSubclass(Activity.class), intent);
            if (a.isFinishing()) {
                failures.add(name + " finished at once");
            } else if (a instanceof TabActivity) {
                tabs((TabActivity) a);
            } else if (!a.findViewById(R.id.base_title).isShown() || text(a, R.id.base_title).length() == 0) {
                failures.add(name + " shows no title");
            }
        } catch (Throwable e) {
            e.printStackTrace();
            failures.add(name + ": " + e);
        }
    }

    /**
     * Each tab is labelled; a home whose tabs start with all labels of a tab_items_* array shows that array.
     * Robolectric's TabHost keeps the tab indicators as its own children.
     */
    private void tabs(TabActivity a) throws Exception {
        TabHost host = a.getTabHost();
        List<String> labels = new ArrayList<String>();
        for (int i = 0; i < host.getChildCount(); i++) {
            labels.add(((TextView) host.getChildAt(i).findViewById(R.id.itemtab_txt_name)).getText().toString());
        }
        // A tab home with no tabs, or with an unlabelled tab, is reported together with its
        // labels.
        if (labels.isEmpty() || labels.contains("")) {
            failures.add(a.getClass().getName() + " tabs " + labels);
        }
        for (Field f : R.array.class.getFields()) {
            if (f.getName().startsWith("tab_items_")) {
                // getInt(null) reads the static field, which is the array's resource id.
                List<String> items = Arrays.asList(a.getResources().getStringArray(f.getInt(null)));
                // A prefix match counts. For example, labels A,B,C match an array A,B but not an
                // array B,C, and an array longer than the labels never matches.
                if (labels.size() >= items.size() && labels.subList(0, items.size()).equals(items)) {
                    tabArraysShown.add(f.getName());
                }
            }
        }
    }

    /** The extras the screen's callers put in its intent. */
    private static Intent extras(String screen) {
        Intent intent = new Intent();
        RetDangxun item = new RetDangxun();
        item.setId("1");
        item.setTitle("县委召开党建工作会议");
        item.setContent("<p>会议部署全年党建工作。</p>");
        MessagePrivateContactproson peer = new MessagePrivateContactproson();
        peer.setNickName("张三");
        peer.setFrom_id("zs");
        peer.setMember_id("dw");
        peer.setUid("2");
        switch (screen) {
        // This case has no return, so it falls through. The comment screen gets IS as a boolean
        // true plus the same RETDANGXUN item as the cases below.
        case "ActivityListContentCommentBase":
            intent.putExtra("IS", true);
        case "ActivityListContentBase":
        case "ActivityListContentJiaoYuPlan":
        case "ActivityWebViewBase":
        case "ActivityFeedBack":
        case "ActivityContentMingzhu":
            return intent.putExtra("RETDANGXUN", item);
        case "ActivitySiFengJianShe":
            // Here IS is the string 1, not a boolean.
            return intent.putExtra("IS", "1");
        case "ActivityQunZongJiaoYuPublishBase":
            return intent.putExtra("getstring", "index/uploadfile_dfdj");
        case "ActivityMessageChat":
            return intent.putExtra("MessagePrivateContactproson", peer);
        case "ActivityQunLiaoChat":
            return intent.putExtra("MuserName", "dw1").putExtra("MuserNick", "第一支部");
        // Every other screen starts with an empty intent.
        default:
            return intent;
        }
    }
}
