/*
 * Hosts the content authoring flow. It creates the authoring view model that its fragments share,
 * places the first authoring screen in the content container, and keeps the toolbar title and the
 * back or close icon in step with the fragment on top. Fragments push titles into the view model's
 * title subject; this activity observes that subject on the main thread and writes each title into
 * the centred toolbar title until onDestroy disposes the subscription. Fragments move forward
 * through switchFragment, back presses pop the fragment back stack, and at the root the user must
 * confirm before the activity finishes.
 */
package com.lanbelor.acropolis.mobile.view.openclass.authoringtool;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;

import com.lanbelor.acropolis.mobile.R;
import com.lanbelor.acropolis.mobile.ViewIds;
import com.lanbelor.acropolis.mobile.extensions.ActivityUtilsKt;
import com.lanbelor.acropolis.mobile.extensions.ToolbarKt;

import java.util.HashMap;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class AuthoringToolActivity extends androidx.appcompat.app.AppCompatActivity implements AuthoringToolFragment.OnChangeFragmentListener {
    public static final Companion companion = new Companion(null);
    /**
     * Created lazily by _$_findCachedViewById and keyed by view id.
     */
    private HashMap $_findViewCache;
    /**
     * Set in onCreate from the activity-scoped provider, so fragments that ask the provider with
     * this activity, as the preview fragment does, get the same instance.
     */
    private OpenClassAuthoringViewModel mViewModel;

    /**
     * Holds the title subscription made in onCreate until onDestroy disposes it.
     */
    private final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    /**
     * Static entry that TitleUpdater uses to reach the private setToolbarTitle.
     */
    public static final void updateToolbarTitle(AuthoringToolActivity activity, String title) {
        activity.setToolbarTitle(title);
    }

    private final void setToolbarTitle(String str) {
        Toolbar toolbar = (Toolbar) _$_findCachedViewById(ViewIds.toolbar);
        Intrinsics.checkNotNullExpressionValue(toolbar, "toolbar");
        ToolbarKt.setCenterTitle(toolbar, str);
    }

    private final void showExitConfirm() {
        // Cancel has a null listener and only dismisses the dialog; OK finishes the activity with
        // no further checks.
        new androidx.appcompat.app.AlertDialog.Builder(this).setMessage(R.string.content_write_exit_confirm).setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int which) {
                AuthoringToolActivity.this.finish();
            }
        }).show();
    }

    @Override
    public void switchFragment(Fragment fragment) {
        Intrinsics.checkNotNullParameter(fragment, "fragment");
        // The new screen goes into the same content container as the first one; onBackPressed
        // relies on the back stack count to tell the first screen from later ones.
        ActivityUtilsKt.addFragmentToActivity(this, fragment, R.id.content, true);
    }

    /**
     * Calls findViewById only on a cache miss; a missing view is stored as null, and because get
     * then returns null it is looked up again on every later call.
     */
    public View _$_findCachedViewById(int i2) {
        if (this.$_findViewCache == null) {
            this.$_findViewCache = new HashMap();
        }
        View view = (View) this.$_findViewCache.get(Integer.valueOf(i2));
        if (view == null) {
            view = findViewById(i2);
            this.$_findViewCache.put(Integer.valueOf(i2), view);
        }
        return view;
    }

    @Override
    public void onBackPressed() {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        Intrinsics.checkNotNullExpressionValue(supportFragmentManager, "supportFragmentManager");
        // With an empty back stack the user is on the first screen, so back asks for confirmation
        // instead of closing; otherwise the default handling pops the top back stack entry.
        if (supportFragmentManager.getBackStackEntryCount() == 0) {
            showExitConfirm();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_authoring_tool);
        // The provider ties the model to this activity, so the model outlives configuration
        // changes and is shared with fragments that request it for this activity.
        ViewModel viewModel = ViewModelProviders.of(this).get(OpenClassAuthoringViewModel.class);
        Intrinsics.checkNotNullExpressionValue(viewModel, "ViewModelProviders.of(th…oolViewModel::class.java)");
        this.mViewModel = (OpenClassAuthoringViewModel) viewModel;
        String stringExtra = getIntent().getStringExtra("content_id");
        // A missing content id or hash tag becomes an empty string, so the first fragment never
        // receives null for these arguments.
        if (stringExtra == null) {
            stringExtra = "";
        }
        Intrinsics.checkNotNullExpressionValue(stringExtra, "intent.getStringExtra(ARGUMENT_CONTENT_ID) ?: \"\"");
        String stringExtra2 = getIntent().getStringExtra("hash_tag");
        if (stringExtra2 == null) {
            stringExtra2 = "";
        }
        Intrinsics.checkNotNullExpressionValue(stringExtra2, "intent.getStringExtra(ARGUMENT_HASH_TAG) ?: \"\"");
        Toolbar toolbar = (Toolbar) _$_findCachedViewById(ViewIds.toolbar);
        Intrinsics.checkNotNullExpressionValue(toolbar, "toolbar");
        // ActionBarConfigurator installs the close icon as the starting home indicator, which the
        // back stack listener below later swaps.
        ActivityUtilsKt.setupActionBar(this, toolbar, true, ActionBarConfigurator.INSTANCE);
        OpenClassAuthoringViewModel openClassAuthoringViewModel = this.mViewModel;
        // Throws UninitializedPropertyAccessException if the field is still null at this point.
        if (openClassAuthoringViewModel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mViewModel");
        }

        // Function reference to setToolbarTitle, used as the title subscriber
        final class TitleUpdater extends kotlin.jvm.internal.FunctionReferenceImpl implements kotlin.jvm.functions.Function1 {
            TitleUpdater(AuthoringToolActivity activity) {
                // The reference is recorded under the name setTitle, but invoke below goes to
                // updateToolbarTitle and so to setToolbarTitle, not to Activity.setTitle.
                super(1, activity, AuthoringToolActivity.class, "setTitle", "setTitle(Ljava/lang/String;)V", 0);
            }

            @Override
            public Object invoke(Object o) {
                // The generic entry casts to String, so a value of any other type throws
                // ClassCastException.
                invoke((String) o);
                return kotlin.Unit.INSTANCE;
            }

            public final void invoke(String title) {
                Intrinsics.checkNotNullParameter(title, "p1");
                // receiver is the activity that was passed to the constructor.
                AuthoringToolActivity.updateToolbarTitle((AuthoringToolActivity) receiver, title);
            }
        }

        // observeOn means a fragment may publish a title from any thread while the toolbar is
        // still changed only on the main thread.
        io.reactivex.disposables.Disposable disposable = openClassAuthoringViewModel.getTitleSubject().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new LambdaConsumer(new TitleUpdater(this)));
        this.disposables.add(disposable);
        // The first screen is added only when the container is empty; after recreation the
        // fragment manager has already restored the previous fragments, and adding again would put
        // a second copy on top.
        if (getSupportFragmentManager().findFragmentById(R.id.content) == null) {
            ActivityUtilsKt.replaceFragmentInActivity(this, AuthoringToolFragment.Companion.newInstance(stringExtra, stringExtra2), R.id.content);
        }
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public final void onBackStackChanged() {
                // Runs after every back stack change, both when a screen is added and when one is
                // popped.
                FragmentManager supportFragmentManager = AuthoringToolActivity.this.getSupportFragmentManager();
                Intrinsics.checkNotNullExpressionValue(supportFragmentManager, "supportFragmentManager");
                int backStackCount = supportFragmentManager.getBackStackEntryCount();
                FragmentManager supportFragmentManager2 = AuthoringToolActivity.this.getSupportFragmentManager();
                Intrinsics.checkNotNullExpressionValue(supportFragmentManager2, "supportFragmentManager");
                List<Fragment> fragments = supportFragmentManager2.getFragments();
                Intrinsics.checkNotNullExpressionValue(fragments, "supportFragmentManager.fragments");
                // With n back stack entries, the fragment at index n of the fragment list is
                // treated as the one now showing; for example, after popping down to 1 entry,
                // index 1 is taken, and getOrNull gives null when the list is shorter.
                Fragment fragment = kotlin.collections.CollectionsKt.getOrNull(fragments, backStackCount);
                if (fragment != null) {
                    // Calls onResume directly so that fragment can run its resume work again when
                    // it is shown after a pop.
                    fragment.onResume();
                }
                FragmentManager supportFragmentManager3 = AuthoringToolActivity.this.getSupportFragmentManager();
                Intrinsics.checkNotNullExpressionValue(supportFragmentManager3, "supportFragmentManager");
                List<Fragment> fragments2 = supportFragmentManager3.getFragments();
                Intrinsics.checkNotNullExpressionValue(fragments2, "supportFragmentManager.fragments");
                // The last fragment in the list is treated as the top screen: a
                // ContentRegistrationFragment there gets a back arrow, and any other top screen
                // gets the close icon set at startup.
                if (kotlin.collections.CollectionsKt.lastOrNull(fragments2) instanceof ContentRegistrationFragment) {
                    androidx.appcompat.app.ActionBar actionBar = AuthoringToolActivity.this.getSupportActionBar();
                    if (actionBar != null) {
                        actionBar.setHomeAsUpIndicator(R.drawable.comm_top_back_b);
                        return;
                    }
                    return;
                }
                androidx.appcompat.app.ActionBar actionBar2 = AuthoringToolActivity.this.getSupportActionBar();
                if (actionBar2 != null) {
                    actionBar2.setHomeAsUpIndicator(R.drawable.comm_top_close_b);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ending the title subscription keeps the subject from holding this activity through the
        // consumer, since the view model can outlive the activity across configuration changes.
        this.disposables.dispose();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        Intrinsics.checkNotNullParameter(menuItem, "item");
        // The toolbar home button takes the same path as the system back key, so it also pops a
        // screen or asks to exit; the item is still passed to super afterwards.
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }
    }
}
