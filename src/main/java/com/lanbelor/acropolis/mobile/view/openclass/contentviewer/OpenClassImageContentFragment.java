/*
 * Fragment page that shows one image, loaded with Glide from a URI built from its arguments, and
 * offers a download action in the options menu. Companion.newInstance stores the URL and an
 * optional file name in the arguments. onCreate turns them into imageUrl and fileName, which
 * onCreateView, onPrepareOptionsMenu and downloadImage then read. Tapping the image toggles a
 * visibility flag in a view model shared at activity scope. Download helpers are kept in a
 * CompositeDisposable that is cleared when the view is destroyed.
 */
package com.lanbelor.acropolis.mobile.view.openclass.contentviewer;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.lanbelor.acropolis.mobile.GlideApp;
import com.lanbelor.acropolis.mobile.GlideRequests;
import com.lanbelor.acropolis.mobile.R;
import com.lanbelor.acropolis.mobile.extensions.ContextUtilsKt;
import com.lanbelor.acropolis.mobile.extensions.FragmentUtilsKt;
import com.lanbelor.acropolis.mobile.util.DebugLog;
import com.lanbelor.acropolis.mobile.util.DownloadHelper;
import com.lanbelor.acropolis.mobile.view.viewer.PdfVisibilityViewModel;

import io.reactivex.disposables.CompositeDisposable;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

import java.util.HashMap;

public final class OpenClassImageContentFragment extends Fragment {

    public static final Companion companion = new Companion(null);
    /**
     * Holds each DownloadHelper started by downloadImage so onDestroyView can clear them.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Set once in onCreate; reading it before then fails through the uninitialized-property check.
     */
    private Uri imageUrl;
    /**
     * Optional name for the saved file; null or empty means a name is guessed from the URL.
     */
    private String fileName;
    private HashMap viewCache;
    /**
     * Built on first access by ViewModelInitializer, which scopes it to the host activity, so
     * fragments in the same activity get the same instance.
     */
    private final Lazy viewModel$delegate = LazyKt.lazy(new ViewModelInitializer());

    /**
     * Static accessor that lets the click listener reach the private lazy view model.
     */
    public static final PdfVisibilityViewModel viewModelOf(OpenClassImageContentFragment fragment) {
        return fragment.getViewModel();
    }

    /**
     * Chooses a file name, starts the download through DownloadHelper, and reports progress and
     * completion with toasts. It always returns true, so the menu click counts as handled.
     */
    private final boolean downloadImage() {
        String fileName;
        if (this.fileName == null || this.fileName.length() == 0) {
            Uri uri = this.imageUrl;
            if (uri == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mImageUrl");
            }
            // Example: with no name given and a URL ending in /img/photo.jpg, guessFileName takes
            // the name from the URL path, giving photo.jpg.
            fileName = URLUtil.guessFileName(uri.toString(), null, null);
        } else {
            fileName = this.fileName;
            Intrinsics.checkNotNull(fileName);
        }
        Context context = requireContext();
        Intrinsics.checkNotNullExpressionValue(context, "requireContext()");
        String finalFileName = fileName;
        DownloadHelper.Listener listener = new DownloadHelper.Listener() {
            @Override
            public void onDownloadReady(Uri uri, String mimeType) {
                DebugLog.instance.debug("OpenClassImageContentFragment", "Downloaded image fileName=" + finalFileName + ", local=" + uri + ", mimeType=" + mimeType);
                // A null local uri writes only the debug line and shows no completion toast.
                if (uri != null) {
                    Fragment fragment = OpenClassImageContentFragment.this;
                    String string = fragment.getString(R.string.download_completed_format, finalFileName);
                    Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.downl\u2026mpleted_format, fileName)");
                    FragmentUtilsKt.showToast(fragment, string);
                }
            }
        };
        DownloadHelper downloadHelper = new DownloadHelper(context, this, listener);
        DebugLog debugLog = DebugLog.instance;
        StringBuilder sb = new StringBuilder();
        sb.append("Download image ");
        Uri uri = this.imageUrl;
        if (uri == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mImageUrl");
        }
        sb.append(uri);
        debugLog.debug("OpenClassImageContentFragment", sb.toString());
        Uri uri2 = this.imageUrl;
        if (uri2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mImageUrl");
        }
        Intrinsics.checkNotNullExpressionValue(fileName, "fileName");

        // The two true flags are passed to DownloadHelper as is; the callback shows the
        // in-progress toast whenever DownloadHelper invokes it.
        downloadHelper.enqueue(uri2, fileName, true, true, new Function0<Unit>() {

            public final void showInProgressToast() {
                FragmentUtilsKt.showToast(OpenClassImageContentFragment.this, R.string.download_in_progress);
            }

            @Override
            public Unit invoke() {
                showInProgressToast();
                return Unit.INSTANCE;
            }
        });
        // Adding the helper here ties it to this view, because onDestroyView clears the container.
        disposables.add(downloadHelper);
        return true;
    }


    private final PdfVisibilityViewModel getViewModel() {
        Lazy lazy = viewModel$delegate;
        return (PdfVisibilityViewModel) lazy.getValue();
    }


    /**
     * Comparison is exact and null-tolerant: a URI without a scheme gives false, and only
     * lowercase http or https gives true.
     */
    private final boolean isHttpUri(Uri uri) {
        return Intrinsics.areEqual(uri.getScheme(), "http") || Intrinsics.areEqual(uri.getScheme(), "https");
    }


    /**
     * Lazy initializer that fetches PdfVisibilityViewModel from the activity's ViewModelProvider;
     * requireActivity throws if the fragment is not attached when the value is first read.
     */
    private final class ViewModelInitializer extends Lambda implements Function0 {

        ViewModelInitializer() {
            super(0);
        }

        private PdfVisibilityViewModel getViewModel() {
            return ViewModelProviders.of(OpenClassImageContentFragment.this.requireActivity()).get(PdfVisibilityViewModel.class);
        }

        @Override
        public Object invoke() {
            return getViewModel();
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Default-argument bridge: when bit 2 of mask is set, fileName counts as omitted and null
         * is passed instead.
         */
        public static OpenClassImageContentFragment newInstance$default(Companion instance, String imageUrl, String fileName, int mask, Object marker) {
            return instance.newInstance(imageUrl, (mask & 2) != 0 ? null : fileName);
        }

        /**
         * imageUrl must be non-null; fileName may be null and is stored that way.
         */
        public final OpenClassImageContentFragment newInstance(String imageUrl, String fileName) {
            Intrinsics.checkNotNullParameter(imageUrl, "imageUrl");

            OpenClassImageContentFragment fragment = new OpenClassImageContentFragment();
            Bundle bundle = new Bundle();
            bundle.putString("image_url", imageUrl);
            bundle.putString("file_name", fileName);
            fragment.setArguments(bundle);
            return fragment;
        }



    }


    /**
     * Empties viewCache if it was ever created, and keeps the map for reuse.
     */
    public void clearViewCache() {
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String string = null;
        // A missing arguments bundle or a missing image_url key fails the non-null check below, so
        // the fragment must be built through newInstance.
        String string2 = getArguments() != null ? getArguments().getString("image_url") : null;
        Intrinsics.checkNotNull(string2);

        String it = string2;
        // A value starting with "/" is made absolute against the content host (the setting
        // acropolis.content.url). Any other value is parsed as given.
        if (StringsKt.startsWith(it, "/", false)) {
            // Example: with the property unset, a value like /a/b.png becomes the default host
            // followed by /a/b.png.
            it = System.getProperty("acropolis.content.url", "https://content.example") + it;
        }
        Uri parse = Uri.parse(it);
        Intrinsics.checkNotNullExpressionValue(parse, "Uri.parse(this)");


        this.imageUrl = parse;
        // fileName stays null when there are no arguments or no file_name entry.
        this.fileName = getArguments() != null ? getArguments().getString("file_name") : string;

        // The options-menu callbacks below run for this fragment only after this call.
        setHasOptionsMenu(true);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Intrinsics.checkNotNullParameter(menu, "menu");
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_content_view, menu);
    }


    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        // The page is a bare ImageView built in code, with a black background and CENTER_INSIDE
        // scaling so the whole image fits without cropping.
        ImageView root = new ImageView(getContext());
        Context context = root.getContext();
        Intrinsics.checkNotNullExpressionValue(context, "context");
        root.setBackgroundColor(ContextUtilsKt.getColor(context, R.color.black));
        root.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        GlideRequests with = GlideApp.with(requireContext());
        Uri uri = this.imageUrl;
        if (uri == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mImageUrl");
        }
        // Glide shows the placeholder until the load completes, and centerInside also fits the
        // decoded image inside the view.
        with.load(uri).placeholder(R.drawable.icon_notfile).centerInside().into(root);
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Each tap flips the visibility state in the activity-scoped view model.
                viewModelOf(OpenClassImageContentFragment.this).toggleVisibility();
            }
        });

        return root;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // clear disposes every helper added so far but leaves the container usable if the view is
        // created again.
        disposables.clear();
        clearViewCache();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intrinsics.checkNotNullParameter(item, "item");
        if (item.getItemId() == R.id.action_download) {
            // downloadImage always returns true, so this item is always reported as handled.
            return downloadImage();
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * A visibility change rebuilds the activity's options menu, so onPrepareOptionsMenu can show
     * or hide the download item for the page now shown.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Activity it = getActivity();
        if (it != null) {
            it.invalidateOptionsMenu();
        }
    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        Intrinsics.checkNotNullParameter(menu, "menu");
        super.onPrepareOptionsMenu(menu);
        MenuItem findItem = menu.findItem(R.id.action_download);
        if (findItem != null) {
            boolean visible;
            // The download item shows only when getUserVisibleHint() holds and the image URI is http or https.
            if (getUserVisibleHint()) {
                Uri uri = this.imageUrl;
                if (uri == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mImageUrl");
                }
                visible = isHttpUri(uri);
            } else {
                visible = false;
            }
            // Example: on the visible page a file-scheme URI gives false and an https URI gives
            // true; on a hidden page the item is always hidden.
            findItem.setVisible(visible);
        }

    }
}
