/*
 * Stand-in for RxPermissions (com.github.tbruyelle rxpermissions, not served by the registry
 * here). Written from the app's call sites only:
 *   util/DownloadHelper.kt            RxPermissions(fragment).request(WRITE_EXTERNAL_STORAGE), reads
 *                                     it.granted / it.shouldShowRequestPermissionRationale;
 *   AudioRecordDialogFragment.kt      RxPermissions(this).requestEach(RECORD_AUDIO), same fields.
 * Permissions already held are answered at once (ContextCompat.checkSelfPermission); the others
 * are asked for through a headless child fragment's requestPermissions, whose
 * onRequestPermissionsResult feeds the Observable. Subscribe on the main thread.
 */
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

public class RxPermissions {
    static final String FRAGMENT_TAG = "RxPermissionsStandIn";

    private final Fragment fragment;

    public RxPermissions(Fragment fragment) {
        this.fragment = fragment;
    }

    /** One combined result: granted only if every permission is granted. */
    public Observable<Permission> request(final String... permissions) {
        return requestEach(permissions).toList().map(new Function<List<Permission>, Permission>() {
            @Override
            public Permission apply(List<Permission> results) {
                StringBuilder names = new StringBuilder();
                boolean granted = true;
                boolean rationale = false;
                for (Permission p : results) {
                    if (names.length() > 0) {
                        names.append(", ");
                    }
                    names.append(p.name);
                    granted &= p.granted;
                    rationale |= p.shouldShowRequestPermissionRationale;
                }
                return new Permission(names.toString(), granted, rationale);
            }
        }).toObservable();
    }

    /** One result per permission, in the order asked. */
    public Observable<Permission> requestEach(final String... permissions) {
        return Observable.defer(() -> {
            List<String> missing = new ArrayList<>();
            for (String permission : permissions) {
                if (!isGranted(permission)) {
                    missing.add(permission);
                }
            }
            if (missing.isEmpty()) {
                List<Permission> results = new ArrayList<>();
                for (String permission : permissions) {
                    results.add(new Permission(permission, true, false));
                }
                return Observable.fromIterable(results);
            }
            return headlessFragment().request(permissions, missing.toArray(new String[0]));
        });
    }

    boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(fragment.requireContext(), permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    private RxPermissionsFragment headlessFragment() {
        FragmentManager fm = fragment.getChildFragmentManager();
        RxPermissionsFragment headless = (RxPermissionsFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if (headless == null) {
            headless = new RxPermissionsFragment();
            fm.beginTransaction().add(headless, FRAGMENT_TAG).commitNow();
        }
        return headless;
    }
}
