/*
 * Shows one talk's details by placing a TalkDetailFragment in the container, built from the talk
 * id and the optional Splunk parameters carried in the intent. createIntent builds those extras.
 * The back key is swallowed while the fragment reports its detail editor or reply writer as shown.
 * Otherwise the default back handling runs.
 */
package com.lanbelor.acropolis.mobile.view.talk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.lanbelor.acropolis.mobile.R;
import com.lanbelor.acropolis.mobile.query.SplunkParams;
import com.lanbelor.acropolis.mobile.util.DebugLog;
import com.lanbelor.acropolis.mobile.extensions.ActivityUtilsKt;
import com.lanbelor.acropolis.mobile.view.talk.fragment.TalkDetailFragment;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class TalkDetailActivity extends AppCompatActivity {
    public static final TalkDetailActivity.Companion Companion = new Companion(null);

    @Override
    public void onBackPressed() {
        // Only a TalkDetailFragment in the container can block back, and any other fragment, or
        // none, falls through to the default.
        Fragment baseFragment = this.getSupportFragmentManager().findFragmentById(R.id.container);
        if(baseFragment != null && baseFragment instanceof TalkDetailFragment) {
            TalkDetailFragment fragment = (TalkDetailFragment)baseFragment;
            // Returning without calling super keeps the activity open.
            if (fragment.isDetailEditShown()) {
                return;
            }

            if (fragment.isReplyWriteShown()) {
                return;
            }
        }

        super.onBackPressed();
    }

    @Override
    protected void onCreate( Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            this.setContentView(R.layout.activity_talk_detail);
            // A missing talk id is logged and then thrown as an IllegalArgumentException, which
            // ends onCreate.
            if (!this.getIntent().hasExtra("extra.TALK_ID")) {
                DebugLog debugLog = DebugLog.instance;
                debugLog.error("TalkDetailActivity", "Not found Talk detail or Talk Id. so terminate!");
                throw new IllegalArgumentException("Not found Talk detail or Talk Id. Must be put Extra it.");
            } else {
                String talkId = this.getIntent().getStringExtra("extra.TALK_ID");
                // The key may exist with a null value, and that case fails here.
                Intrinsics.checkNotNull(talkId);
                Intrinsics.checkNotNullExpressionValue(talkId, "intent.getStringExtra(EXTRA_TALK_ID)!!");
                // Splunk parameters are optional and may be null.
                SplunkParams splunk = (SplunkParams)this.getIntent().getParcelableExtra("extra.SPLUNK");
                // The container id passed here, R.id.container, is the same id onBackPressed
                // inspects.
                ActivityUtilsKt.replaceFragmentInActivity((AppCompatActivity)this, (Fragment)TalkDetailFragment.Companion.newInstance(talkId, splunk), R.id.container);
            }

    }

    public static final class Companion {

        public static Intent createIntent(Context context, String talkId, SplunkParams splunk) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(talkId, "talkId");
            Intent intent = new Intent(context, TalkDetailActivity.class);
            // If this screen is already on top, it is reused instead of stacked.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("extra.TALK_ID", talkId);
            // A null splunk is stored as a null extra, which onCreate reads back as null.
            intent.putExtra("extra.SPLUNK", (Parcelable)splunk);
            return intent;
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

    }
}
