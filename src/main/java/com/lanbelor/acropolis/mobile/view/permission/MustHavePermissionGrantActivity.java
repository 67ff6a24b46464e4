/*
 * Shows two lists of permission guides and, when the button is tapped, asks for every permission
 * that PermissionGuides names, closing with RESULT_OK once all of them are held. onCreate loads
 * the layout, sets up the toolbar and lists, and wires the button to requestMissingPermissions.
 * That method either finishes at once or starts a request. The system's answer comes back through
 * onRequestPermissionsResult, which hands it to EasyPermissions. Its callbacks check the full set
 * again before finishing, or open the app settings dialog when a denial is permanent. View lookups
 * go through findCachedViewById, which stores them in viewCache.
 */
package com.lanbelor.acropolis.mobile.view.permission;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanbelor.acropolis.mobile.R;
import com.lanbelor.acropolis.mobile.ViewIds;
import com.lanbelor.acropolis.mobile.util.DebugLog;
import com.lanbelor.acropolis.mobile.util.PermissionGuides;
import com.lanbelor.acropolis.mobile.extensions.ActivityUtilsKt;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public final class MustHavePermissionGrantActivity extends AppCompatActivity {
    public static final Companion Companion = new Companion();
    /**
     * Used as the tag on every debug log line from this activity.
     */
    private static final String TAG = MustHavePermissionGrantActivity.class.getSimpleName();

    /**
     * Maps a view id, boxed as an Integer key, to its View; it is created on the first lookup and
     * never cleared.
     */
    private HashMap viewCache;

    /**
     * If every listed permission is already granted, the activity closes right away. Otherwise
     * EasyPermissions starts a system request and passes along the rationale string, which it can
     * show first.
     */
    private void requestMissingPermissions() {
        PermissionGuides guides = PermissionGuides.INSTANCE;
        String[] permissionNames = guides.getPermissionNames();
        if (EasyPermissions.hasPermissions(this, Arrays.copyOf(permissionNames, permissionNames.length))) {
            finishWithResult();
        } else {
            String rationale = getString(R.string.permission_required_grant_failed);
            String[] requestedNames = guides.getPermissionNames();
            // The request code 12345 comes back in onRequestPermissionsResult, but the callbacks
            // below never check it.
            EasyPermissions.requestPermissions(this, rationale, 12345,
                    Arrays.copyOf(requestedNames, requestedNames.length));
        }
    }

    /**
     * Both callers run a hasPermissions check on the full list before they call this, so RESULT_OK
     * means every permission is granted.
     */
    private void finishWithResult() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    // Looks up views by id once and caches them.
    public View findCachedViewById(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(id);
        // A null from the map also covers an id that findViewById could not find, so the lookup
        // for such an id repeats on every call.
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before the lookups below, or findViewById would return null
        // and the casts would fail.
        setContentView(R.layout.activity_must_have_permission_grant);

        Toolbar toolbar = (Toolbar) findCachedViewById(ViewIds.toolbar);
        // Passing the ActionBarSetup callback, which does nothing, means the action bar gets no
        // setup beyond what setupActionBar itself applies.
        ActivityUtilsKt.setupActionBar(this, toolbar, true, ActionBarSetup.INSTANCE);

        RecyclerView rvPhoneAndStorage = (RecyclerView) findCachedViewById(ViewIds.rvPhoneAndStorage);
        // Each list gets its own vertical LinearLayoutManager, because one RecyclerView cannot
        // share a layout manager with another.
        rvPhoneAndStorage.setLayoutManager(new LinearLayoutManager(rvPhoneAndStorage.getContext()));
        PermissionGuides guides = PermissionGuides.INSTANCE;
        rvPhoneAndStorage.setAdapter(new PermissionGuideAdapter(guides.getPhoneAndStorageGuides()));

        RecyclerView rvMiceAndAlarm = (RecyclerView) findCachedViewById(ViewIds.rvMiceAndAlarm);
        rvMiceAndAlarm.setLayoutManager(new LinearLayoutManager(rvMiceAndAlarm.getContext()));
        rvMiceAndAlarm.setAdapter(new PermissionGuideAdapter(guides.getMiceAndAlarmGuides()));

        ((Button) findCachedViewById(ViewIds.btnGrantPermission)).setOnClickListener(v -> requestMissingPermissions());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        DebugLog.INSTANCE.debug(TAG, "onRequestPermissionsResult() called with: requestCode = [ " + requestCode
                + " ], permissions = [ " + Arrays.toString(permissions) + " ], grantResults = [ "
                + Arrays.toString(grantResults) + " ]");
        // EasyPermissions sorts the results into granted and denied lists and calls the matching
        // methods of this callback object.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults,
                new EasyPermissions.PermissionCallbacks() {
                    @Override
                    public void onPermissionsGranted(int requestCode, List<String> perms) {
                        DebugLog.INSTANCE.debug(TAG, "onPermissionsGranted() called with: requestCode = [ "
                                + requestCode + " ], perms = [ " + perms + " ]");
                        // The perms argument holds only the permissions granted in this round. The
                        // whole list is checked again, so if some were denied the activity stays
                        // open.
                        String[] permissionNames = PermissionGuides.INSTANCE.getPermissionNames();
                        if (EasyPermissions.hasPermissions(MustHavePermissionGrantActivity.this,
                                Arrays.copyOf(permissionNames, permissionNames.length))) {
                            finishWithResult();
                        }
                    }

                    @Override
                    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                        DebugLog.INSTANCE.debug(TAG, "onRequestPermissionsResult() called with: requestCode = [ "
                                + requestCode + " ], permissions = [ " + permissions + " ], grantResults = [ "
                                + grantResults + " ]");
                    }

                    @Override
                    public void onPermissionsDenied(int requestCode, List<String> perms) {
                        DebugLog.INSTANCE.debug(TAG, "onPermissionsDenied() called with: requestCode = [ "
                                + requestCode + " ], perms = [ " + perms + " ]");

                        // True when the user chose never to be asked again. After that only the
                        // system settings screen can grant the permission, so the dialog sends the
                        // user there. For other denials nothing happens, and the button can be
                        // tapped again.
                        if (EasyPermissions.somePermissionPermanentlyDenied(MustHavePermissionGrantActivity.this, perms)) {
                            new AppSettingsDialog.Builder(MustHavePermissionGrantActivity.this)
                                    .setTitle(R.string.permission_required_title)
                                    .setRationale(R.string.permission_required_setting_msg)
                                    .setPositiveButton(R.string.setting)
                                    .setNegativeButton(R.string.cancel)
                                    .build().show();
                        }
                    }
                });
    }

    /**
     * Has no members; its private constructor leaves the static Companion field as the only
     * instance.
     */
    public static final class Companion {
        private Companion() {}
    }
}
