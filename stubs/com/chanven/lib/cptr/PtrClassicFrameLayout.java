// Stand-in for the com.chanven.lib.cptr pull-to-refresh library (not served by any package registry): a PtrFrameLayout that also calls an OnLoadMoreListener when its list content (child 0) shows its last item.
package com.chanven.lib.cptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;

public class PtrClassicFrameLayout extends PtrFrameLayout {

    private OnLoadMoreListener loadMoreListener;
    private boolean loadMoreEnable = true;
    private boolean hasMore = true;
    private boolean loading;

    public PtrClassicFrameLayout(Context context) {
        super(context);
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Call after the content view has been added: the scroll listener goes on child 0 if it is an AbsListView. */
    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        View content = getChildAt(0);
        if (content instanceof AbsListView) {
            ((AbsListView) content).setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                        int totalItemCount) {
                    if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
                            && !loading && hasMore && loadMoreEnable && loadMoreListener != null) {
                        loading = true;
                        loadMoreListener.loadMore();
                    }
                }
            });
        }
    }

    public void loadMoreComplete(boolean hasMore) {
        loading = false;
        this.hasMore = hasMore;
    }

    public void setLoadMoreEnable(boolean enable) {
        loadMoreEnable = enable;
    }
}
