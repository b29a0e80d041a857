/*
 * Drives an XListView inside a Robolectric activity with synthetic touch events and clicks,
 * recording listener callbacks in calls. setUp attaches a two-row adapter and idles the main
 * looper so rows are laid out before any test reads child views. The tests check that a header
 * takes adapter position 0 and is disabled, that a long downward drag triggers onRefresh once, and
 * that a footer tap reaches onLoadMore only after setPullLoadEnable(true).
 */
package com.zalranex.numjiandang.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.zalranex.numjiandang.activity.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XListViewTest {

    private XListView listView;
    /**
     * Callback names in arrival order; tests compare the whole list, so an extra or repeated
     * callback fails them.
     */
    private final List<String> calls = new ArrayList<String>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        listView = new XListView(activity, null);
        listView.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, Arrays.asList("a", "b")));
        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                calls.add("refresh");
            }

            @Override
            public void onLoadMore() {
                calls.add("loadMore");
            }
        });
        activity.setContentView(listView);
        // Runs the pending layout pass so getChildAt returns measured rows with real positions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both the current uptime, with zero meta state; the event
        // comes from the MotionEvent pool, hence the recycle after dispatch.
        MotionEvent ev = MotionEvent.obtain(now, now, action, x, y, 0);
        listView.dispatchTouchEvent(ev);
        ev.recycle();
    }

    @Test
    public void firstItemIsClickedAsPositionOneAndHeaderIsNotClickable() {
        final List<Integer> clicked = new ArrayList<Integer>();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                clicked.add(position);
            }
        });
        // Child 0 is the header view, so the first data row is child 1.
        View row = listView.getChildAt(1);
        float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        // The list posts item clicks instead of running them inside ACTION_UP, so the looper must
        // advance before clicked holds anything.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(Arrays.asList(1), clicked);
        assertEquals("a", listView.getItemAtPosition(1));
        assertEquals(1, listView.getHeaderViewsCount());
        assertFalse(listView.getAdapter().isEnabled(0));
    }

    @Test
    public void pullingDownPastTheHeaderCallsOnRefresh() {
        touch(MotionEvent.ACTION_DOWN, 10, 10);
        touch(MotionEvent.ACTION_MOVE, 10, 400);
        touch(MotionEvent.ACTION_UP, 10, 400);

        assertEquals(Arrays.asList("refresh"), calls);
    }

    @Test
    public void tappingTheFooterCallsOnLoadMoreOnlyWhenEnabled() {
        // This first click happens while pull-load is still off and must leave calls empty.
        listView.findViewById(R.id.xlistview_footer_content).performClick();
        listView.setPullLoadEnable(true);
        listView.findViewById(R.id.xlistview_footer_content).performClick();

        assertEquals(Arrays.asList("loadMore"), calls);
    }
}
