package com.zalranex.numjiandang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.zalranex.numjiandang.activity.ActivityHome;
import com.zalranex.numjiandang.activity.ActivityLogin;
import com.zalranex.numjiandang.activity.R;
import com.zalranex.numjiandang.httpclient.MyHttpClient;
import com.zalranex.numjiandang.view.XListView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.After;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** Base of the job tests: the backend stand-in (on numjiandang.backend.port, else a free port), the address setting pointed at it. */
public abstract class AppTest {
    /**
     * Shared by every test class in the JVM. It is started only once, so rows that a test adds to
     * or removes from backend.db stay for later tests unless that test restores them, as the tests
     * here do in finally blocks.
     */
    protected static BackendServer backend;
    protected static File data;

    @BeforeClass
    public static void startBackend() throws Exception {
        if (backend == null) {
            data = Files.createTempDirectory("backend").toFile();
            backend = BackendServer.start(Integer.getInteger("numjiandang.backend.port", 0), data);
        }
        // Installed only when the client doesn't already have one, so a later test class keeps the
        // same pool and its count instead of losing requests counted on a replaced pool.
        if (!(http() instanceof CountedPool)) {
            client().setThreadPool(new CountedPool());
        }
        down(false);
    }

    /** While down, every request the app sends gets a 404 (the stand-in sees the path /down). */
    @After
    public void up() {
        // Runs even when a test fails between down(true) and down(false), so later tests never
        // start against the 404 address.
        down(false);
    }

    protected static void down(boolean down) {
        System.setProperty("numjiandang.server", "http://127.0.0.1:" + backend.port() + (down ? "/down?" : ""));
    }

    /** Opens the screen with the backend down: its loading dialog shows, then closes on the failure. */
    protected static <T extends Activity> T failsToLoad(Callable<T> screen) throws Exception {
        down(true);
        // Taken before the screen opens, so the first wait notices the screen's own loading dialog
        // rather than one left over from an earlier screen.
        Dialog before = ShadowDialog.getLatestDialog();
        T a = screen.call();
        waitFor(() -> ShadowDialog.getLatestDialog() != before);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Back up before returning, so the caller's next request reaches the backend.
        down(false);
        return a;
    }

    /** Runs the main looper until the condition holds (HTTP answers arrive on other threads). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 1200 rounds with a 25 ms sleep each, about 30 s in sleeps plus the looper work.
        for (int i = 0; i < 1200; i++) {
            // The looper is idled before each check because HTTP answers are posted to the main
            // looper, and under Robolectric they run only when it is idled.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(25);
        }
        // The final check still passes if the condition became true during the last sleep.
        assertTrue("timed out", condition.call());
    }

    protected static <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent());
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // Only the target class is set, so the extras and action the app put on a recorded intent
        // are kept.
        intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), cls);
        ActivityController<T> c = Robolectric.buildActivity(cls, intent);
        return c.setup().get();
    }

    /** The activity the given one started last, created and resumed. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> cls) {
        // Takes the intent off Robolectric's record of started activities, so each started screen
        // is returned once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no " + cls.getSimpleName() + " started", intent != null
                && cls.getName().equals(intent.getComponent().getClassName()));
        return start(cls, intent);
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static void click(Activity a, int id) {
        View v = a.findViewById(id);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Logs in through the login screen; returns the fresh home screen it opens. */
    protected static ActivityHome login(String user, String pwd) throws Exception {
        ActivityLogin login = start(ActivityLogin.class);
        type(login, R.id.EditTextUserId, user);
        type(login, R.id.EditTextUserPwd, pwd);
        click(login, R.id.ButtonLogin);
        // Finishing is the login screen's sign of a successful answer. The home screen is only
        // fetched after that.
        waitFor(login::isFinishing);
        return next(login, ActivityHome.class);
    }

    /** Starts the given tab screen of a tab home (Robolectric's TabHost only records them). */
    protected static <T extends Activity> T tab(Class<? extends TabActivity> home, Class<T> cls) {
        TabHost host = start(home).getTabHost();
        for (int i = 0; i < host.getChildCount(); i++) {
            View label = host.getChildAt(i).findViewById(R.id.itemtab_txt_name);
            // Looks the spec up with the label's text as its tag. Children without the label view
            // are skipped.
            TabHost.TabSpec spec = label == null ? null : shadowOf(host).getSpecByTag(((TextView) label).getText().toString());
            Intent intent = spec == null ? null : shadowOf(spec).getContentAsIntent();
            if (intent != null && cls.getName().equals(intent.getComponent().getClassName())) {
                return start(cls, intent);
            }
        }
        throw new AssertionError(home.getSimpleName() + " has no tab " + cls.getSimpleName());
    }

    /** The text each row of the list shows (list headers and footers left out). */
    protected static List<String> rows(ListView lv) {
        List<String> rows = new ArrayList<String>();
        // getCount includes headers and footers. For example, 1 header, 10 rows and 1 footer give
        // a count of 12, and i runs from 1 to 10.
        for (int i = lv.getHeaderViewsCount(); i < lv.getCount() - lv.getFooterViewsCount(); i++) {
            rows.add(texts(lv.getAdapter().getView(i, null, lv)));
        }
        return rows;
    }

    protected static String rows(Activity a, int listId) {
        return rows((ListView) a.findViewById(listId)).toString();
    }

    /** The list position of the first row showing the text, or -1. */
    protected static int index(ListView lv, String text) {
        int i = rows(lv).stream().map(r -> r.contains(text)).toList().indexOf(true);
        // Adds the header count back, so the result can be passed straight to performItemClick.
        // For example, 1 header and a match in row 0 give 1.
        return i < 0 ? i : i + lv.getHeaderViewsCount();
    }

    /** The texts of the view's visible TextViews. */
    protected static String texts(View v) {
        // Only a TextView's own visibility is checked. A visible TextView inside a hidden group is
        // still collected. Each text is followed by a space.
        String s = v instanceof TextView && v.getVisibility() == View.VISIBLE ? ((TextView) v).getText() + " " : "";
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            s += texts(((ViewGroup) v).getChildAt(i));
        }
        return s;
    }

    /** Waits for the list row showing the text, taps it and returns the screen it opens. */
    protected static <T extends Activity> T tap(Activity a, int listId, String text, Class<T> cls) throws Exception {
        ListView list = (ListView) a.findViewById(listId);
        waitFor(() -> index(list, text) >= 0);
        int i = index(list, text);
        list.performItemClick(null, i, i);
        return next(a, cls);
    }

    /** The content of the popup shown last. */
    protected static View popup() {
        return shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** The stand-in's stored row whose key has the value, or null. */
    protected static JSONObject stored(String table, String key, String value) {
        JSONArray rows = backend.db.getJSONArray(table);
        for (int i = 0; rows != null && i < rows.size(); i++) {
            if (value.equals(rows.getJSONObject(i).getString(key))) {
                return rows.getJSONObject(i);
            }
        }
        return null;
    }

    /**
     * With 21 more rows of the category, a failed load-more ends the list's footer and the next load-more asks the
     * same page (the category's eleventh row shows); the rows are taken out again.
     */
    protected static void loadMoreIsRetried(Callable<Activity> screen, int listId, String category) throws Exception {
        JSONArray articles = backend.db.getJSONArray("articles");
        List<Object> added = new ArrayList<Object>();
        for (int i = 0; i < 21; i++) {
            // Ids 9000 to 9020 and titles 续页0 to 续页20. With 21 rows the category fills more than
            // two pages of ten.
            added.add(new JSONObject().fluentPut("id", "" + (9000 + i)).fluentPut("category", category).fluentPut("title", "续页" + i));
        }
        articles.addAll(added);
        try {
            Activity a = screen.call();
            ListView lv = (ListView) a.findViewById(listId);
            waitFor(() -> rows(lv).size() == 10);
            failsToLoadMore(a);
            waitFor(() -> rows(lv).size() > 10);
            // Counts in store order, including any rows of the category that were already stored,
            // so skip(10) gives the row that should open page two.
            String eleventh = articles.stream().map(r -> (JSONObject) r).filter(r -> category.equals(r.getString("category")))
                    .skip(10).findFirst().get().getString("title");
            assertTrue(rows(lv).get(10).contains(eleventh));
        } finally {
            // Removed in finally so the shared store is restored even when an assertion fails.
            articles.removeAll(added);
        }
    }

    /** Waits until every request handed to the app's HTTP client has ended, then runs the answers on the main looper. */
    protected static void idleHttp() throws Exception {
        CountedPool threads = (CountedPool) http();
        // a request handed to an idle thread is not active until that thread wakes: count the ended ones
        waitFor(() -> threads.getCompletedTaskCount() == threads.handed.get());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The client's own kind of pool (a cached one) that counts the requests it is handed. */
    static class CountedPool extends ThreadPoolExecutor {
        final AtomicLong handed = new AtomicLong();

        CountedPool() {
            // Same settings as a cached pool: no core threads, no limit, 60 s idle. The
            // SynchronousQueue hands each request to a thread at once and never queues it.
            super(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS, new SynchronousQueue<>());
        }

        @Override
        public void execute(Runnable request) {
            // Counted before it is handed on, so handed is never below the number of completed
            // tasks.
            handed.incrementAndGet();
            super.execute(request);
        }
    }

    /** The threads of the app's HTTP client. */
    protected static ThreadPoolExecutor http() throws Exception {
        // Depends on the private field names threadPool and client.
        Field pool = AsyncHttpClient.class.getDeclaredField("threadPool");
        pool.setAccessible(true);
        return (ThreadPoolExecutor) pool.get(client());
    }

    private static AsyncHttpClient client() throws Exception {
        Field client = MyHttpClient.class.getDeclaredField("client");
        client.setAccessible(true);
        return (AsyncHttpClient) client.get(MyHttpClient.getInstance(null));
    }

    /** Load-more with the backend down ends the footer; the next load-more, with it up, is asked. */
    protected static void failsToLoadMore(Activity a) throws Exception {
        // The footer content must be visible, meaning the list has more to load, before load-more
        // can be pressed.
        View more = a.findViewById(R.id.xlistview_footer_content), hint = a.findViewById(R.id.xlistview_footer_hint_textview);
        assertEquals(View.VISIBLE, more.getVisibility());
        down(true);
        more.performClick();
        // The hint showing is the sign that the failed answer has arrived.
        waitFor(() -> hint.getVisibility() == View.VISIBLE);
        down(false);
        // Not awaited here: the caller checks the rows this second request brings.
        more.performClick();
    }

    /** Presses the list row showing the text for a long press: its dialog shows, no screen opens. */
    protected static void hold(Activity a, String text, String prompt) throws Exception {
        ListView lv = (ListView) a.findViewById(R.id.ListViewRecentContact);
        waitFor(() -> index(lv, text) >= 0);
        int i = index(lv, text);
        lv.setSelection(i);
        // Scrolling happens on layout, so the row is only pressed once it is on screen.
        waitFor(() -> lv.getFirstVisiblePosition() <= i && i <= lv.getLastVisiblePosition());
        // getChildAt counts from the first visible row. For example, with row 3 first visible,
        // position 5 is child 2.
        longPress(lv.getChildAt(i - lv.getFirstVisiblePosition()));
        assertEquals(prompt, ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.TextviewDelTiShi)).getText().toString());
        // A long press must not also count as a click that opens the chat.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /** Presses the view as long as a long press takes, then lifts the finger. */
    protected static void longPress(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        long down = SystemClock.uptimeMillis();
        // The 5 px offset puts the touch inside the view rather than on its corner.
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5, 0));
        // Twice the long-press timeout, so the long-press callback fires before the finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() * 2));
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, at[0] + 5, at[1] + 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Pulls the list down far enough to refresh it. */
    protected static void pull(XListView list) {
        // Down at y 10, then a drag to y 400: a 390 px pull.
        for (int[] m : new int[][] {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}}) {
            MotionEvent ev = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), m[0], 10, m[1], 0);
            list.dispatchTouchEvent(ev);
            ev.recycle();
        }
    }

    /** Pulls the list to refresh when the backend has no rows left for it: the list ends up empty. */
    protected static void pullsEmpty(XListView list) throws Exception {
        // Cleared first, so a "没有更多" from an earlier refresh doesn't end the wait.
        ShadowToast.reset();
        pull(list);
        waitFor(() -> "没有更多".equals(toast()));
        assertEquals(List.of(), rows(list));
    }
}
