// Stand-in for the com.chanven.lib.cptr pull-to-refresh library (not served by any package registry): a FrameLayout that starts a refresh when its content (child 0) is pulled down from the top and released; no header view or animation.
package com.chanven.lib.cptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class PtrFrameLayout extends FrameLayout {

    private final int touchSlop;
    private final float pullThreshold;
    private PtrHandler handler;
    private boolean refreshing;
    private boolean pulling;
    private float downX;
    private float downY;

    public PtrFrameLayout(Context context) {
        this(context, null);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        pullThreshold = 60 * context.getResources().getDisplayMetrics().density;
    }

    public void setPtrHandler(PtrHandler handler) {
        this.handler = handler;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void refreshComplete() {
        refreshing = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startGesture(ev);
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            trackPull(ev);
        }
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (handler == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached only when no child took the touch; keep the gesture so a pull can follow.
                startGesture(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                trackPull(ev);
                break;
            case MotionEvent.ACTION_UP:
                if (pulling && !refreshing && ev.getY() - downY > pullThreshold) {
                    refreshing = true;
                    handler.onRefreshBegin(this);
                }
                endPull();
                break;
            case MotionEvent.ACTION_CANCEL:
                endPull();
                break;
        }
        return true;
    }

    private void startGesture(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        pulling = false;
    }

    /** Starts a pull on a downward drag past the touch slop at the content's top; moves the content along. */
    private void trackPull(MotionEvent ev) {
        float dy = ev.getY() - downY;
        if (!pulling) {
            pulling = handler != null && !refreshing && dy > touchSlop
                    && dy > Math.abs(ev.getX() - downX)
                    && handler.checkCanDoRefresh(this, getChildAt(0), null);
        }
        View content = getChildAt(0);
        if (pulling && content != null) {
            content.setTranslationY(Math.max(0, dy) / 2);
        }
    }

    private void endPull() {
        pulling = false;
        View content = getChildAt(0);
        if (content != null) {
            content.setTranslationY(0);
        }
    }
}
