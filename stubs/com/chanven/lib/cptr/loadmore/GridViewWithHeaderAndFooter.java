// Stand-in for the com.chanven.lib.cptr pull-to-refresh library (not served by any package registry): the app uses this grid as a plain GridView, so no header/footer API is provided.
package com.chanven.lib.cptr.loadmore;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class GridViewWithHeaderAndFooter extends GridView {

    public GridViewWithHeaderAndFooter(Context context) {
        super(context);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
