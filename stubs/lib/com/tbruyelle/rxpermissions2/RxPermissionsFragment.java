/*
 * Part of the RxPermissions stand-in (see RxPermissions.java): a view-less child fragment that
 * asks the system for permissions and turns the answer into Permission results.
 */
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.subjects.ReplaySubject;

public class RxPermissionsFragment extends Fragment {
    private static final int REQUEST_CODE = 42;

    /** Pending answers, by permission name; several requests for one name share its subject. */
    private final Map<String, ReplaySubject<Permission>> pending = new HashMap<>();

    Observable<Permission> request(String[] permissions, String[] missing) {
        List<String> toAsk = new ArrayList<>();
        for (String permission : missing) {
            if (!pending.containsKey(permission)) {
                pending.put(permission, ReplaySubject.<Permission>create());
                toAsk.add(permission);
            }
        }
        List<Observable<Permission>> each = new ArrayList<>();
        for (String permission : permissions) {
            ReplaySubject<Permission> subject = pending.get(permission);
            each.add(subject != null ? subject : Observable.just(new Permission(permission, true, false)));
        }
        if (!toAsk.isEmpty()) {
            requestPermissions(toAsk.toArray(new String[0]), REQUEST_CODE);
        }
        return Observable.concat(each);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CODE) {
            return;
        }
        // A cancelled request comes back with empty arrays: every pending permission is denied.
        String[] answered = permissions.length > 0 ? permissions : pending.keySet().toArray(new String[0]);
        for (int i = 0; i < answered.length; i++) {
            ReplaySubject<Permission> subject = pending.remove(answered[i]);
            if (subject == null) {
                continue;
            }
            boolean granted = i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED;
            boolean rationale = !granted && shouldShowRequestPermissionRationale(answered[i]);
            subject.onNext(new Permission(answered[i], granted, rationale));
            subject.onComplete();
        }
    }
}
