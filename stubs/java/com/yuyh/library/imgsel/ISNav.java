// Stand-in for ImageSelector (com.yuyh.library.imgsel), not served by any registry: keeps the picture loader.
package com.yuyh.library.imgsel;

import com.yuyh.library.imgsel.common.ImageLoader;

public class ISNav {
    private static final ISNav INSTANCE = new ISNav();
    private ImageLoader imageLoader;

    public static ISNav getInstance() {
        return INSTANCE;
    }

    public void init(ImageLoader loader) {
        imageLoader = loader;
    }
}
