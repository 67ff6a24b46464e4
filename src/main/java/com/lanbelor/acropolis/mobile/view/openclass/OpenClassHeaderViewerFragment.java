/*
 * Shows the header of an open class's first page: a thumbnail image or a plain color, plus a title
 * whose gravity follows the header's alignment. A caller passes an OpenClassDetail to
 * updateDetail, which stores it and binds at once if the view exists; otherwise onActivityCreated
 * binds the stored detail later. bindHeader reads the stored detail, fills views through a lazily
 * filled id cache, and pushes the title into the activity-scoped OpenClassViewModel. onCreate
 * obtains that view model, so it is set before any bind.
 */
package com.lanbelor.acropolis.mobile.view.openclass;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;

import com.bumptech.glide.request.RequestOptions;
import com.lanbelor.acropolis.mobile.GlideApp;
import com.lanbelor.acropolis.mobile.GlideRequest;
import com.lanbelor.acropolis.mobile.GlideRequests;
import com.lanbelor.acropolis.mobile.R;
import com.lanbelor.acropolis.mobile.ViewIds;
import com.lanbelor.acropolis.mobile.model.data.OpenClass;
import com.lanbelor.acropolis.mobile.model.data.OpenClassDetail;
import com.lanbelor.acropolis.mobile.util.DisplayUtils;
import com.lanbelor.acropolis.mobile.extensions.GlideExtensionsKt;
import com.lanbelor.acropolis.mobile.extensions.ViewExtensionsKt;

import jp.wasabeef.glide.transformations.ColorFilterTransformation;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;
import java.util.List;

public final class OpenClassHeaderViewerFragment extends Fragment {
    public static final Companion companion = new Companion(null);
    /**
     * Id-to-view cache, filled from getView() and cleared in onDestroyView.
     */
    private HashMap _$_findViewCache;
    /**
     * The most recent detail from updateDetail. It is null until then and is kept even while no
     * view exists.
     */
    private OpenClassDetail openClassDetail;
    /**
     * Set in onCreate from the activity scope; bindHeader reads it to publish the title.
     */
    private OpenClassViewModel viewModel;

    /**
     * Applies default arguments: bit 2 of mask marks showCloseButton as omitted. With mask 2 the
     * flag becomes false whatever was passed; with mask 0 the caller's value is kept. Bit 1 is not
     * checked, so openClassDetail is always used as given.
     */
    public static void updateDetail$default(OpenClassHeaderViewerFragment openClassHeaderViewerFragment, OpenClassDetail openClassDetail, boolean showCloseButton, int mask, Object obj) {
        if ((mask & 2) != 0) {
            showCloseButton = false;
        }
        openClassHeaderViewerFragment.updateDetail(openClassDetail, showCloseButton);
    }

    /**
     * Does nothing when the detail, its pages, the first page or that page's header is null, and
     * only page 0's header is ever shown. A non-null but empty page list makes get(0) throw
     * IndexOutOfBoundsException.
     */
    private final void bindHeader() {
        String contentId;
        OpenClass openClass;
        List<OpenClass.Page> pages;
        OpenClass.Page page;
        OpenClassDetail openClassDetail = this.openClassDetail;
        if (openClassDetail == null || (openClass = openClassDetail.getOpenClass()) == null || (contentId = openClass.getContentId()) == null) {
            // If the detail, its open class or the content id is missing, the id becomes empty,
            // and that empty id still goes to colorForContentId.
            contentId = "";
        }
        OpenClassDetail currentDetail = this.openClassDetail;
        if (!(currentDetail == null || (pages = currentDetail.getPages()) == null || (page = pages.get(0)) == null)) {
            OpenClass.Header header = page.getHeader();
            if (header != null) {
                // One color serves two roles: the background when there is no image, and the
                // placeholder while an image loads.
                int colorRes = DisplayUtils.INSTANCE.colorForContentId(contentId);
                // An empty file path shows only the color. The path itself must not be null, or
                // length() throws.
                if (header.getFilePath().length() == 0) {
                    ImageView imageView = (ImageView) _$_findCachedViewById(ViewIds.thumbnailImageView);
                    Intrinsics.checkNotNullExpressionValue(imageView, "thumbnailImageView");
                    ViewExtensionsKt.setBackgroundColorFromId(imageView, colorRes);
                } else {
                    GlideRequests glideRequests = GlideApp.with((ImageView) _$_findCachedViewById(ViewIds.thumbnailImageView));
                    Intrinsics.checkNotNullExpressionValue(glideRequests, "GlideApp.with(thumbnailImageView)");
                    // Loads the path through the base-URL extension and darkens each loaded bitmap
                    // with a black_50 color filter.
                    GlideRequest<Drawable> request = GlideExtensionsKt.loadDrawableWithBaseUrl(glideRequests, header.getFilePath()).apply(RequestOptions.bitmapTransform(new ColorFilterTransformation(ContextCompat.getColor(((ImageView) _$_findCachedViewById(ViewIds.thumbnailImageView)).getContext(), R.color.black_50))));
                    Intrinsics.checkNotNullExpressionValue(request, "GlideApp.with(thumbnailI\u2026ext, R.color.black_50))))");
                    Context context = ((ImageView) _$_findCachedViewById(ViewIds.thumbnailImageView)).getContext();
                    Intrinsics.checkNotNullExpressionValue(context, "thumbnailImageView.context");
                    // placeholderColor shows colorRes until the image arrives; into then starts
                    // the load into the thumbnail.
                    Intrinsics.checkNotNullExpressionValue(GlideExtensionsKt.placeholderColor(request, context, colorRes).into((ImageView) _$_findCachedViewById(ViewIds.thumbnailImageView)), "GlideApp.with(thumbnailI\u2026.into(thumbnailImageView)");
                }
                int gravity;
                // Gravity.START is used only for Left. Center, Right and Justified all get
                // Gravity.CENTER. An Align constant added later reaches default and throws.
                switch (header.getAlign()) {
                    case Left:
                        gravity = Gravity.START;
                        break;
                    case Center:
                    case Right:
                    case Justified:
                        gravity = Gravity.CENTER;
                        break;
                    default:
                        throw new NoWhenBranchMatchedException();
                }
                TextView textView = (TextView) _$_findCachedViewById(ViewIds.titleTextView);
                Intrinsics.checkNotNullExpressionValue(textView, "titleTextView");
                textView.setGravity(gravity);
                TextView textView2 = (TextView) _$_findCachedViewById(ViewIds.titleTextView);
                Intrinsics.checkNotNullExpressionValue(textView2, "titleTextView");
                textView2.setText(header.getTitle());
                OpenClassViewModel openClassViewModel = this.viewModel;
                if (openClassViewModel == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mViewModel");
                }
                // Publishes the title to the shared view model, which an activity such as
                // OpenClassDetailActivity observes to show it in its toolbar.
                openClassViewModel.setTitle(header.getTitle());
            }
        }
    }

    public void _$_clearFindViewByIdCache() {
        HashMap hashMap = this._$_findViewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    /**
     * Searches the fragment's root on a cache miss. While no view exists, as between onDestroyView
     * and the next onCreateView, it returns null and caches nothing.
     */
    public View _$_findCachedViewById(int i) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(Integer.valueOf(i));
        if (view == null) {
            View root = getView();
            if (root == null) {
                return null;
            }
            view = root.findViewById(i);
            this._$_findViewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // updateDetail binds only while the view exists. This call shows a detail that was stored
        // before it did.
        bindHeader();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Runs in onCreate, before onActivityCreated calls bindHeader, so the view model is set
        // before the first bind. requireActivity throws if the fragment is not attached.
        ViewModel model = ViewModelProviders.of(requireActivity()).get(OpenClassViewModel.class);
        Intrinsics.checkNotNullExpressionValue(model, "ViewModelProviders.of(re\u2026assViewModel::class.java)");
        this.viewModel = (OpenClassViewModel) model;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        // attachToRoot is false because the fragment adds the returned view to its container
        // itself.
        return layoutInflater.inflate(R.layout.fragment_openclass_header_viewer, viewGroup, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops views of the destroyed layout, so the next view is searched afresh.
        _$_clearFindViewByIdCache();
    }

    /**
     * The detail is always stored, but the close-button flag is applied only while a view exists.
     * The later bind from onActivityCreated does not touch the button's visibility.
     */
    public final void updateDetail(OpenClassDetail openClassDetail2, boolean showCloseButton) {
        this.openClassDetail = openClassDetail2;
        if (getView() != null) {
            ImageButton imageButton = (ImageButton) _$_findCachedViewById(ViewIds.closeImageButton);
            Intrinsics.checkNotNullExpressionValue(imageButton, "closeImageButton");
            // GONE, not INVISIBLE, so a hidden close button takes no space.
            int visibility = View.GONE;
            if (showCloseButton) {
                visibility = View.VISIBLE;
            }
            imageButton.setVisibility(visibility);
            bindHeader();
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
