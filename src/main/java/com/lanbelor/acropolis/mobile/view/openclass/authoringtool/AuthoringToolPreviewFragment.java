/*
 * Shows a read-only preview of the content being authored by embedding a header viewer and a body
 * viewer as child fragments. It feeds them the detail held in the shared authoring view model.
 * onCreate fetches the view model, onCreateView creates or reattaches the two viewers, and
 * onActivityCreated then publishes the preview title and hands the detail to both viewers. It
 * clears the options menu so that no menu items appear while previewing.
 */
package com.lanbelor.acropolis.mobile.view.openclass.authoringtool;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;

import com.lanbelor.acropolis.mobile.R;
import com.lanbelor.acropolis.mobile.model.data.OpenClassDetail;
import com.lanbelor.acropolis.mobile.extensions.FragmentUtilsKt;
import com.lanbelor.acropolis.mobile.view.openclass.OpenClassBodyViewerFragment;
import com.lanbelor.acropolis.mobile.view.openclass.OpenClassHeaderViewerFragment;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

public final class AuthoringToolPreviewFragment extends Fragment {

    public static final Companion companion = new Companion(null);
    /**
     * Cleared in onDestroyView so cached views do not outlive the fragment's view.
     */
    private HashMap $_findViewCache;
    private OpenClassBodyViewerFragment mBodyViewerFragment;
    private OpenClassHeaderViewerFragment mHeaderViewerFragment;
    private OpenClassAuthoringViewModel mViewModel;

    /**
     * Disposed in onDestroy.
     */
    private final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    public static final class Companion {
        private Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }

        public final AuthoringToolPreviewFragment newInstance() {
            return new AuthoringToolPreviewFragment();
        }
    }

    public void _$_clearFindViewByIdCache() {
        HashMap hashMap = this.$_findViewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    /**
     * Depends on mViewModel from onCreate and on both viewer fragments from onCreateView already being set.
     */
    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        OpenClassAuthoringViewModel openClassAuthoringViewModel = this.mViewModel;
        if (openClassAuthoringViewModel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mViewModel");
        }
        String previewTitle = getString(R.string.preview);
        Intrinsics.checkNotNullExpressionValue(previewTitle, "getString(R.string.preview)");
        // The host activity observes this title on the main thread and shows it in its toolbar.
        openClassAuthoringViewModel.publishTitle(previewTitle);
        OpenClassAuthoringViewModel openClassAuthoringViewModel2 = this.mViewModel;
        if (openClassAuthoringViewModel2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mViewModel");
        }
        OpenClassDetail openClassDetail = openClassAuthoringViewModel2.getOpenClassDetail();
        // When the view model has no detail yet, both viewers are left untouched.
        if (openClassDetail != null) {
            OpenClassHeaderViewerFragment openClassHeaderViewerFragment = this.mHeaderViewerFragment;
            if (openClassHeaderViewerFragment == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mHeaderViewerFragment");
            }
            openClassHeaderViewerFragment.updateDetail(openClassDetail, false);
            OpenClassBodyViewerFragment openClassBodyViewerFragment = this.mBodyViewerFragment;
            if (openClassBodyViewerFragment == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mBodyViewerFragment");
            }
            // The body viewer receives the same detail object that the header received.
            openClassBodyViewerFragment.setOpenClass(openClassDetail);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Without this flag onCreateOptionsMenu would not be called, and the menu would not be
        // emptied.
        setHasOptionsMenu(true);
        // The view model is obtained through requireActivity() rather than this fragment, which lets the
        // preview read the detail the authoring screens wrote.
        ViewModel viewModel = ViewModelProviders.of(requireActivity()).get(OpenClassAuthoringViewModel.class);
        Intrinsics.checkNotNullExpressionValue(viewModel, "ViewModelProviders.of(re…oolViewModel::class.java)");
        this.mViewModel = (OpenClassAuthoringViewModel) viewModel;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        Intrinsics.checkNotNullParameter(menu, "menu");
        Intrinsics.checkNotNullParameter(menuInflater, "inflater");
        // Clearing removes items that the activity or other fragments added to the shared menu, so
        // the preview shows none of them.
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        // The viewer pair is added together, so a header already held by the child manager (a
        // recreated view or a restored fragment) means the pair is reused; otherwise a new pair is
        // created, and the fields then point to that pair.
        View inflate = layoutInflater.inflate(R.layout.fragment_authoring_tool_preview, viewGroup, false);
        Fragment existingHeader = getChildFragmentManager().findFragmentById(R.id.headerFrameLayout);
        if (existingHeader == null) {
            OpenClassHeaderViewerFragment openClassHeaderViewerFragment = new OpenClassHeaderViewerFragment();
            this.mHeaderViewerFragment = openClassHeaderViewerFragment;
            // Both children are added to this fragment's child manager, so they are restored with
            // it and found again by container id the next time the view is created.
            FragmentUtilsKt.addFragmentToFragment((Fragment) this, openClassHeaderViewerFragment, R.id.headerFrameLayout);
            OpenClassBodyViewerFragment openClassBodyViewerFragment = new OpenClassBodyViewerFragment();
            this.mBodyViewerFragment = openClassBodyViewerFragment;
            FragmentUtilsKt.addFragmentToFragment((Fragment) this, openClassBodyViewerFragment, R.id.bodyFrameLayout);
        } else {
            this.mHeaderViewerFragment = (OpenClassHeaderViewerFragment) existingHeader;
            this.mBodyViewerFragment = (OpenClassBodyViewerFragment) getChildFragmentManager().findFragmentById(R.id.bodyFrameLayout);
        }
        return inflate;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs when the fragment itself is destroyed, not when only its view is torn down.
        this.disposables.dispose();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops cached views together with the view they came from.
        _$_clearFindViewByIdCache();
    }
}
