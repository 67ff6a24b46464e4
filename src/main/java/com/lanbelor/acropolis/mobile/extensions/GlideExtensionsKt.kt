/*
 * Extends Glide requests to resolve server-relative image paths and to size both the target view
 * and the decoded image. resizeViewRatio builds a bounding box from the screen width minus the
 * parent's padding and a width:height ratio, then hands it to resizeViewFixedSize. That function
 * shrinks the source size into the box, applies the view's minimum size, writes the result into
 * the view's layout params and passes the same size to override. The color helpers and
 * overrideRatio only configure the request.
 */
@file:JvmName("GlideExtensionsKt")

package com.lanbelor.acropolis.mobile.extensions

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.RequestBuilder
import com.lanbelor.acropolis.mobile.GlideRequest
import com.lanbelor.acropolis.mobile.GlideRequests
import com.lanbelor.acropolis.mobile.util.DisplayUtils

/**
 * Glide Request Extensions
 *
 */
fun <T> GlideRequest<T>.loadWithBaseUrl(url: String?): GlideRequest<T> {
    // A null url stays null. A leading '/' gets the acropolis.learning.url system property as a
    // prefix, or the built-in host when that property is unset.
    return load(url?.run {
        // Relative paths are resolved against the server base URL
        if (startsWith("/")) System.getProperty("acropolis.learning.url", "https://media.learning.example") + this else this
    })
}

fun GlideRequests.loadDrawableWithBaseUrl(url: String?): GlideRequest<Drawable> {
    return load(url?.run {
        // Relative paths are resolved against the server base URL
        if (startsWith("/")) System.getProperty("acropolis.learning.url", "https://media.learning.example") + this else this
    })
}

fun RequestBuilder<Drawable>.resizeViewFixedSize(
    view: View,
    width: Int,
    height: Int,
    maxWidth: Int,
    maxHeight: Int
): RequestBuilder<Drawable> {
    var tempWdith: Int = width
    var tempHeight: Int = height
    // The larger scale decides which side is clamped. For 2000x1000 into a 1000x1000 box,
    // widthScale is 2.0 and heightScale is 1.0, so the result is 1000 by 1000*1000/2000 = 500.
    val widthScale =
        width.toFloat() / maxWidth
    val heightScale =
        height.toFloat() / maxHeight
    // Shrink to fit within maxWidth x maxHeight, keeping the aspect ratio
    if (width > maxWidth && widthScale >= heightScale
    ) {
        tempWdith = maxWidth
        tempHeight =
            height * maxWidth / width
    } else if (height > maxHeight && widthScale <= heightScale
    ) {
        // Height dominates here: 500x2000 into 1000x1000 gives 500*1000/2000 = 250 by 1000. Images
        // already inside the box keep their size and are not enlarged.
        tempWdith = width * maxHeight / height
        tempHeight = maxHeight
    }
    // Minimums apply only when both are non-zero, and they can push the result past maxWidth or
    // maxHeight.
    if (view.minimumWidth != 0 && view.minimumHeight != 0) {
        tempWdith = Math.max(tempWdith, view.minimumWidth)
        tempHeight = Math.max(tempHeight, view.minimumHeight)
    }
    // Changing and reassigning the view's own params triggers a relayout at the new size. The view
    // must already have layout params.
    val params = view.layoutParams as ViewGroup.LayoutParams
    params.width = tempWdith
    params.height = tempHeight
    view.layoutParams = params
    return override(tempWdith, tempHeight)
}

fun RequestBuilder<Drawable>.resizeViewRatio(
    view: View,
    width: Int,
    height: Int,
    ratioWidth: Int,
    ratioHeight: Int
): RequestBuilder<Drawable> {
    // The parent must be a View. The width available to the view is the screen width minus the
    // parent's horizontal padding.
    val paddingStart: Int = (view.parent as View).paddingStart
    val paddingEnd: Int = (view.parent as View).paddingEnd
    val maxWidth: Int =
        DisplayUtils.INSTANCE.getDisplayMetrics(view.context).widthPixels - paddingStart - paddingEnd
    // The box height follows the ratio: 16:9 with a maxWidth of 1080 gives 9*1080/16 = 607 after
    // integer division.
    return resizeViewFixedSize(view, width, height, maxWidth, ratioHeight * maxWidth / ratioWidth)
}

fun RequestBuilder<Drawable>.errorColor(context: Context, colorId: Int): RequestBuilder<Drawable> {
    return error(ColorDrawable(context.color(colorId)))
}

fun RequestBuilder<Drawable>.placeholderColor(context: Context, colorId: Int): RequestBuilder<Drawable> {
    return placeholder(ColorDrawable(context.color(colorId)))
}

fun RequestBuilder<Drawable>.overrideRatio(
    context: Context,
    ratioWidth: Int,
    ratioHeight: Int
): RequestBuilder<Drawable> {
    val maxWidth: Int = DisplayUtils.INSTANCE.getDisplayMetrics(context).widthPixels
    // This uses the full screen width with no padding, and it changes only the decode size, not
    // the view.
    return override(maxWidth, ratioHeight * maxWidth / ratioWidth)
}
