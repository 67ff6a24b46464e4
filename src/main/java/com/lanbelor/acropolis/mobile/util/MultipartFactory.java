/*
 * Builds OkHttp multipart form parts. createFilePart names the part after the URI's display name
 * and chooses a body by scheme: a file body for file URIs and a streaming UriRequestBody for all
 * others. createTextPart makes plain text fields. Both media types are parsed once in the static
 * block, and the octet-stream type is shared with UriRequestBody through getOctetStreamType.
 */
package com.lanbelor.acropolis.mobile.util;

import android.content.ContentResolver;
import android.net.Uri;

import java.io.File;

import kotlin.jvm.internal.Intrinsics;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public final class MultipartFactory {
    public static final MultipartFactory INSTANCE = new MultipartFactory();
    private static final MediaType OCTET_STREAM_TYPE;
    private static final MediaType TEXT_PLAIN_TYPE;

    private MultipartFactory() {
    }

    private final RequestBody createRequestBody(ContentResolver contentResolver, Uri uri) {
        if (Intrinsics.areEqual("file", uri.getScheme())) {
            String path = uri.getPath();
            // A file URI is read straight from disk; a null path becomes an empty string so File
            // is never given null.
            if (path == null) {
                path = "";
            }
            return RequestBody.create(OCTET_STREAM_TYPE, new File(path));
        }
        return new UriRequestBody(contentResolver, uri);
    }

    public static final MediaType getOctetStreamType(MultipartFactory multipartFactory) {
        return OCTET_STREAM_TYPE;
    }

    public final MultipartBody.Part createFilePart(ContentResolver contentResolver, String name, Uri uri) {
        return MultipartBody.Part.createFormData(name, MimeUtils.INSTANCE.getUriInfo(uri).getDisplayName(), createRequestBody(contentResolver, uri));
    }

    public final MultipartBody.Part createTextPart(String name, String value) {
        // A null file name makes this a plain form field rather than a file upload.
        return MultipartBody.Part.createFormData(name, null, RequestBody.create(TEXT_PLAIN_TYPE, value));
    }

    static {
        MediaType octetStream = MediaType.parse("application/octet-stream");
        // parse returns null for a malformed type, and checkNotNull turns that into an exception
        // when the class loads.
        Intrinsics.checkNotNull(octetStream);
        OCTET_STREAM_TYPE = octetStream;
        MediaType textPlain = MediaType.parse("text/plain");
        Intrinsics.checkNotNull(textPlain);
        TEXT_PLAIN_TYPE = textPlain;
    }
}
