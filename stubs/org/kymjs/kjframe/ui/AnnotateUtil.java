// Stand-in for KJFrameForAndroid's AnnotateUtil (the library is not served by any package
// registry): binds each @BindView field to its view, and with click = true makes the target,
// a View.OnClickListener, listen to that view's clicks.
package org.kymjs.kjframe.ui;

import android.view.View;

import java.lang.reflect.Field;

public final class AnnotateUtil {

    private AnnotateUtil() {
    }

    public static void initBindView(Object target, View sourceView) {
        for (Class<?> type = target.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                BindView bindView = field.getAnnotation(BindView.class);
                if (bindView == null) {
                    continue;
                }
                View view = sourceView.findViewById(bindView.id());
                if (view == null) {
                    throw new IllegalStateException("no view for @BindView " + field);
                }
                try {
                    field.setAccessible(true);
                    field.set(target, view);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
                if (bindView.click()) {
                    view.setOnClickListener((View.OnClickListener) target);
                }
            }
        }
    }
}
