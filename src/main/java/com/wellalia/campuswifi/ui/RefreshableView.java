package com.wellalia.campuswifi.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;

/**
 * Container around a list that calls its PullToRefreshListener when the list is pulled down
 * from its top and released; the pull itself is the cptr library's PtrFrameLayout.
 */
public class RefreshableView extends PtrFrameLayout {

    public interface PullToRefreshListener {
        void onRefresh();
    }

    public RefreshableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The id names the caller's list; it plays no part in refreshing. */
    public void setOnRefreshListener(final PullToRefreshListener listener, int id) {
        setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                listener.onRefresh();
            }
        });
    }

    public void finishRefreshing() {
        refreshComplete();
    }
}
