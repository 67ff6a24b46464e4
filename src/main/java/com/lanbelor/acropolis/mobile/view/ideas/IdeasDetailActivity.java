/*
 * Shows one ideas contest, whose id arrives in the intent built by Companion.newIntent. On first
 * creation only, onCreate places IdeasDetailFragment for that id in R.id.container. The toolbar is
 * set up as the action bar with an up button and a fixed title, and pressing up finishes the
 * activity.
 */
package com.lanbelor.acropolis.mobile.view.ideas;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.lanbelor.acropolis.mobile.R;
import com.lanbelor.acropolis.mobile.extensions.ActivityUtilsKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.Objects;

/**
 * The screen of one ideas contest ("extra.IDEAS_ID") that the ideas list opens: it hosts
 * IdeasDetailFragment, the contest with its attachments and entries.
 */
public final class IdeasDetailActivity extends AppCompatActivity {
    private static final String EXTRA_IDEAS_ID = "extra.IDEAS_ID";
    /**
     * The only instance, since the constructor is private; callers build intents with
     * IdeasDetailActivity.Companion.newIntent.
     */
    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        /**
         * A null ideasId is stored as a null extra and makes onCreate throw at requireNonNull.
         */
        public final Intent newIntent(Context context, String ideasId) {
            return new Intent(context, IdeasDetailActivity.class).putExtra(EXTRA_IDEAS_ID, ideasId);
        }
    }

    /**
     * The callback handed to setupActionBar: it turns on the up button and sets the fixed detail
     * title on the action bar it receives.
     */
    private static final class DetailToolbar implements Function1<ActionBar, Unit> {
        @Override
        public Unit invoke(ActionBar actionBar) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setTitle(R.string.ideas_detail_title);
            return Unit.INSTANCE;
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_ideas_detail);
        Toolbar toolbar = findViewById(R.id.toolbar);
        ActivityUtilsKt.setupActionBar(this, toolbar, true, new DetailToolbar());
        // The fragment manager restores the fragment after recreation.
        if (bundle == null) {
            String ideasId = getIntent().getStringExtra(EXTRA_IDEAS_ID);
            // Fails at once with NullPointerException when the intent has no id, instead of
            // passing null into the fragment.
            Objects.requireNonNull(ideasId);
            ActivityUtilsKt.replaceFragmentInActivity(this, IdeasDetailFragment.Companion.newInstance(ideasId), R.id.container);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            // Up closes this screen; the method still returns whatever the superclass returns,
            // even for home.
            finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
