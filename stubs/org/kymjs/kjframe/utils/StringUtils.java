// Stand-in for KJFrameForAndroid's StringUtils (the library is not served by any package
// registry): only isEmpty, which the app calls.
package org.kymjs.kjframe.utils;

public final class StringUtils {

    private StringUtils() {
    }

    /** True for null, "" and text of white space only. */
    public static boolean isEmpty(CharSequence input) {
        return input == null || input.toString().trim().isEmpty();
    }
}
