/*
 * Hosts a single Qna in one of three modes chosen by the launching intent's action: insert, edit
 * or view. The nested builders set the action and its matching extra. On first creation, onCreate
 * reads them back to put an edit or a detail fragment into R.id.container. The inner toolbar
 * configurator reads the same action to choose the title. Callers therefore have to start it with
 * an intent that carries one of these actions and its required extra.
 */
package com.lanbelor.acropolis.mobile.view.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.lanbelor.acropolis.mobile.R;
import com.lanbelor.acropolis.mobile.ViewIds;
import com.lanbelor.acropolis.mobile.model.data.Qna;
import com.lanbelor.acropolis.mobile.util.DebugLog;
import com.lanbelor.acropolis.mobile.extensions.ActivityUtilsKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Lambda;

import java.util.HashMap;
import java.util.Objects;

public final class QnaDetailActivity extends AppCompatActivity {
    /**
     * Shared holder of the intent builders, reached by callers as QnaDetailActivity.Companion.
     */
    public static final QnaDetailIntents Companion = new QnaDetailIntents(null);
    private HashMap _$_findViewCache;

    public static final class QnaDetailIntents {
        private QnaDetailIntents() {
        }

        /**
         * The marker argument is not used; this constructor only forwards to the private one so
         * the Companion field can be built.
         */
        public QnaDetailIntents(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Insert mode carries no extras; onCreate answers it with an empty edit fragment.
         */
        public final Intent newInsertIntent(Context context) {
            Intent intent = new Intent(context, QnaDetailActivity.class);
            intent.setAction("android.intent.action.INSERT");
            return intent;
        }

        /**
         * The editable item travels as a Parcelable extra under extra.QNA_EDITABLE; if it is null,
         * onCreate stops with a NullPointerException.
         */
        public final Intent newEditIntent(Context context, Qna.Editable editable) {
            Intent intent = new Intent(context, QnaDetailActivity.class);
            intent.setAction("android.intent.action.EDIT");
            intent.putExtra("extra.QNA_EDITABLE", editable);
            return intent;
        }

        /**
         * The id travels under extra.QNA_ID; a null id is accepted here, but onCreate then throws
         * when it calls requireNonNull on it.
         */
        public final Intent newViewIntent(Context context, String str) {
            Intent intent = new Intent(context, QnaDetailActivity.class);
            intent.setAction("android.intent.action.VIEW");
            intent.putExtra("extra.QNA_ID", str);
            return intent;
        }
    }

    /**
     * Non-static so that configure can read the activity's own intent; onCreate makes a new
     * instance each time it runs.
     */
    private final class QnaDetailToolbar extends Lambda implements Function1 {
        QnaDetailToolbar() {
            super(1);
        }

        public final void configure(ActionBar actionBar) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            String action = getIntent().getAction();
            // Writing screens (insert or edit) use the question title
            int titleRes;
            // Calling equals on the constant keeps a null action safe; a null action, a view
            // action or anything else gets the setup_qna title.
            if ("android.intent.action.EDIT".equals(action) || "android.intent.action.INSERT".equals(action)) {
                titleRes = R.string.qa_question_title;
            } else {
                titleRes = R.string.setup_qna;
            }
            actionBar.setTitle(titleRes);
        }

        @Override
        public Object invoke(Object obj) {
            configure((ActionBar) obj);
            return Unit.INSTANCE;
        }
    }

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
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_qna_detail);
        DebugLog debugLog = DebugLog.INSTANCE;
        Intent intent = getIntent();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("onCreate() action=");
        stringBuilder.append(intent.getAction());
        debugLog.debug("QnaDetailActivity", stringBuilder.toString());
        Toolbar toolbar = (Toolbar) _$_findCachedViewById(ViewIds.toolbar);
        ActivityUtilsKt.setupActionBar(this, toolbar, true, new QnaDetailToolbar());
        // Fragments are added only on first creation; when a saved-state bundle is present, the
        // whole block is skipped and nothing is added here.
        if (bundle == null) {
            String action = getIntent().getAction();
            if (action != null) {
                // Switches on the action's hash code first and then confirms the match with
                // equals, so a different string that collides on the hash still reaches the
                // exception below.
                int hashCode = action.hashCode();
                if (hashCode != -1173683121) {
                    if (hashCode != -1173171990) {
                        if (hashCode == 1790957502 && action.equals("android.intent.action.INSERT")) {
                            ActivityUtilsKt.replaceFragmentInActivity(this, QnaEditFragment.Companion.newInsertQnaFragment(), R.id.container);
                            return;
                        }
                    } else if (action.equals("android.intent.action.VIEW")) {
                        QnaDetailFragment.Companion companion = QnaDetailFragment.Companion;
                        String stringExtra = getIntent().getStringExtra("extra.QNA_ID");
                        // A view intent without extra.QNA_ID fails here with a
                        // NullPointerException instead of showing an empty detail.
                        Objects.requireNonNull(stringExtra);
                        ActivityUtilsKt.replaceFragmentInActivity(this, companion.newInstance(stringExtra), R.id.container);
                        return;
                    }
                } else if (action.equals("android.intent.action.EDIT")) {
                    QnaEditFragment.Companion companion = QnaEditFragment.Companion;
                    Parcelable parcelableExtra = getIntent().getParcelableExtra("extra.QNA_EDITABLE");
                    Objects.requireNonNull(parcelableExtra);
                    ActivityUtilsKt.replaceFragmentInActivity(this, companion.newInstance((Qna.Editable) parcelableExtra), R.id.container);
                    return;
                }
            }
            // Reached for a null action, an unknown action, or a hash match whose equals check
            // fails; no fragment is added in any of these cases.
            throw new IllegalArgumentException("Invalid action. Must be set view or edit.");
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
