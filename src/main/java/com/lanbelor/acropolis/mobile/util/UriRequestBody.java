/*
 * Streams the content behind a ContentResolver URI as an OkHttp request body. Length, type and
 * body are each fetched from the resolver on demand. contentLength counts bytes by reading a whole
 * stream, contentType asks the resolver, and writeTo opens a fresh stream each time, so the URI is
 * opened again on every call.
 */
package com.lanbelor.acropolis.mobile.util;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

import kotlin.io.CloseableKt;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public final class UriRequestBody extends RequestBody {
    final ContentResolver resolver;
    final Uri uri;

    UriRequestBody(ContentResolver contentResolver, Uri uri) {
        this.resolver = contentResolver;
        this.uri = uri;
    }

    @Override
    public long contentLength() throws IOException {
        // Reading the whole stream gives an exact count, and closeFinally closes the stream
        // whether or not reading fails.
        InputStream openInputStream = this.resolver.openInputStream(this.uri);
        if (openInputStream != null) {
            long available;
            try {
                available = countBytes(openInputStream);
            } catch (Throwable throwable) {
                CloseableKt.closeFinally(openInputStream, throwable);
                throw throwable;
            }
            CloseableKt.closeFinally(openInputStream, null);
            // A count of 0 from empty content falls through to the query below, just as a null
            // stream does.
            if (available > 0) {
                return available;
            }
        }
        // The stream gave no size, so ask the provider for its size column.
        Cursor query = this.resolver.query(this.uri, new String[]{"_size"}, null, null, null);
        long size;
        try {
            // No cursor or no row leaves the size unknown, so an IOException is thrown instead of
            // returning a guess.
            if (query == null || !query.moveToNext()) {
                throw new IOException("Not found uri resource " + this.uri);
            }
            size = query.getLong(query.getColumnIndex("_size"));
        } catch (Throwable throwable) {
            CloseableKt.closeFinally(query, throwable);
            throw throwable;
        }
        CloseableKt.closeFinally(query, null);
        return size;
    }

    private static long countBytes(InputStream in) throws IOException {
        // Sums the counts from 8 KB reads until read() returns -1 at end of stream.
        byte[] buffer = new byte[8192];
        long total = 0;
        int read;
        while ((read = in.read(buffer)) != -1) {
            total += read;
        }
        return total;
    }

    @Override
    public MediaType contentType() {
        // getType gives the provider's MIME type; a null or unparsable value falls back to
        // application/octet-stream.
        String type = this.resolver.getType(this.uri);
        if (type != null) {
            MediaType mediaType = MediaType.parse(type);
            if (mediaType != null) {
                return mediaType;
            }
        }
        return MultipartFactory.getOctetStreamType(MultipartFactory.INSTANCE);
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        InputStream openInputStream = this.resolver.openInputStream(this.uri);
        // If the resolver gives no stream, nothing is written and the body is empty.
        if (openInputStream != null) {
            Source source = Okio.source(openInputStream);
            if (source != null) {
                try {
                    // writeAll copies until the source is exhausted, and the source and its stream
                    // are closed afterwards, even on failure.
                    sink.writeAll(source);
                } catch (Throwable throwable) {
                    CloseableKt.closeFinally(source, throwable);
                    throw throwable;
                }
                CloseableKt.closeFinally(source, null);
            }
        }
    }
}
