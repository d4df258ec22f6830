/*
 * Adapts Glide to the EasyPhotos ImageEngine interface, so the photo picker loads images, GIFs and
 * bitmaps through Glide. The constructor is private, so callers reach the one shared engine
 * through the companion's instance property, which creates it on first read.
 */
package cn.com.garrolix.byh.image

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.huantansheng.easyphotos.engine.ImageEngine

class GlideEngine private constructor() : ImageEngine {
    override fun loadPhoto(context: Context, uri: Uri, imageView: ImageView) {
        Glide.with(context)
            .load(uri)
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(imageView)
    }

    override fun loadGifAsBitmap(context: Context, gifUri: Uri, imageView: ImageView) {
        Glide.with(context)
            .asBitmap()
            .load(gifUri)
            .into(imageView)
    }

    override fun loadGif(context: Context, gifUri: Uri, imageView: ImageView) {
        Glide.with(context)
            .asGif()
            .load(gifUri)
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(imageView)
    }

    override fun getCacheBitmap(
        context: Context,
        uri: Uri,
        width: Int,
        height: Int
    ): Bitmap {
        // submit(...).get() blocks the calling thread until Glide has decoded the bitmap at the
        // requested size, and a failed load is thrown from get() instead of returned.
        return Glide.with(context).asBitmap().load(uri).submit(width, height).get()
    }

    companion object {

        /**
         * The getter builds the engine on first read and checks again under the class lock; the
         * private setter leaves the getter as the only writer.
         */
        var instance: GlideEngine? = null
            get() {
                if (field == null) {
                    synchronized(GlideEngine::class.java) {
                        if (field == null)
                            field = GlideEngine()
                    }
                }
                return field
            }
            private set
    }

}
