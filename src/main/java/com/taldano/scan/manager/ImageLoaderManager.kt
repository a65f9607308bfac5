/*
 * Same Glide-backed ImageLoader as GlideImageLoader: it loads the path into the view, and a null
 * context or view throws.
 */
package com.taldano.scan.manager

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.yuyh.library.imgsel.common.ImageLoader

class ImageLoaderManager : ImageLoader {
    override fun displayImage(context: Context?, path: String?, imageView: ImageView?) {
        Glide.with(context!!).load(path).into(imageView!!)

    }

}
