package com.lanbelor.acropolis.mobile.view.openclass.authoringtool

import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.bumptech.glide.request.transition.Transition
import com.lanbelor.acropolis.mobile.extensions.showKeyboard

/**
 * Glide target of a video row of the authoring tool (written like the YouTube row's target in
 * OpenClassAuthoringAdapter.bindYoutube): shows the CDN's thumbnail, then gives the caption the
 * focus that a newly added row waits for.
 */
class VideoThumbnailListener(private val holder: OpenClassAuthoringAdapter.VideoViewHolder,
                             view: ImageView,
                             private val adapter: OpenClassAuthoringAdapter,
                             private val thumbnailPath: String,
                             private val captionHolder: OpenClassAuthoringAdapter.BaseViewHolder) : DrawableImageViewTarget(view) {

    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
        super.onResourceReady(resource, transition)
        if (adapter.focusPending) {
            adapter.focusPending = false
            captionHolder.captionEditText.requestFocus()
            captionHolder.captionEditText.showKeyboard()
        }
    }
}
