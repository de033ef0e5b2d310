// Stand-in for the com.chanven.lib.cptr pull-to-refresh library (not served by any package registry): the callback a PtrFrameLayout asks before and when a pull-down refresh starts.
package com.chanven.lib.cptr;

import android.view.View;

public interface PtrHandler {

    /** Whether a pull down may start a refresh now (header is always null in this stand-in). */
    boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header);

    /** Called once when a pull down is released past the threshold. */
    void onRefreshBegin(PtrFrameLayout frame);
}
