package com.lanbelor.acropolis.mobile.view.ideas;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.lanbelor.acropolis.mobile.R;
import com.lanbelor.acropolis.mobile.model.data.Ideas;
import com.lanbelor.acropolis.mobile.extensions.ActivityUtilsKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.Objects;

/**
 * Hosts the entry screens of an ideas contest, chosen by the intent action: VIEW shows
 * IdeasEntryDetailFragment, INSERT and EDIT show IdeasEntryEditFragment.
 */
public final class IdeasEntryDetailActivity extends AppCompatActivity {
    public static final IntentFactory Companion = new IntentFactory();

    /**
     * Builds the only intents this activity accepts: each sets the action that onCreate switches
     * on, plus the extra its branch requires.
     */
    public static final class IntentFactory {
        private IntentFactory() {
        }

        /** One entry; ideasStatus is the contest's status code, which gates edit and delete. */
        public final Intent newViewIntent(Context context, String entryId, String ideasStatus) {
            Intent intent = new Intent(context, IdeasEntryDetailActivity.class);
            intent.setAction(Intent.ACTION_VIEW);
            intent.putExtra("extra.ENTRY_ID", entryId);
            intent.putExtra("extra.IDEAS_STATUS", ideasStatus);
            return intent;
        }

        /** A new entry to the contest. */
        public final Intent newInsertIntent(Context context, String ideasId) {
            Intent intent = new Intent(context, IdeasEntryDetailActivity.class);
            intent.setAction(Intent.ACTION_INSERT);
            intent.putExtra("extra.IDEAS_ID", ideasId);
            return intent;
        }

        /** Changes to an entry of one's own. */
        public final Intent newEditIntent(Context context, Ideas.EntryEditable editable) {
            Intent intent = new Intent(context, IdeasEntryDetailActivity.class);
            intent.setAction(Intent.ACTION_EDIT);
            intent.putExtra("extra.ENTRY_EDITABLE", editable);
            return intent;
        }
    }

    /** Writing screens (insert or edit) take the writer's title, the view the entry's. */
    private final class EntryToolbar implements Function1<ActionBar, Unit> {
        @Override
        public Unit invoke(ActionBar actionBar) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setTitle(Intent.ACTION_VIEW.equals(getIntent().getAction())
                    ? R.string.ideas_entry_title : R.string.ideas_entry_write_title);
            return Unit.INSTANCE;
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_ideas_entry_detail);
        Toolbar toolbar = findViewById(R.id.toolbar);
        ActivityUtilsKt.setupActionBar(this, toolbar, true, new EntryToolbar());
        // A fragment is chosen only on first creation; after recreation the fragment manager
        // restores it.
        if (bundle != null) {
            return;
        }
        String action = String.valueOf(getIntent().getAction());
        switch (action) {
            case Intent.ACTION_VIEW: {
                String entryId = getIntent().getStringExtra("extra.ENTRY_ID");
                Objects.requireNonNull(entryId);
                String status = getIntent().getStringExtra("extra.IDEAS_STATUS");
                ActivityUtilsKt.replaceFragmentInActivity(this,
                        IdeasEntryDetailFragment.Companion.newInstance(entryId, status == null ? "" : status), R.id.container);
                return;
            }
            case Intent.ACTION_INSERT: {
                String ideasId = getIntent().getStringExtra("extra.IDEAS_ID");
                Objects.requireNonNull(ideasId);
                ActivityUtilsKt.replaceFragmentInActivity(this,
                        IdeasEntryEditFragment.Companion.newInstanceForId(ideasId), R.id.container);
                return;
            }
            case Intent.ACTION_EDIT: {
                Parcelable editable = getIntent().getParcelableExtra("extra.ENTRY_EDITABLE");
                Objects.requireNonNull(editable);
                ActivityUtilsKt.replaceFragmentInActivity(this,
                        IdeasEntryEditFragment.Companion.newInstanceFor((Ideas.EntryEditable) editable), R.id.container);
                return;
            }
            default:
                throw new IllegalArgumentException("Invalid action. Must be set view, insert or edit.");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
