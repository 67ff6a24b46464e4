/*
 * Hosts the talk application screen: onCreate inflates its layout, sets up the toolbar as the
 * action bar with the comm_top_close_b up icon, and forwards an optional hash-tag extra to the
 * TalkViewModel. The view model is created lazily on first use. Toolbar lookups go through a
 * per-activity cache that maps ids to views.
 */
package com.lanbelor.acropolis.mobile.view.talk;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;

import com.lanbelor.acropolis.mobile.R;
import com.lanbelor.acropolis.mobile.ViewIds;
import com.lanbelor.acropolis.mobile.extensions.ActivityUtilsKt;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public final class TalkApplicationActivity extends AppCompatActivity {
    public static final Companion Companion = new Companion(null);
    /**
     * Resolved on the first getViewModel call, which onCreate makes only when a hash tag is
     * present.
     */
    private final Lazy viewModelLazy;
    /**
     * Created on the first findViewCached call, and maps layout ids to the views found for them.
     */
    private HashMap viewIdCache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_talk_application);
        ActivityUtilsKt.setupActionBar(this, (Toolbar) this.findViewCached(ViewIds.toolbar), true, (Function1) TalkApplicationActivity$ActionBarConfig.INSTANCE);
        // The extra is optional, and without it nothing is published.
        String hashTag = this.getIntent().getStringExtra("extra.HASH_TAG");
        if (hashTag != null) {
            this.getViewModel().publishHashTag(hashTag);
        }

    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

    }

    private final TalkViewModel getViewModel() {
        return (TalkViewModel) viewModelLazy.getValue();
    }

    public View findViewCached(int ResId) {
        if(this.viewIdCache == null) {
            this.viewIdCache = new HashMap<>();
        }

        // A missing entry and a cached null look the same, so an id that is not in the layout is
        // looked up again on every call.
        View view = (View)this.viewIdCache.get(Integer.valueOf(ResId));
        if(view == null) {
            view = this.findViewById(ResId);
            this.viewIdCache.put(Integer.valueOf(ResId), view);
        }

        return view;
    }
    public TalkApplicationActivity() {
        this.viewModelLazy = LazyKt.lazy(new Function0< TalkViewModel >() {
            @Override
            public final TalkViewModel invoke() {
                // Scoped to this activity, so repeated calls reuse one TalkViewModel, including
                // across configuration changes.
                ViewModel viewModel = ViewModelProviders.of( TalkApplicationActivity.this).get(com.lanbelor.acropolis.mobile.view.talk.TalkViewModel.class);
                Intrinsics.checkNotNullExpressionValue(viewModel,
                        "ViewModelProviders.of(th\u2026alkViewModel::class.java)"
                );
                return (TalkViewModel) viewModel;
            }
        });
    }
}
