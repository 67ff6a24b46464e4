/*
 * Shows the activity_qna layout, hands its toolbar and the shared QnaToolbar configurator to the
 * common action bar setup, and finishes on Up; the toolbar is found through a per-activity view
 * cache.
 */
package com.lanbelor.acropolis.mobile.view.setting;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.lanbelor.acropolis.mobile.R;
import com.lanbelor.acropolis.mobile.ViewIds;
import com.lanbelor.acropolis.mobile.extensions.ActivityUtilsKt;

import java.util.HashMap;

public final class QnaActivity extends AppCompatActivity {
    private HashMap _$_findViewCache;

    public View _$_findCachedViewById(int id) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            this._$_findViewCache.put(id, view);
        }
        return view;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_qna);
        Toolbar toolbar = (Toolbar) _$_findCachedViewById(ViewIds.toolbar);
        ActivityUtilsKt.setupActionBar(this, toolbar, true, QnaToolbar.INSTANCE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            // Finishing does not consume the event here: it still falls through to super, whose
            // result decides whether the press is reported as handled.
            finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
