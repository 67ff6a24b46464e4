/*
 * Hosts an open-class detail screen. onCreate inflates the layout, sets up a toolbar with a close
 * icon, and adds OpenClassDetailFragment, built from the intent's preview and splunk extras,
 * unless the container already holds one. It then subscribes to the activity-scoped
 * OpenClassViewModel's title and app bar alpha streams on the main thread, routing each value
 * through a bound function reference and FunctionConsumer into the toolbar title or the app bar's
 * alpha. Both subscriptions live in one CompositeDisposable, which onDestroy disposes.
 */
package com.lanbelor.acropolis.mobile.view.openclass;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.appbar.AppBarLayout;
import com.lanbelor.acropolis.mobile.R;
import com.lanbelor.acropolis.mobile.ViewIds;
import com.lanbelor.acropolis.mobile.model.data.OpenClassPreview;
import com.lanbelor.acropolis.mobile.query.SplunkParams;
import com.lanbelor.acropolis.mobile.extensions.ActivityUtilsKt;
import com.lanbelor.acropolis.mobile.extensions.ToolbarKt;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.rxkotlin.DisposableKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.HashMap;

public final class OpenClassDetailActivity extends AppCompatActivity {
    public static final Companion companion = new Companion(null);
    /**
     * Id-to-view cache for _$_findCachedViewById, created on the first lookup.
     */
    private HashMap _$_findViewCache;
    /**
     * Holds the title and alpha subscriptions made in onCreate, so onDestroy can end both at once.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Set in onCreate. Each read first checks for null and throws an uninitialized-property
     * exception naming mViewModel.
     */
    private OpenClassViewModel viewModel;

    // Configures the support action bar: empty title and a close icon as the up indicator.
    static final class ToolbarSetup extends Lambda implements Function1 {
        public static final ToolbarSetup INSTANCE = new ToolbarSetup();

        ToolbarSetup() {
            super(1);
        }

        public final void invoke(ActionBar receiver) {
            Intrinsics.checkNotNullParameter(receiver, "$receiver");
            receiver.setTitle("");
            receiver.setHomeAsUpIndicator(R.drawable.comm_top_close_b);
            receiver.setDisplayHomeAsUpEnabled(true);
            receiver.setDisplayShowHomeEnabled(true);
        }

        @Override
        public Object invoke(Object o) {
            invoke((ActionBar) o);
            return Unit.INSTANCE;
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * Sets the whole app bar layout's alpha, from 0 (fully transparent) to 1 (opaque).
     */
    private final void applyAppBarAlpha(float f) {
        AppBarLayout appBarLayout = (AppBarLayout) _$_findCachedViewById(ViewIds.openClassAppBarLayout);
        Intrinsics.checkNotNullExpressionValue(appBarLayout, "openClassAppBarLayout");
        appBarLayout.setAlpha(f);
    }

    /**
     * Shows str as a centered toolbar title through the ToolbarKt extension, not through the
     * activity's own title.
     */
    private final void applyTitle(String str) {
        Toolbar toolbar = (Toolbar) _$_findCachedViewById(ViewIds.toolbar);
        Intrinsics.checkNotNullExpressionValue(toolbar, "toolbar");
        ToolbarKt.setCenterTitle(toolbar, str);
    }

    /**
     * Static forwarder to the private applyAppBarAlpha, so the local adapter class in onCreate can
     * reach it.
     */
    public static final void updateAppBarAlpha(OpenClassDetailActivity openClassDetailActivity, float f) {
        openClassDetailActivity.applyAppBarAlpha(f);
    }

    /**
     * Static forwarder to the private applyTitle, called by the title adapter in onCreate.
     */
    public static final void updateTitle(OpenClassDetailActivity openClassDetailActivity, String str) {
        openClassDetailActivity.applyTitle(str);
    }

    /**
     * On a cache miss, looks the id up in the whole activity with findViewById and stores the
     * result. Unlike the fragment versions, there is no root check, so views are found only once
     * setContentView has run.
     */
    public View _$_findCachedViewById(int i) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(Integer.valueOf(i));
        if (view == null) {
            view = findViewById(i);
            this._$_findViewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_class_detail);
        // Scoped to the activity. A fragment in this activity that calls
        // ViewModelProviders.of(requireActivity()), as OpenClassHeaderViewerFragment does, gets
        // this same instance, so titles it sets reach this toolbar.
        ViewModel model = ViewModelProviders.of(this).get(OpenClassViewModel.class);
        Intrinsics.checkNotNullExpressionValue(model, "ViewModelProviders.of(th\u2026assViewModel::class.java)");
        this.viewModel = (OpenClassViewModel) model;
        Toolbar toolbar = (Toolbar) _$_findCachedViewById(ViewIds.toolbar);
        Intrinsics.checkNotNullExpressionValue(toolbar, "toolbar");
        ActivityUtilsKt.setupActionBar(this, toolbar, true, ToolbarSetup.INSTANCE);
        // The app bar starts fully transparent until the alpha stream sends a value.
        applyAppBarAlpha(0.0f);
        OpenClassPreview openClassPreview = (OpenClassPreview) getIntent().getParcelableExtra("open_class_preview");
        if (openClassPreview == null) {
            // A missing extra becomes a preview built by the default-argument constructor, so the
            // fragment never receives a null preview.
            openClassPreview = new OpenClassPreview(null, null, 3, null);
        }
        // May be null; it is passed to newInstance unchanged.
        SplunkParams splunkParams = (SplunkParams) getIntent().getParcelableExtra("splunk");
        // After recreation the restored fragment already sits in R.id.content, so a new one is
        // added only when that container is empty.
        if (((OpenClassDetailFragment) getSupportFragmentManager().findFragmentById(R.id.content)) == null) {
            ActivityUtilsKt.replaceFragmentInActivity(this, OpenClassDetailFragment.companion.newInstance(openClassPreview, splunkParams), R.id.content);
        }
        OpenClassViewModel openClassViewModel = this.viewModel;
        if (openClassViewModel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mViewModel");
        }
        // observeOn moves delivery to the main thread because the subscriber touches views.
        io.reactivex.Observable titleObservable = openClassViewModel.getTitle().observeOn(AndroidSchedulers.mainThread());

        // Bound reference to this activity's title setter.
        final class SetTitleAdapter extends FunctionReferenceImpl implements Function1 {
            SetTitleAdapter(OpenClassDetailActivity activity) {
                // The name setTitle is only the reference's descriptor. invoke goes to
                // updateTitle, which sets the centered toolbar title, not Activity.setTitle.
                super(1, activity, OpenClassDetailActivity.class, "setTitle", "setTitle(Ljava/lang/String;)V", 0);
            }

            @Override
            public Object invoke(Object o) {
                invoke((String) o);
                return Unit.INSTANCE;
            }

            public final void invoke(String p1) {
                Intrinsics.checkNotNullParameter(p1, "p1");
                OpenClassDetailActivity.updateTitle((OpenClassDetailActivity) receiver, p1);
            }
        }
        SetTitleAdapter setTitleAdapter = new SetTitleAdapter(this);
        Disposable titleDisposable = titleObservable.subscribe(new FunctionConsumer(setTitleAdapter));
        Intrinsics.checkNotNullExpressionValue(titleDisposable, "mViewModel.getTitle()\n  \u2026   .subscribe(::setTitle)");
        // Added to disposables so that onDestroy ends it.
        DisposableKt.addTo(titleDisposable, this.disposables);
        OpenClassViewModel openClassViewModel2 = this.viewModel;
        if (openClassViewModel2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mViewModel");
        }
        io.reactivex.Observable alphaObservable = openClassViewModel2.getAppBarAlpha().observeOn(AndroidSchedulers.mainThread());

        // Bound reference to this activity's app bar alpha setter.
        final class SetAppBarAlphaAdapter extends FunctionReferenceImpl implements Function1 {
            SetAppBarAlphaAdapter(OpenClassDetailActivity activity) {
                super(1, activity, OpenClassDetailActivity.class, "setAppBarAlpha", "setAppBarAlpha(F)V", 0);
            }

            @Override
            public Object invoke(Object o) {
                // Values arrive boxed; any Number is narrowed to float.
                invoke(((Number) o).floatValue());
                return Unit.INSTANCE;
            }

            public final void invoke(float f) {
                OpenClassDetailActivity.updateAppBarAlpha((OpenClassDetailActivity) receiver, f);
            }
        }
        SetAppBarAlphaAdapter setAppBarAlphaAdapter = new SetAppBarAlphaAdapter(this);
        Disposable alphaDisposable = alphaObservable.subscribe(new FunctionConsumer(setAppBarAlphaAdapter));
        Intrinsics.checkNotNullExpressionValue(alphaDisposable, "mViewModel.getAppBarAlph\u2026bscribe(::setAppBarAlpha)");
        DisposableKt.addTo(alphaDisposable, this.disposables);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends both view-model subscriptions, so no title or alpha update reaches this destroyed
        // activity's views.
        this.disposables.dispose();
    }
}
