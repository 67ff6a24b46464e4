package com.lanbelor.acropolis.mobile.view.openclass.authoringtool

import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.bumptech.glide.request.transition.Transition
import com.lanbelor.acropolis.mobile.extensions.showKeyboard
import com.lanbelor.acropolis.mobile.model.data.OpenClass

/**
 * Glide target of an image row of the authoring tool (written like the YouTube row's target in
 * OpenClassAuthoringAdapter.bindYoutube): shows the image stretched to the view, which
 * resizeViewRatio sized to the image ratio, keeps the path that loaded as the image's path, and
 * then gives the caption the focus that a newly added row waits for.
 */
class PhotoLoadListener(private val holder: OpenClassAuthoringAdapter.PhotoViewHolder,
                        view: ImageView,
                        private val adapter: OpenClassAuthoringAdapter,
                        private val filePath: String,
                        private val image: OpenClass.Image,
                        private val captionHolder: OpenClassAuthoringAdapter.BaseViewHolder) : DrawableImageViewTarget(view) {

    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
        super.onResourceReady(resource, transition)
        holder.imageView.scaleType = ImageView.ScaleType.FIT_XY
        if (filePath.isNotEmpty()) {
            image.filePath = filePath
        }
        if (adapter.focusPending) {
            adapter.focusPending = false
            captionHolder.captionEditText.requestFocus()
            captionHolder.captionEditText.showKeyboard()
        }
    }
}
