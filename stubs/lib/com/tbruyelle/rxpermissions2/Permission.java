/*
 * Stand-in for RxPermissions' Permission result (com.github.tbruyelle rxpermissions, not served
 * by the registry here). Written from the app's call sites only: util/DownloadHelper.kt and
 * view/openclass/authoringtool/AudioRecordDialogFragment.kt read `granted` and
 * `shouldShowRequestPermissionRationale`.
 */
package com.tbruyelle.rxpermissions2;

public class Permission {
    /** The permission asked for; several names joined by ", " for a combined result. */
    public final String name;
    public final boolean granted;
    /** True when the user denied it but may still be asked again (no "don't ask again"). */
    public final boolean shouldShowRequestPermissionRationale;

    public Permission(String name, boolean granted, boolean shouldShowRequestPermissionRationale) {
        this.name = name;
        this.granted = granted;
        this.shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale;
    }

    @Override
    public String toString() {
        return "Permission{name='" + name + "', granted=" + granted
                + ", shouldShowRequestPermissionRationale=" + shouldShowRequestPermissionRationale + "}";
    }
}
