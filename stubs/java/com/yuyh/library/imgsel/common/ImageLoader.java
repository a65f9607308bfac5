// Stand-in for ImageSelector (com.yuyh.library.imgsel), not served by any registry: the picture loader the app supplies.
package com.yuyh.library.imgsel.common;

import android.content.Context;
import android.widget.ImageView;

public interface ImageLoader {
    void displayImage(Context context, String path, ImageView imageView);
}
