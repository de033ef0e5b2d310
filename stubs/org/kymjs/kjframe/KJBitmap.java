// Stand-in for KJFrameForAndroid's KJBitmap (the library is not served by any package registry):
// display() loads the image at the URL on a background thread and shows it in the ImageView.
package org.kymjs.kjframe;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.net.URL;

public class KJBitmap {

    public void display(ImageView imageView, String url) {
        if (url == null || url.isEmpty()) {
            return;
        }
        imageView.setTag(url);
        KJHttp.EXECUTOR.execute(() -> {
            try {
                byte[] bytes = KJHttp.readAll(new URL(url).openStream());
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                KJHttp.MAIN.post(() -> {
                    // A recycled row may have been given another URL meanwhile.
                    if (bitmap != null && url.equals(imageView.getTag())) {
                        imageView.setImageBitmap(bitmap);
                    }
                });
            } catch (Exception e) {
                // The image stays as it was, as when a picture can't be fetched.
            }
        });
    }
}
