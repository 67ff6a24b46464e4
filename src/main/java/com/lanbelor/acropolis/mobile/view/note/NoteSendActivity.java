/*
 * Hosts the note-sending screen for one member. Callers build the start Intent with
 * launcher.createIntent, which stores the MemberDisplay under an extra key. onCreate sets up a
 * toolbar with a close button, then reads that extra and places a NoteSendFragment for the member
 * into the container. findCachedView memoizes view lookups for the activity.
 */
package com.lanbelor.acropolis.mobile.view.note;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.lanbelor.acropolis.mobile.R;
import com.lanbelor.acropolis.mobile.ViewIds;
import com.lanbelor.acropolis.mobile.extensions.ActivityUtilsKt;
import com.lanbelor.acropolis.mobile.model.data.MemberDisplay;

import java.util.HashMap;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class NoteSendActivity extends AppCompatActivity {

    public static final Launcher launcher = new Launcher();

    /**
     * Created on first use by findCachedView, it maps view ids to views already looked up.
     */
    private HashMap viewCache;

    public View findCachedView(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        // A null result is cached too but reads back as absent, so a missing view is looked up
        // again on each call.
        if (view == null) {
            view = findViewById(i);
            this.viewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_note_send);
        Toolbar toolbar = (Toolbar) findCachedView(ViewIds.toolbar);
        Intrinsics.checkNotNullExpressionValue(toolbar, "toolbar");
        ActivityUtilsKt.setupActionBar(this, toolbar, false, ToolbarConfigurer.instance);
        // This runs only on a fresh start: after recreation the fragment manager restores the
        // existing fragment, and adding another would duplicate it.
        if (bundle == null) {
            NoteSendFragment.Factory factory = NoteSendFragment.companion;
            Parcelable parcelableExtra = getIntent().getParcelableExtra("extra.MEMBER_COMPAT");
            // Throws if the activity was started without the extra that createIntent sets.
            Intrinsics.checkNotNull(parcelableExtra);
            ActivityUtilsKt.replaceFragmentInActivity(this, factory.newInstance((MemberDisplay) parcelableExtra), R.id.container);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        Intrinsics.checkNotNullParameter(menuItem, "item");
        // For this item the activity finishes, yet the call still falls through to return the
        // superclass result.
        if (menuItem.getItemId() == 16908332) {
            finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    public static final class Launcher {
        private Launcher() {
        }

        public Launcher(DefaultConstructorMarker marker) {
            this();
        }

        public final Intent createIntent(Context context, MemberDisplay memberDisplay) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(memberDisplay, "memberDisplay");
            Intent intent = new Intent(context, NoteSendActivity.class);
            // The key must match the one onCreate reads.
            intent.putExtra("extra.MEMBER_COMPAT", memberDisplay);
            return intent;
        }
    }
}
