/*
 * Prepares a camera capture intent. getPhotoUri turns a new timestamped JPEG path in the app cache
 * directory into a content URI, using the FileProvider authority from resources. attachPhotoUri
 * then sets that URI as the intent's output target with read and write grants. Only the path is
 * made, not the file.
 */
package com.lanbelor.acropolis.mobile.util;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.lanbelor.acropolis.mobile.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class CameraIntentHelper {
    public static final CameraIntentHelper INSTANCE = new CameraIntentHelper();

    private CameraIntentHelper() {
    }

    private final String createTempFileName() {
        // Names only go down to the second, so two calls within the same second give the same file
        // name.
        String format = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss", Locale.US).format(new Date(System.currentTimeMillis()));
        return format + ".jpg";
    }

    private final String getCacheFilePath(Context context, String fileName) {
        File cacheDir = context.getCacheDir();
        cacheDir.mkdirs();
        File file = new File(cacheDir, fileName);
        return file.getAbsolutePath();
    }

    public final void attachPhotoUri(Intent intent, Uri uri) {
        intent.putExtra("output", uri);
        // Grants read and write URI permission to the camera app.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // Grant flags cover the intent's data and ClipData URIs, not its extras, so the URI is
        // also set as clip data for the grants to reach it.
        intent.setClipData(ClipData.newRawUri("output", uri));
    }

    public final Uri getPhotoUri(Context context) {
        Resources resources = context.getResources();
        String string = resources.getString(R.string.file_provider_authority);
        return FileProvider.getUriForFile(context, string, new File(getCacheFilePath(context, createTempFileName())));
    }
}
