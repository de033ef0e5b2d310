// Stand-in for the com.chanven.lib.cptr pull-to-refresh library (not served by any package registry): the callback PtrClassicFrameLayout calls when its list reaches the last item.
package com.chanven.lib.cptr.loadmore;

public interface OnLoadMoreListener {

    void loadMore();
}
