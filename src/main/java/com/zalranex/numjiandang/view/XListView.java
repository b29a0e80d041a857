/*
 * Adds pull-down refresh and pull-up loading to a ListView. onTouchEvent turns drags at the top
 * into header height; released past the header content's height, it latches refreshing and calls
 * onRefresh. Upward drags at the bottom build up in pullUp and start loading once past
 * PULL_LOAD_DISTANCE, as does tapping the footer. refreshing and loading stay set until the owner
 * calls stopRefresh or stopLoadMore, which blocks repeat callbacks meanwhile.
 */
package com.zalranex.numjiandang.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalranex.numjiandang.activity.R;

/**
 * Pull-to-refresh ListView. Row 0 is always the non-selectable refresh header, so adapter item i
 * sits at position i + 1.
 */
public class XListView extends ListView {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * Raw pixels of upward drag, summed over one gesture, needed to trigger loading.
     */
    private static final int PULL_LOAD_DISTANCE = 50;

    private IXListViewListener listener;
    private View header, headerContent, headerArrow, headerProgress, footerContent, footerProgress;
    private TextView headerHint, headerTime, footerHint;
    /**
     * Pull refresh starts on and loading starts off; the footer stays hidden until
     * setPullLoadEnable(true).
     */
    private boolean refreshEnable = true, loadEnable, refreshing, loading;
    /**
     * lastY is the gesture's previous raw Y, and pullUp sums the upward movement since
     * ACTION_DOWN.
     */
    private float lastY = -1, pullUp;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        header = inflater.inflate(R.layout.xlistview_header, null);
        headerContent = header.findViewById(R.id.xlistview_header_content);
        headerHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
        headerTime = (TextView) header.findViewById(R.id.xlistview_header_time);
        headerArrow = header.findViewById(R.id.xlistview_header_arrow);
        headerProgress = header.findViewById(R.id.xlistview_header_progressbar);
        // A zero height hides the header; pulling works by changing this height, not by scrolling.
        header.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 0));
        addHeaderView(header, null, false);

        View footer = inflater.inflate(R.layout.xlistview_footer, null);
        footerContent = footer.findViewById(R.id.xlistview_footer_content);
        footerProgress = footer.findViewById(R.id.xlistview_footer_progressbar);
        footerHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
        footerContent.setVisibility(GONE);
        footerContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        addFooterView(footer, null, false);
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        refreshEnable = enable;
        headerContent.setVisibility(enable ? VISIBLE : INVISIBLE);
    }

    public void setPullLoadEnable(boolean enable) {
        loadEnable = enable;
        // Also clears loading and restores the idle footer, which is how stopLoadMore resets it.
        loading = false;
        footerContent.setVisibility(enable ? VISIBLE : GONE);
        footerProgress.setVisibility(GONE);
        footerHint.setVisibility(VISIBLE);
        footerHint.setText(R.string.xlistview_footer_hint_normal);
    }

    public void stopRefresh() {
        if (refreshing) {
            refreshing = false;
            setHeaderHeight(0);
        }
    }

    public void stopLoadMore() {
        if (loading) {
            setPullLoadEnable(loadEnable);
        }
    }

    public void setRefreshTime(String time) {
        headerTime.setText(time);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            lastY = ev.getRawY();
            pullUp = 0;
            break;
        case MotionEvent.ACTION_MOVE:
            float dy = ev.getRawY() - lastY;
            lastY = ev.getRawY();
            int height = header.getLayoutParams().height;
            // Downward dy is positive. The header grows while the top row is visible and it is
            // already open or the finger moves down, damped by 1.8, so a 90-pixel drag adds 50.
            if (refreshEnable && !refreshing && getFirstVisiblePosition() == 0 && (height > 0 || dy > 0)) {
                setHeaderHeight(height + (int) (dy / 1.8f));
                setSelection(0);
            } else if (loadEnable && !loading && getLastVisiblePosition() == getCount() - 1 && dy < 0) {
                // getCount includes header and footer, so the branch runs with the footer row
                // visible. Example: moves of -30 and -30 make pullUp 60, past 50, and the hint
                // switches to ready.
                pullUp -= dy;
                footerHint.setText(pullUp > PULL_LOAD_DISTANCE ? R.string.xlistview_footer_hint_ready
                        : R.string.xlistview_footer_hint_normal);
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (!refreshing && header.getLayoutParams().height > 0) {
                // Released taller than the content, refreshing is set before the resize so the
                // hint shows loading, and the header rests at content height; shorter pulls snap
                // back to 0.
                if (header.getLayoutParams().height > headerContent.getHeight()) {
                    refreshing = true;
                    setHeaderHeight(headerContent.getHeight());
                    if (listener != null) {
                        listener.onRefresh();
                    }
                } else {
                    setHeaderHeight(0);
                }
            }
            // startLoadMore checks loadEnable and loading itself, so a long pull while loading is
            // off or running does nothing.
            if (pullUp > PULL_LOAD_DISTANCE) {
                startLoadMore();
            }
            pullUp = 0;
            break;
        }
        // The event is always passed on, so normal scrolling and clicks still work.
        return super.onTouchEvent(ev);
    }

    private void setHeaderHeight(int height) {
        AbsListView.LayoutParams params = (AbsListView.LayoutParams) header.getLayoutParams();
        // Negative heights clamp to 0. Ready means taller than the header content, which turns the
        // arrow 180 degrees.
        params.height = Math.max(height, 0);
        header.setLayoutParams(params);
        boolean ready = params.height > headerContent.getHeight();
        headerArrow.setVisibility(refreshing ? INVISIBLE : VISIBLE);
        headerArrow.setRotation(ready ? 180 : 0);
        headerProgress.setVisibility(refreshing ? VISIBLE : INVISIBLE);
        headerHint.setText(refreshing ? R.string.xlistview_header_hint_loading
                : ready ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
    }

    private void startLoadMore() {
        if (loadEnable && !loading) {
            // Set before the listener runs, so a second tap or re-entrant call cannot fire
            // onLoadMore twice.
            loading = true;
            footerProgress.setVisibility(VISIBLE);
            footerHint.setVisibility(GONE);
            if (listener != null) {
                listener.onLoadMore();
            }
        }
    }
}
