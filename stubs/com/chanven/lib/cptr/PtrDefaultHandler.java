// Stand-in for the com.chanven.lib.cptr pull-to-refresh library (not served by any package registry): a PtrHandler that allows a refresh whenever the content is scrolled to its top.
package com.chanven.lib.cptr;

import android.view.View;
import android.widget.AbsListView;

public abstract class PtrDefaultHandler implements PtrHandler {

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        if (content instanceof AbsListView) {
            AbsListView list = (AbsListView) content;
            return list.getChildCount() == 0
                    || (list.getFirstVisiblePosition() == 0
                        && list.getChildAt(0).getTop() >= list.getPaddingTop());
        }
        return content == null || !content.canScrollVertically(-1);
    }
}
