/*
 * Maps a resource-upload response to the created resource and records on it the local file Uri it
 * came from, so callers can match the server resource with the file on the device.
 */
package com.lanbelor.acropolis.mobile.view.openclass.authoringtool;

import android.net.Uri;

import com.lanbelor.acropolis.mobile.model.data.DefaultResponse;
import com.lanbelor.acropolis.mobile.model.data.OpenClassResource;

final class LocalFileResultMapper<T, R> implements io.reactivex.functions.Function<retrofit2.Response<DefaultResponse<OpenClassResource>>, OpenClassResource> {
    final Uri fileUri;

    LocalFileResultMapper(Uri uri) {
        this.fileUri = uri;
    }

    @Override
    public final OpenClassResource apply(retrofit2.Response<DefaultResponse<OpenClassResource>> response) {
        DefaultResponse<OpenClassResource> body = response.body();
        // A missing body and a missing result both yield null; the Uri is set only on a non-null
        // result.
        if (body != null) {
            OpenClassResource result = body.getResult();
            if (result != null) {
                result.setLocalFile(this.fileUri);
                return result;
            }
        }
        return null;
    }
}
