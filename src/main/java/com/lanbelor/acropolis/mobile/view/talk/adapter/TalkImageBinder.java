/*
 * Image and count binding shared by the talk adapters, exposed as default methods that forward to
 * static helpers in DefaultImpls. setTalkPhotoUrl loads a URL through Glide into an ImageView and
 * center-crops it in both branches. It can also darken the image with a color filter, set
 * placeholder and error colors, and hide the view when the URL is missing. setCommentCount writes
 * a count formatted by DateFormats.formatCount.
 */
package com.lanbelor.acropolis.mobile.view.talk.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.lanbelor.acropolis.mobile.GlideApp;
import com.lanbelor.acropolis.mobile.GlideRequest;
import com.lanbelor.acropolis.mobile.GlideRequests;
import com.lanbelor.acropolis.mobile.R;
import com.lanbelor.acropolis.mobile.extensions.GlideExtensionsKt;
import com.lanbelor.acropolis.mobile.util.DateFormats;

import jp.wasabeef.glide.transformations.ColorFilterTransformation;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public interface TalkImageBinder {

    default void setTalkPhotoUrl(ImageView $receiver, String url, boolean overlay, boolean placeholder, boolean empty) {
        DefaultImpls.setTalkPhotoUrl(this, $receiver, url, overlay, placeholder, empty);
    }

    default void setCommentCount(TextView textView, int count) {
        DefaultImpls.setCommentCount(this, textView, count);
    }

    static final class DefaultImpls {

        public static void setCommentCount(TalkImageBinder talkImageBinder, TextView textView, int i) {
            Intrinsics.checkNotNullParameter(textView, "$this$setCommentCount");
            // The count goes through DateFormats.formatCount rather than being written as raw
            // digits.
            textView.setText(DateFormats.INSTANCE.formatCount(i));
        }

        public static void setTalkPhotoUrl(TalkImageBinder talkImageBinder, ImageView imageView, String str, boolean overlay, boolean placeholder, boolean empty) {
            Intrinsics.checkNotNullParameter(imageView, "$this$setTalkPhotoUrl");

            // True when the URL is non-null and non-blank, so this flag means the image is
            // present.
            boolean hasUrl = !(str == null || StringsKt.isBlank(str));

            // With empty set, a missing URL makes the view GONE and a present one makes it
            // VISIBLE; without it, visibility is left as it was.
            if (empty) {
                imageView.setVisibility(hasUrl ? View.VISIBLE : View.GONE);
            }

            GlideRequests with = GlideApp.with(imageView);
            Intrinsics.checkNotNullExpressionValue(with, "GlideApp.with(this)");
            // The request is still built and started when the URL is null or blank; empty only
            // controls visibility.
            GlideRequest<Drawable> loadDrawableWithBaseUrl = GlideExtensionsKt.loadDrawableWithBaseUrl(with, str);

            if (overlay) {
                Context context = imageView.getContext();
                // With overlay, CenterCrop and the black_40 color filter run in sequence inside
                // one MultiTransformation, so the tint covers the cropped image.
                loadDrawableWithBaseUrl.transform(new Transformation[]{new MultiTransformation<>(new Transformation[]{new CenterCrop(), new ColorFilterTransformation(ContextCompat.getColor(context, R.color.black_40))})});
            } else {
                // Without overlay the image is only center-cropped.
                loadDrawableWithBaseUrl.centerCrop();
            }

            // With placeholder, the view shows warm_grey_four while loading and a transparent
            // color if the load fails; without it, neither color is set.
            if (placeholder) {
                Context context2 = imageView.getContext();
                Intrinsics.checkNotNullExpressionValue(context2, "context");
                GlideExtensionsKt.placeholderColor(loadDrawableWithBaseUrl, context2, R.color.warm_grey_four);
                Context context3 = imageView.getContext();
                Intrinsics.checkNotNullExpressionValue(context3, "context");
                GlideExtensionsKt.errorColor(loadDrawableWithBaseUrl, context3, android.R.color.transparent);
            }
            // The load starts last, so every option set above is part of the request.
            loadDrawableWithBaseUrl.into(imageView);
        }

        // Bits 2, 4 and 8 of the mask select the default values of the last three arguments
        public static void setTalkPhotoUrl$default(TalkImageBinder talkImageBinder, ImageView imageView, String str, boolean z, boolean z2, boolean z3, int i, Object obj) {
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: setTalkPhotoUrl");
            }
            // For example, mask 8 passes empty as true even when z3 is false, while overlay and
            // placeholder keep z and z2; mask 14 gives false, false, true. A non-null obj marks a
            // super call, which is rejected above.
            talkImageBinder.setTalkPhotoUrl(imageView, str, (i & 2) != 0 ? false : z, (i & 4) != 0 ? false : z2, (i & 8) != 0 ? true : z3);
        }
    }
}
