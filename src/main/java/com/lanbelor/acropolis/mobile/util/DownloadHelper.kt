/*
 * Wraps DownloadManager for one download at a time, tied to a fragment for the storage permission
 * request. The public enqueue asks for WRITE_EXTERNAL_STORAGE, then the private enqueue registers
 * a completion receiver and stores the download id returned. When the matching
 * ACTION_DOWNLOAD_COMPLETE broadcast arrives, the id is reset, the receiver unregistered and the
 * listener given the file's uri and MIME type. The receiver stays registered on context until
 * completion or dispose, whichever comes first.
 */
package com.lanbelor.acropolis.mobile.util

import android.Manifest
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.Settings

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment

import com.lanbelor.acropolis.mobile.R
import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo

class DownloadHelper(private val context: Context,
                     fragment: Fragment,
                     private val listener: Listener
) : Disposable {
    /**
     * -1 means idle; any other value is the id of the download in flight.
     */
    private var downloadId = -1L
    private val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
    private val intentFilter = IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
    private val downloadReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            // Completion broadcasts for any other id, such as an earlier download, are ignored.
            val downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
            if (this@DownloadHelper.downloadId == downloadId) {
                // Reset before notifying so the listener may start another download from inside
                // onDownloadReady.
                this@DownloadHelper.downloadId = -1
                stopListening()
                notifyDownloadComplete(downloadId)
            }
        }
    }
    private var registered = false
    private val disposables = CompositeDisposable()
    private val mRxPermissions = RxPermissions(fragment)

    private fun notifyDownloadComplete(id: Long) {
        // DownloadManager returns null here when the download did not succeed, so the listener
        // receives nullable values.
        val uri = downloadManager.getUriForDownloadedFile(id)
        val mimeType = downloadManager.getMimeTypeForDownloadedFile(id)
        listener.onDownloadReady(uri, mimeType)
    }

    private val isDownloading: Boolean
        get() = downloadId != -1L

    /**
     * Returns false without enqueueing while a download is in flight, which makes the caller skip
     * onStartDownload.
     */
    private fun enqueue(uri: Uri, fileName: String, isNotificationVisible: Boolean, useMimeType: Boolean): Boolean {
        if (isDownloading) {
            return false
        }

        registerReceiver()

        val request = DownloadManager.Request(uri)
        // With an empty name no destination is set and DownloadManager uses its default location.
        if (fileName.isNotEmpty()) {
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName)
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // media scanning is only requested below Android 10
            request.allowScanningByMediaScanner()
        }
        if (isNotificationVisible) {
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        }
        if (useMimeType) {
            // The type is derived from the file name's extension; an empty name means an empty
            // extension is looked up.
            request.setMimeType(MimeUtils.getMimeType(fileName))
        }
        downloadId = downloadManager.enqueue(request)

        return true
    }


    private fun registerReceiver() {
        // The flag keeps the receiver from being registered twice and lets stopListening
        // unregister it exactly once.
        if (!registered) {
            registered = true
            context.registerReceiver(downloadReceiver, intentFilter)
        }
    }

    private fun showSettingsDialog() {
        AlertDialog.Builder(context)
                .setMessage(R.string.permission_write_external_storage_on_setting)
                .setPositiveButton(R.string.setting) { _, _ ->
                    with(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)) {
                        // Opens this app's details page in system settings so the user can grant
                        // the permission there.
                        data = Uri.parse("package:" + context.packageName)
                        context.startActivity(this)
                    }
                }
                .setNegativeButton(R.string.cancel, null)
                .show()
    }


    private fun stopListening() {
        if (registered) {
            registered = false
            context.unregisterReceiver(downloadReceiver)
        }
    }

    override fun dispose() {
        disposables.dispose()
        stopListening()
    }

    /**
     * Derived only from the receiver flag: it reads true before the first download and again after
     * each one completes.
     */
    override fun isDisposed(): Boolean = !registered

    interface Listener {
        fun onDownloadReady(uri: Uri?, mimeType: String?)
    }

    fun enqueue(uri: Uri,
                        fileName: String,
                        isNotificationVisible: Boolean = false,
                        useMimeType: Boolean = false,
                        onStartDownload: () -> Unit = {}) {
        // The subscription is tracked in disposables so dispose drops a pending result. If
        // permission is denied but the system can still ask again, nothing happens; if it can no
        // longer ask, a dialog points the user to app settings.
        mRxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe {
            if (it.granted) {
                if (enqueue(uri, fileName, isNotificationVisible, useMimeType)) {
                    onStartDownload()
                }
            } else if (!it.shouldShowRequestPermissionRationale) {
                showSettingsDialog()
            }
        }.addTo(disposables)
    }
}
