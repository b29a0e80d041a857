// Stand-in for jfeinstein10's SlidingMenu: wraps the activity's content and lays the setMenu panel
// over it on the LEFT or RIGHT edge, GONE until shown. No sliding, shadows or secondary menu.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int SLIDING_CONTENT = 1;
    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;

    private int mode = LEFT;
    private int behindWidth = LayoutParams.MATCH_PARENT;
    private View menu;

    public SlidingMenu(Context context) {
        super(context);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setBehindWidthRes(int res) {
        behindWidth = getResources().getDimensionPixelSize(res);
    }

    public void setRightBehindWidthRes(int res) {
    }

    public void setShadowDrawable(int res) {
    }

    public void setSecondaryShadowDrawable(int res) {
    }

    public void setShadowWidth(int width) {
    }

    public void setTouchModeAbove(int mode) {
    }

    public void setSecondaryMenu(int layout) {
    }

    /**
     * slideStyle is ignored: content is always moved under this view, which SlidingMenu does only
     * for SLIDING_CONTENT.
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        while (content.getChildCount() > 0) {
            View child = content.getChildAt(0);
            content.removeViewAt(0);
            addView(child);
        }
        content.addView(this);
    }

    public void setMenu(int layout) {
        menu = LayoutInflater.from(getContext()).inflate(layout, this, false);
        menu.setClickable(true);
        menu.setVisibility(GONE);
        addView(menu, new LayoutParams(behindWidth, LayoutParams.MATCH_PARENT, mode == RIGHT ? Gravity.RIGHT : Gravity.LEFT));
    }

    public boolean isSecondaryMenuShowing() {
        return menu.getVisibility() == VISIBLE;
    }

    /**
     * Unlike SlidingMenu, this reveals the setMenu panel rather than a separate secondary menu.
     */
    public void showSecondaryMenu() {
        menu.setVisibility(VISIBLE);
    }

    public void showContent() {
        menu.setVisibility(GONE);
    }
}
