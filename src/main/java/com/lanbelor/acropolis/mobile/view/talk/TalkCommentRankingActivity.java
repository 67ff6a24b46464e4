/*
 * Opens the comment ranking screen for one talk. createIntent stores the talk id as an extra.
 * onCreate inflates the layout, installs the toolbar with an up button and publishes that id to
 * the activity-scoped TalkViewModel. The view model is built lazily on first access, and
 * findViewCached memoizes view lookups by id. The home item in the action bar finishes the screen.
 */
package com.lanbelor.acropolis.mobile.view.talk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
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

public final class TalkCommentRankingActivity extends AppCompatActivity {
    public static final Companion Companion = new Companion(null);
    /**
     * Built on the first getViewModel call, which onCreate always makes.
     */
    private final Lazy viewModelLazy;
    private HashMap viewIdCache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_talk_comment_ranking);
        ActivityUtilsKt.setupActionBar(this, (Toolbar)this.findViewCached(ViewIds.toolbar), true, (Function1)TalkCommentRankingActivity$ActionBarConfig.INSTANCE);

        TalkViewModel viewModel = this.getViewModel();
        Intent intent = this.getIntent();
        // A missing intent or talk id stops onCreate here, so the screen must be started with
        // createIntent or with the same extra.
        Intrinsics.checkNotNull(intent);
        String talkId = intent.getStringExtra("extra.TALK_ID");
        Intrinsics.checkNotNull(talkId);
        Intrinsics.checkNotNullExpressionValue(talkId, "intent!!.getStringExtra(EXTRA_TALK_ID)!!");
        viewModel.publishTalkId(talkId);
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item) {
        Intrinsics.checkNotNullParameter(item,"item");
        switch(item.getItemId()) {
            case android.R.id.home:
                // After finish(), control falls into the default branch, so the superclass result
                // is also returned for home.
                finish();
            default:
                return super.onOptionsItemSelected(item);
        }
    }

        /**
         * The key "extra.TALK_ID" must match the one onCreate reads. A null context or talkId is
         * rejected.
         */
        public static Intent createIntent( Context context, String talkId) {
            Intrinsics.checkNotNullParameter(context,"context");
            Intrinsics.checkNotNullParameter(talkId,"talkId");
            Intent intent = new Intent(context,TalkCommentRankingActivity.class);

            intent.putExtra("extra.TALK_ID", talkId);
            return intent;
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
            this.viewIdCache = new HashMap();
        }

        // A null from the map means the id was either never looked up or not found. Both cases
        // call findViewById again and store the result.
        View view = (View)this.viewIdCache.get(Integer.valueOf(ResId));
        if(view == null) {
            view = this.findViewById(ResId);
            this.viewIdCache.put(Integer.valueOf(ResId), view);
        }

        return view;
    }

    public TalkCommentRankingActivity() {
        this.viewModelLazy = LazyKt.lazy(new Function0< TalkViewModel >() {
            @Override
            public final TalkViewModel invoke() {
                // Because of the activity scope, the same TalkViewModel instance survives
                // configuration changes and is returned on later calls.
                ViewModel viewModel = ViewModelProviders.of( TalkCommentRankingActivity.this).get(com.lanbelor.acropolis.mobile.view.talk.TalkViewModel.class);
                Intrinsics.checkNotNullExpressionValue(viewModel, "ViewModelProviders.of(th\u2026alkViewModel::class.java)");
                return (TalkViewModel) viewModel;
            }
        });
    }
}
