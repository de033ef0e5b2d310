package com.wellalia.campuswifi.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;

/**
 * Vertical container around a list that calls its PullToRefreshListener when the list is pulled
 * down from its top by more than 60dp and released. It takes the touch only for such a pull, so
 * the list scrolls and takes taps as usual otherwise.
 */
public class RefreshableView extends LinearLayout {

    public interface PullToRefreshListener {
        void onRefresh();
    }

    private final int touchSlop;
    private final float pullThreshold;
    private PullToRefreshListener listener;
    private AbsListView listView;
    private boolean refreshing;
    private boolean pulling;
    private float downX;
    private float downY;

    public RefreshableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        pullThreshold = 60 * context.getResources().getDisplayMetrics().density;
    }

    /** The id names the caller's list; it plays no part in refreshing. */
    public void setOnRefreshListener(PullToRefreshListener listener, int id) {
        this.listener = listener;
    }

    public void finishRefreshing() {
        refreshing = false;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        findListView();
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
        if (listener == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached only when the list did not take the touch; keep the gesture so a pull can follow.
                startGesture(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                trackPull(ev);
                break;
            case MotionEvent.ACTION_UP:
                if (pulling && !refreshing && ev.getY() - downY > pullThreshold) {
                    refreshing = true;
                    listener.onRefresh();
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
        findListView();
        downX = ev.getX();
        downY = ev.getY();
        pulling = false;
    }

    /** Starts a pull on a downward drag past the touch slop while the list is at its top; moves the list along. */
    private void trackPull(MotionEvent ev) {
        float dy = ev.getY() - downY;
        if (!pulling) {
            pulling = listener != null && !refreshing && dy > touchSlop
                    && dy > Math.abs(ev.getX() - downX) && isListAtTop();
        }
        if (pulling && listView != null) {
            listView.setTranslationY(Math.max(0, dy) / 2);
        }
    }

    private void endPull() {
        pulling = false;
        if (listView != null) {
            listView.setTranslationY(0);
        }
    }

    private boolean isListAtTop() {
        return listView == null || listView.getChildCount() == 0
                || (listView.getFirstVisiblePosition() == 0 && listView.getChildAt(0).getTop() >= 0);
    }

    private void findListView() {
        if (listView != null) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof AbsListView) {
                listView = (AbsListView) getChildAt(i);
                return;
            }
        }
    }
}
