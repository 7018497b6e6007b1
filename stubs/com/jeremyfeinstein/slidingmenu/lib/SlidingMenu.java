// Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib): holds a menu layout beside the
// activity's content in the window; showing the menu slides the content aside, showing the content slides it back.
// No touch dragging: the touch mode, margin threshold, shadow and fade are only kept.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    public static final int TOUCHMODE_MARGIN = 0;
    public static final int SLIDING_WINDOW = 0;

    private static final int DURATION = 250;

    private final FrameLayout menuFrame;
    private View content;
    private boolean menuShowing;
    private int behindOffset;
    private int touchModeAbove;
    private int touchmodeMarginThreshold;
    private int shadowWidth;
    private Drawable shadowDrawable;
    private boolean fadeEnabled;
    private float fadeDegree;

    public SlidingMenu(Activity activity) {
        super(activity);
        menuFrame = new FrameLayout(activity);
        menuFrame.setVisibility(View.INVISIBLE);
        addView(menuFrame, new LayoutParams(menuWidth(), LayoutParams.MATCH_PARENT));
    }

    public void setTouchModeAbove(int mode) {
        touchModeAbove = mode;
    }

    public void setTouchmodeMarginThreshold(int threshold) {
        touchmodeMarginThreshold = threshold;
    }

    public void setShadowWidthRes(int resId) {
        shadowWidth = getResources().getDimensionPixelSize(resId);
    }

    public void setShadowDrawable(int resId) {
        shadowDrawable = getResources().getDrawable(resId, null);
    }

    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
        menuFrame.getLayoutParams().width = menuWidth();
        menuFrame.requestLayout();
    }

    public void setFadeEnabled(boolean enabled) {
        fadeEnabled = enabled;
    }

    public void setFadeDegree(float degree) {
        fadeDegree = degree;
    }

    // Moves the window's content (decor view's child) into this view and puts this view in its place.
    public void attachToActivity(Activity activity, int slideStyle) {
        // The slideStyle argument is ignored: the library, given SLIDING_CONTENT, moves only the
        // views inside the activity's content frame, but this stub always moves the decor view's
        // first child, so both styles act as SLIDING_WINDOW.
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        content = decor.getChildAt(0);
        decor.removeView(content);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        decor.addView(this, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(int layoutRes) {
        menuFrame.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutRes, menuFrame, true);
    }

    public void showMenu() {
        menuShowing = true;
        menuFrame.setVisibility(View.VISIBLE);
        content.animate().cancel();
        content.animate().translationX(menuWidth()).setDuration(DURATION);
    }

    public void showContent(boolean animate) {
        menuShowing = false;
        content.animate().cancel();
        if (animate) {
            content.animate().translationX(0).setDuration(DURATION).withEndAction(new Runnable() {
                @Override
                public void run() {
                    if (!menuShowing) {
                        menuFrame.setVisibility(View.INVISIBLE);
                    }
                }
            });
        } else {
            content.setTranslationX(0);
            menuFrame.setVisibility(View.INVISIBLE);
        }
    }

    public void toggle() {
        if (menuShowing) {
            showContent(true);
        } else {
            showMenu();
        }
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    private int menuWidth() {
        return getResources().getDisplayMetrics().widthPixels - behindOffset;
    }
}
