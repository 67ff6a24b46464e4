/*
 * Hosts the knowledge detail screen. onCreate reads the required Knowledge and the SplunkParams
 * from the launching intent and places a KnowledgeDetailFragment in the content container unless
 * one is already there. System UI follows orientation: landscape goes immersive and hides the
 * keyboard, while portrait gets a light status bar. This is applied on each configuration change
 * and again whenever system UI visibility changes. showFragment lets fragments put further screens
 * into the same container.
 */
package com.lanbelor.acropolis.mobile.view.knowledge;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.lanbelor.acropolis.mobile.R;
import com.lanbelor.acropolis.mobile.model.data.Knowledge;
import com.lanbelor.acropolis.mobile.query.SplunkParams;
import com.lanbelor.acropolis.mobile.util.SystemUiHelper;
import com.lanbelor.acropolis.mobile.extensions.ActivityUtilsKt;
import com.lanbelor.acropolis.mobile.extensions.ViewExtensionsKt;

import java.util.Objects;

public final class KnowledgeDetailActivity extends AppCompatActivity {
    /**
     * Single instance of the otherwise empty Companion holder.
     */
    public static final Companion Companion = new Companion();

    /**
     * An orientation other than landscape or portrait leaves the system UI unchanged.
     */
    private final void applyOrientation(int orientation) {
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            SystemUiHelper systemUiHelper = SystemUiHelper.INSTANCE;
            Window window = getWindow();
            View decorView = window.getDecorView();
            systemUiHelper.enterImmersiveMode(decorView);
            Window keyboardWindow = getWindow();
            View keyboardDecorView = keyboardWindow.getDecorView();
            ViewExtensionsKt.hideKeyboard(keyboardDecorView);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            SystemUiHelper systemUiHelper = SystemUiHelper.INSTANCE;
            Window window = getWindow();
            View decorView = window.getDecorView();
            systemUiHelper.setLightStatusBar(decorView);
        }
    }

    /**
     * Uses the same content container id that onCreate fills with the detail fragment.
     */
    public final void showFragment(Fragment fr) {
        ActivityUtilsKt.addFragmentToActivity(this, fr, R.id.content, true);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The orientation comes from the new configuration passed in, not from the current
        // resources.
        applyOrientation(newConfig.orientation);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_knowledge_detail);
        // A missing knowledge extra throws here. The splunk extra may be absent, in which case
        // null is passed on to the fragment.
        Parcelable parcelableExtra = getIntent().getParcelableExtra("knowledge");
        Objects.requireNonNull(parcelableExtra);
        Knowledge knowledge = (Knowledge) parcelableExtra;
        SplunkParams splunkParams = (SplunkParams) getIntent().getParcelableExtra("splunk");
        // After recreation the fragment manager restores the earlier fragment, so a new detail
        // fragment is created only when the container is empty.
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.content);
        if (current == null) {
            ActivityUtilsKt.replaceFragmentInActivity(this, KnowledgeDetailFragment.Companion.newInstance(knowledge, splunkParams), R.id.content);
        }
        Window window = getWindow();
        // Re-apply the orientation specific system UI whenever the system bars change.
        window.getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public final void onSystemUiVisibilityChange(int visibility) {
                KnowledgeDetailActivity knowledgeDetailActivity = KnowledgeDetailActivity.this;
                Resources resources = knowledgeDetailActivity.getResources();
                // The callback only carries visibility flags, so the current orientation is read
                // from resources.
                knowledgeDetailActivity.applyOrientation(resources.getConfiguration().orientation);
            }
        });
    }

    public static final class Companion {
        /**
         * The private constructor leaves the static field above as the only instance.
         */
        private Companion() {
        }
    }
}
