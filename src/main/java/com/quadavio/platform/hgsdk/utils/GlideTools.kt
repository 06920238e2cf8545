/*
 * Wraps Glide for three image jobs: caching a decoded image at a fixed square size, caching the
 * original downloaded bytes, and loading a URL into an ImageView with a fallback drawable. Each
 * call builds its own request from Glide.with(context) and attaches an anonymous RequestListener
 * that only logs through ULog under one tag. Every listener returns false, so Glide still does its
 * usual work of setting the resource, or the error drawable, on the target. The preload methods
 * and load share nothing but Glide's own caches, so a preload only helps a later load whose
 * request matches what was cached.
 */
package com.quadavio.platform.hgsdk.utils

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.quadavio.platform.hgsdk.module.HGResource
import com.quadavio.platform.hgsdk.utils.log.ULog

object GlideTools {
    private const val TAG = "[GLIDE]"

    private fun log(msg: String) {
        ULog.i(TAG, msg)
    }

    private fun error(msg: String, throwable: Throwable?) {
        ULog.e(TAG, msg, throwable)
    }

    /**
     * Caches the transformed resource (RESOURCE strategy) at size by size pixels without
     * displaying it, so a later load reuses this disk entry only when it asks for the same
     * dimensions and options.
     */
    @JvmStatic
    fun preloadProcessedImage(context: Context, url: String, size: Int) {
        log("preloadProcessedImage:$url start")
        Glide.with(context)
            .load(url)
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>,
                    isFirstResource: Boolean
                ): Boolean {
                    error("preloadProcessedImage:$url onLoadFailed", e)
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable,
                    model: Any,
                    target: Target<Drawable>?,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    log("preloadProcessedImage:$url onResourceReady")
                    return false
                }
            })
            .preload(size, size)
    }

    /**
     * Keeps the unmodified source data (DATA strategy) with no target size, so a later decode of
     * this URL at any size can start from disk instead of the network.
     */
    @JvmStatic
    fun preloadOriginalImage(context: Context, url: String) {
        log("preloadOriginalImage:$url start")
        Glide.with(context)
            .load(url)
            .diskCacheStrategy(DiskCacheStrategy.DATA)
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>,
                    isFirstResource: Boolean
                ): Boolean {
                    error("preloadOriginalImage:$url onLoadFailed", e)
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable,
                    model: Any,
                    target: Target<Drawable>?,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    log("preloadOriginalImage:$url onResourceReady")
                    return false
                }
            })
            .preload()
    }

    @JvmStatic
    fun load(context: Context, targetV: ImageView, url: String, defaultResKey: String? = null) {
        // A null key falls back to the hg_sdk_default_icon resource key, and the same id serves as
        // the placeholder while loading and as the error image on failure.
        val drawableId = HGResource.getDrawableId(context, defaultResKey ?: "hg_sdk_default_icon")
        Glide.with(context)
            .load(url)
            .placeholder(drawableId)
            .error(drawableId)
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>,
                    isFirstResource: Boolean
                ): Boolean {
                    error("load:$url onLoadFailed", e)
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable,
                    model: Any,
                    target: Target<Drawable>?,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    log("load:$url onResourceReady")
                    // Reports which DataSource delivered the drawable, to tell whether an earlier
                    // preload was used; any source other than the three listed goes to the generic
                    // branch.
                    when (dataSource) {
                        DataSource.LOCAL -> log("图片来自磁盘缓存（预加载成功）")
                        DataSource.MEMORY_CACHE -> log("图片来自内存缓存（预加载成功）")
                        DataSource.REMOTE -> log("图片来自网络（预加载未命中）")
                        else -> log("其他来源: $dataSource")
                    }
                    return false
                }
            })
            .into(targetV)
    }
}
