/*
 * Pager that keeps its parent from taking touches away and reports a tap to a registered listener.
 * On each press and each move it asks the parent to stop intercepting, as long as it has at least
 * one page. A move that stays within 5 px of the press point counts as a tap. It fires the
 * listener and claims the gesture.
 */
package com.dorderex.communicate.customview;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class MainHotADViewPager extends ViewPager {

    /**
     * Press position saved on ACTION_DOWN; every later move in the gesture is measured against it.
     */
    PointF downPoint1 = new PointF();
    PointF downPoint2 = new PointF();
    OnSingleTouchListener onSingleTouchListener;

    public MainHotADViewPager(Context context) {
        super(context);
    }

    public MainHotADViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            // Only press and move are handled. An up or cancel falls to default and returns false,
            // so a tap with no move event in between never reaches the listener.
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    downPoint1.x = ev.getX();
                    downPoint1.y = ev.getY();
                    // With no pages nothing is requested, so the parent keeps its usual right to
                    // intercept.
                    if (this.getChildCount() > 0) {
                        (this.getParent()).requestDisallowInterceptTouchEvent(true);
                    }
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    if (this.getChildCount() > 0) {
                        (this.getParent()).requestDisallowInterceptTouchEvent(true);
                    }
                    // 垂直移动很小时视为单击
                    if (Math.abs(ev.getX() - downPoint1.x) < 5 && Math.abs(ev.getY() - downPoint1.y) < 5) {
                        // Only a move under 5 px on both axes counts as a tap.
                        onSingleTouch(this);
                        // Returning true takes the gesture from the pages. Under the ViewGroup
                        // contract the child gets a cancel and later events skip this method, so
                        // the listener fires at most once per gesture.
                        return true;
                    }
                    break;
                }
                default:
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    public void onSingleTouch(View view) {
        if (onSingleTouchListener != null) {
            onSingleTouchListener.onSingleTouch(view);
        }
    }

    public void setOnSingleTouchListener(OnSingleTouchListener onSingleTouchListener) {
        this.onSingleTouchListener = onSingleTouchListener;
    }

    public interface OnSingleTouchListener {
        void onSingleTouch(View view);
    }

    private boolean scrollble = true;

    public boolean isScrollble() {
        return scrollble;
    }

    public void setScrollble(boolean scrollble) {
        this.scrollble = scrollble;
    }
}
