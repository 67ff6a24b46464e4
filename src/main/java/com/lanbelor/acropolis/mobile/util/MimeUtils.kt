/*
 * Derives MIME types from file-name extensions and reads the display name and size behind a Uri.
 * getExtension trims a string to what follows the first dot of its last path segment, and
 * getMimeType looks that up in the platform MimeTypeMap. getUriInfo reads file Uris straight from
 * the filesystem and queries the content resolver for every other scheme.
 */
package com.lanbelor.acropolis.mobile.util

import android.content.ContentResolver
import android.net.Uri
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap

import androidx.core.net.toFile

import com.lanbelor.acropolis.mobile.AcropolisApplication

object MimeUtils {
    // Strips fragment, query and leading path part, then returns what follows the first dot
    private fun getExtension(uri: String?): String {
        if (uri != null && uri.isNotEmpty()) {
            var storges = uri
            var index: Int = storges.indexOf('#')
            if (index > 0) {
                storges = storges.substring(0, index)
            }
            index = storges.indexOf('?')
            if (index > 0) {
                storges = storges.substring(0, index)
            }
            index = storges.lastIndexOf('/')
            if (index >= 0) {
                storges = storges.substring(index + 1)
            }
            // Example: "dir/file.tar.gz?x=1#p" becomes "dir/file.tar.gz", then "file.tar.gz", and
            // returns "tar.gz". Everything up to the last '/' is stripped, and a '#' or '?' at
            // index 0 is kept.
            index = storges.indexOf('.')
            if (index >= 0) {
                return storges.substring(index + 1)
            }
        }
        return ""
    }

    fun getMimeType(uri: String?): String? {
        // The lookup uses the whole remainder after the first dot, so "file.tar.gz" is looked up
        // as "tar.gz" rather than "gz".
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(getExtension(uri))
    }

    data class UriInfo(val displayName: String = "", val size: Long = 0)

    fun getUriInfo(uri: Uri): UriInfo {
        if (uri.scheme == ContentResolver.SCHEME_FILE) {
            // toFile requires the file scheme, which the check above guarantees.
            val file = uri.toFile()
            return UriInfo(file.name, file.length())
        }
        var info: UriInfo? = null

        /**
         * Only the first row is read; a null cursor or an empty result leaves info unset.
         */
        AcropolisApplication.getInstance()?.contentResolver?.query(uri, null, null, null, null)?.use { cursor -> cursor.apply {
            if (moveToFirst()) {
                val nameColumnIndex = getColumnIndex(OpenableColumns.DISPLAY_NAME)
                val sizeColumnIndex = getColumnIndex(OpenableColumns.SIZE)
                val displayName = getString(nameColumnIndex)
                val size = getLong(sizeColumnIndex)
                info = UriInfo(displayName, size)
            }
        } }

        /**
         * Falls back to an empty name and size 0.
         */
        return info ?: UriInfo()
    }
}
