package com.lanbelor.acropolis.mobile.view.openclass.authoringtool

import android.graphics.drawable.Drawable
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.lanbelor.acropolis.mobile.model.data.OpenClass

/**
 * Listens to both YouTube thumbnail requests of a row (maxresdefault, then hqdefault): the one
 * that loads becomes the row's thumbnail path, which is saved with the class (written like the
 * header row's listener in OpenClassAuthoringAdapter.bindHeader). Glide still draws the image.
 */
class YoutubeThumbnailListener(private val youtube: OpenClass.Youtube) : RequestListener<Drawable> {

    override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
        youtube.thumbnailPath = model?.toString() ?: ""
        return false
    }

    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
        return false
    }
}
