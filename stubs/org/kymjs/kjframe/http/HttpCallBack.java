// Stand-in for KJFrameForAndroid's HttpCallBack (the library is not served by any package registry):
// called on the main thread with the reply body, or with the failure.
package org.kymjs.kjframe.http;

public abstract class HttpCallBack {

    public void onSuccess(String t) {
    }

    public void onFailure(int errorNo, String strMsg) {
    }
}
