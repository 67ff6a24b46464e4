/*
 * Supplies fixed permission guide entries, each pairing a background drawable with title and
 * content strings, as two two-item lists. It also holds an array of three Android permission
 * names.
 */
package com.lanbelor.acropolis.mobile.util;

import com.lanbelor.acropolis.mobile.R;
import com.lanbelor.acropolis.mobile.model.data.PermissionGuide;

import java.util.List;

public final class PermissionGuides {
    public static final PermissionGuides INSTANCE = new PermissionGuides();
    private static final String[] permissionNames = {"android.permission.INTERNET", "android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    private PermissionGuides() {
    }

    public final List<PermissionGuide> getMiceAndAlarmGuides() {
        // Each call builds a new two-item list in this order, mice before alarm; the
        // phone-and-storage list below works the same way.
        return kotlin.collections.CollectionsKt.listOf(new PermissionGuide[]{new PermissionGuide(R.drawable.back_info_mice, R.string.permission_mice_title, R.string.permission_mice_content), new PermissionGuide(R.drawable.back_info_alarm, R.string.permission_alarm_title, R.string.permission_alarm_content)});
    }

    public final List<PermissionGuide> getPhoneAndStorageGuides() {
        return kotlin.collections.CollectionsKt.listOf(new PermissionGuide[]{new PermissionGuide(R.drawable.back_info_hp, R.string.permission_read_phone_state_title, R.string.permission_read_phone_state_content), new PermissionGuide(R.drawable.back_info_camera, R.string.permission_write_external_storage_title, R.string.permission_write_external_storage_content)});
    }

    /**
     * Returns the shared array itself, so a change made by one caller is seen by every later
     * caller.
     */
    public final String[] getPermissionNames() {
        return permissionNames;
    }
}
