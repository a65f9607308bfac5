/*
 * Provides PictureSelector's image loading through Glide. Plain loads go straight into the
 * ImageView, and folder and grid thumbnails are decoded at fixed sizes and center-cropped. The
 * preview path first decodes a full Bitmap, so it can choose between the normal ImageView and a
 * zoomable long-image view. createGlideEngine hands out one shared instance.
 */
package com.taldano.scan.manager

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.luck.picture.lib.engine.ImageEngine
import com.luck.picture.lib.listener.OnImageCompleteCallback
import com.luck.picture.lib.tools.MediaUtils
import com.luck.picture.lib.widget.longimage.ImageSource
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView

/**
 * PictureSelector 的 Glide 图片加载引擎
 */
class GlideEngine private constructor() : ImageEngine {

    override fun loadImage(context: Context, url: String, imageView: ImageView) {
        Glide.with(context).load(url).into(imageView)
    }

    /**
     * 预览大图，长图交给 SubsamplingScaleImageView 显示
     */
    override fun loadImage(
        context: Context, url: String, imageView: ImageView,
        longImageView: SubsamplingScaleImageView?, callback: OnImageCompleteCallback?
    ) {
        // The loading indicator is shown before the request and hidden in both onResourceReady and
        // onLoadFailed, so a failed load does not leave it showing.
        callback?.onShowLoading()
        Glide.with(context).asBitmap().load(url).into(object : CustomTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                callback?.onHideLoading()
                // The long-image test uses the decoded bitmap's pixel size. If no long view was
                // passed, a long image falls back to the plain ImageView.
                val isLong = MediaUtils.isLongImg(resource.width, resource.height)
                if (isLong && longImageView != null) {
                    longImageView.visibility = View.VISIBLE
                    imageView.visibility = View.GONE
                    longImageView.isQuickScaleEnabled = true
                    longImageView.isZoomEnabled = true
                    longImageView.setImage(ImageSource.cachedBitmap(resource))
                } else {
                    // Each branch sets both visibilities, so whichever view an earlier image used
                    // is switched off.
                    longImageView?.visibility = View.GONE
                    imageView.visibility = View.VISIBLE
                    imageView.setImageBitmap(resource)
                }
            }

            override fun onLoadFailed(errorDrawable: Drawable?) {
                callback?.onHideLoading()
            }

            override fun onLoadCleared(placeholder: Drawable?) {}
        })
    }

    override fun loadFolderImage(context: Context, url: String, imageView: ImageView) {
        // Folder covers are decoded as Bitmaps at 180×180 and center-cropped. Grid cells below use
        // 200×200 without forcing a Bitmap.
        Glide.with(context).asBitmap().load(url).override(180, 180).centerCrop().into(imageView)
    }

    override fun loadGridImage(context: Context, url: String, imageView: ImageView) {
        Glide.with(context).load(url).override(200, 200).centerCrop().into(imageView)
    }

    companion object {
        private val instance by lazy { GlideEngine() }

        fun createGlideEngine(): GlideEngine = instance
    }
}
