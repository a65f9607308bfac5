/*
 * Implements the image selector's ImageLoader by passing each path to Glide; a null context or
 * view throws NullPointerException.
 */
package com.taldano.scan.manager

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.yuyh.library.imgsel.common.ImageLoader

class GlideImageLoader : ImageLoader {
    override fun displayImage(context: Context?, path: String?, imageView: ImageView?) {
        Glide.with(context!!).load(path).into(imageView!!)
    }
}
