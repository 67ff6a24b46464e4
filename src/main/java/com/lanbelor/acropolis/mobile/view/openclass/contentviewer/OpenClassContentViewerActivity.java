/*
 * Viewer activity that pages through open-class contents passed in the launching Intent under the
 * extras title, contents and position. onCreate builds the toolbar, fills the pager's adapter,
 * jumps to the requested page, then registers a system-UI visibility listener and an orientation
 * listener. Orientation drives updateFullscreen, which hides the toolbar and enters immersive mode
 * in landscape, and restores the toolbar with a light status bar in portrait. The orientation
 * listener is enabled in onCreate and disabled in onDestroy, and views are looked up through a
 * per-activity cache.
 */
package com.lanbelor.acropolis.mobile.view.openclass.contentviewer;

import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import com.lanbelor.acropolis.mobile.R;
import com.lanbelor.acropolis.mobile.ViewIds;
import com.lanbelor.acropolis.mobile.extensions.ActivityUtilsKt;
import com.lanbelor.acropolis.mobile.model.data.OpenClass;
import com.lanbelor.acropolis.mobile.util.SystemUiHelper;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.HashMap;

public final class OpenClassContentViewerActivity extends AppCompatActivity {

    public static final Companion companion = new Companion(null);

    /**
     * Static bridge that lets the anonymous system-UI listener reach the private updateFullscreen;
     * it passes the orientation through unchanged.
     */
    public static final void dispatchSystemUi(OpenClassContentViewerActivity openClassContentViewerActivity, int orientation) {
        openClassContentViewerActivity.updateFullscreen(orientation);

    }

    /**
     * Only landscape and portrait act here; any other orientation value, such as undefined, leaves
     * the toolbar and system bars as they are.
     */
    private final void updateFullscreen(int orientation) {
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Toolbar toolbar = (Toolbar) findViewCached(ViewIds.toolbar);
            Intrinsics.checkNotNullExpressionValue(toolbar, "toolbar");
            toolbar.setVisibility(View.GONE);
            SystemUiHelper systemUi = SystemUiHelper.INSTANCE;
            Window window = getWindow();
            Intrinsics.checkNotNullExpressionValue(window, "window");
            View decorView = window.getDecorView();
            Intrinsics.checkNotNullExpressionValue(decorView, "window.decorView");
            systemUi.enterImmersiveMode(decorView);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            Toolbar toolbar = (Toolbar) findViewCached(ViewIds.toolbar);
            Intrinsics.checkNotNullExpressionValue(toolbar, "toolbar");
            toolbar.setVisibility(View.VISIBLE);
            SystemUiHelper systemUi = SystemUiHelper.INSTANCE;
            Window window = getWindow();
            Intrinsics.checkNotNullExpressionValue(window, "window");
            View decorView = window.getDecorView();
            Intrinsics.checkNotNullExpressionValue(decorView, "window.decorView");
            systemUi.setLightStatusBar(decorView);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_class_content_viewer);
        // title is null when the extra is absent, and it is handed to the toolbar configurer as
        // is.
        String title = getIntent().getStringExtra("title");
        ArrayList<OpenClass.Content> contents = getIntent().getParcelableArrayListExtra("contents");

        // A missing contents extra becomes an empty list, so the adapter and the orientation
        // listener's bounds check still have a list to work on.
        if (contents == null) {
            contents = new ArrayList<>();
        }


        // Without a position extra the pager starts on the first page.
        int position = getIntent().getIntExtra("position", 0);
        Toolbar toolbar = (Toolbar) findViewCached(ViewIds.toolbar);

        Intrinsics.checkNotNullExpressionValue(toolbar, "toolbar");

        ActivityUtilsKt.setupActionBar(this, toolbar, true, new OpenClassContentViewerActivity$ToolbarConfigurer(title));
        // While this activity is in front, the volume keys adjust the media stream rather than the
        // ringer.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        OpenClassContentViewPager openClassContentViewPager = (OpenClassContentViewPager) findViewCached(ViewIds.qualityContainer);
        Intrinsics.checkNotNullExpressionValue(openClassContentViewPager, "container");
        Object Companion = OpenClassPagerAdapter.Companion;
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        OpenClassPagerAdapter pagerAdapter = new OpenClassPagerAdapter(supportFragmentManager);
        pagerAdapter.setContents(contents);
        openClassContentViewPager.setAdapter(pagerAdapter);

        // The starting page is chosen only after the adapter is set, since ViewPager needs an
        // adapter before it can move to an item. A position outside the list is clamped to the
        // nearest existing page.
        OpenClassContentViewPager openClassContentViewPager2 = (OpenClassContentViewPager) findViewCached(ViewIds.qualityContainer);
        Intrinsics.checkNotNullExpressionValue(openClassContentViewPager2, "container");
        openClassContentViewPager2.setCurrentItem(position);
        Window window = getWindow();
        Intrinsics.checkNotNullExpressionValue(window, "window");
        View decorView = window.getDecorView();
        // Any change in system-bar visibility re-applies the state for the current configuration
        // orientation, so in landscape immersive mode is entered again after the bars are shown.
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public final void onSystemUiVisibilityChange(int it) {
                OpenClassContentViewerActivity.dispatchSystemUi(OpenClassContentViewerActivity.this, OpenClassContentViewerActivity.this.getResources().getConfiguration().orientation);
            }
        });
        // Effectively final copy of contents so the anonymous orientation listener can capture it.
        ArrayList<OpenClass.Content> finalContents = contents;
        this.orientationListener = new OrientationEventListener(this) {

            @Override
            public void onOrientationChanged(int degrees) {
                // degrees runs from 0 to 359, or is -1 when the device lies flat; -1 falls in
                // neither band below, so nothing changes.
                try {
                    ArrayList<OpenClass.Content> arrayList = finalContents;
                    OpenClassContentViewPager openClassContentViewPager = (OpenClassContentViewPager) findViewCached(ViewIds.qualityContainer);
                    Intrinsics.checkNotNullExpressionValue(openClassContentViewPager, "container");
                    int current = openClassContentViewPager.getCurrentItem();
                    // Nothing to rotate for when the pager's index has no content in finalContents.
                    if (current < 0 || current >= arrayList.size()) {
                        return;
                    }
                    OpenClass.ContentType type = arrayList.get(current).getType();
                    // For Vod and Youtube pages this listener never changes the requested
                    // orientation.
                    if (type != OpenClass.ContentType.Vod && type != OpenClass.ContentType.Youtube) {
                        boolean autoRotate = Settings.System.getInt(getContentResolver(), "accelerometer_rotation") == 1;
                        // Requested orientation 1 is portrait, 6 is sensor landscape
                        boolean isPortrait = getRequestedOrientation() == 1;
                        boolean isLandscape = getRequestedOrientation() == 6;
                        // Example: 10 or 350 degrees count as upright and 90 or 270 as sideways;
                        // 45 is in neither band, so the gaps between bands keep the screen from
                        // switching near the boundary.
                        boolean nearUpright = (0 <= degrees && 20 >= degrees) || (340 <= degrees && 360 >= degrees);
                        boolean nearSideways = (80 <= degrees && 100 >= degrees) || (260 <= degrees && 280 >= degrees);
                        // A switch happens only when the system auto-rotate setting is on and the
                        // activity currently requests the opposite fixed orientation; with any
                        // other requested orientation the listener does nothing.
                        if (autoRotate && isPortrait && nearSideways) {
                            setRequestedOrientation(6);
                        } else if (autoRotate && isLandscape && nearUpright) {
                            setRequestedOrientation(1);
                        }
                    }
                } catch (Settings.SettingNotFoundException e) {
                    // A missing auto-rotate setting leaves the orientation callback as an uncaught
                    // exception instead of being ignored.
                    throw rethrowUnchecked(e);
                }

            }

            // Rethrows a checked exception without declaring it.
            @SuppressWarnings("unchecked")
            private <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
                throw (T) thrown;
            }
        };
        OrientationEventListener orientationEventListener = this.orientationListener;
        if (orientationEventListener == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mOrientationEventListener");
        }
        // Enabling starts sensor callbacks, and onDestroy must disable the listener to stop them.
        orientationEventListener.enable();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        OrientationEventListener orientationEventListener = this.orientationListener;
        if (orientationEventListener == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mOrientationEventListener");
        }
        // Disabling stops sensor callbacks that would otherwise keep touching this destroyed
        // activity's views.
        orientationEventListener.disable();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intrinsics.checkNotNullParameter(item, "item");
        // Selecting the item with this id calls onBackPressed, and the item is still handed to the
        // superclass, whose result is returned.
        if (item.getItemId() == 16908332) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }


    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }


    /**
     * Each view id goes through findViewById once and the result is kept in viewCache under that
     * id; the map is created on first use. A null lookup is stored too, but it reads as a miss, so
     * that id is looked up again on the next call.
     */
    public View findViewCached(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view == null) {
            view = findViewById(i);
            this.viewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }


    @Override
    public void onConfigurationChanged(Configuration configuration) {
        Intrinsics.checkNotNullParameter(configuration, "newConfig");
        // Applies the toolbar and system-bar state for the new orientation before the superclass
        // handles the change.
        updateFullscreen(configuration.orientation);
        super.onConfigurationChanged(configuration);
    }

    private HashMap viewCache;
    private OrientationEventListener orientationListener;
}
