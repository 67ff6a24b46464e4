/*
 * Offers a bottom-sheet menu of attachment sources (photo library, camera, document, delete) and
 * turns the chosen option into a system intent, while subclasses supply how that intent is started
 * and how a mime-type array resource is read. The host must forward activity results to
 * handleActivityResult, which collects the returned URIs and hands them to the Listener. Two
 * fields carry state from launch to result: allowMultiple and mTempPhotoUri. They are set by
 * showChoiceDialog, pickImages or takePhoto, so one of those must run before the matching launch.
 */
package com.lanbelor.acropolis.mobile.view.common

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.fragment.app.FragmentManager
import com.lanbelor.acropolis.mobile.R
import com.lanbelor.acropolis.mobile.util.CameraIntentHelper
import com.lanbelor.acropolis.mobile.view.common.dialog.ChoiceBottomSheetDialogFragment
import com.lanbelor.acropolis.mobile.view.common.dialog.ChoiceBottomSheetDialogFragment.ChoiceListener
import com.lanbelor.acropolis.mobile.view.common.dialog.ChoiceBottomSheetDialogFragment.ChoiceOption

abstract class AttachmentPicker(private val mListener: Listener) {

    /**
     * onFileSelected and onDeleteRequested have empty default bodies, so an implementer only has
     * to provide onFilesSelected.
     */
    interface Listener {
        fun onFileSelected(uri: Uri) {}
        fun onFilesSelected(files: List<Uri>, allowMultiple: Boolean)
        fun onDeleteRequested() {}
    }


    companion object {
        /**
         * handleActivityResult treats these three codes as belonging to this picker, so the host
         * must not reuse them for other requests.
         */
        private const val IMAGE_CHOOSER_REQUEST_CODE = 10
        private const val IMAGE_CAPTURE_REQUEST_CODE = 11
        private const val FILE_CHOOSER_REQUEST_CODE = 12
        private const val DIALOG_TAG = "photoSource"

    }

    /**
     * Read when the gallery intent is built and passed back with every multi-URI result.
     */
    private var allowMultiple: Boolean = false
    /**
     * This is the camera's output location, and it is returned as the result of a capture. Being
     * lateinit, it must be assigned before launchCamera or a capture result reads it.
     */
    private lateinit var mTempPhotoUri: Uri


    // Option ids: 0 gallery, 1 camera, 2 delete, 3 cancel, 4 file
    private val selectionCallback = object : ChoiceListener {
        // value is the option id, not the list position. Cancel (3) and any unknown id fall into
        // the empty branch, so nothing is launched.
        override fun onChoiceSelected(index: Int, value: Int) {
            when (value) {
                0 -> launchImagePicker()
                1 -> launchCamera()
                2 -> notifyDeleteRequested()
                4 -> launchDocumentPicker()
                else -> {

                }
            }
        }
    }

    private fun notifyDeleteRequested() {
        mListener.onDeleteRequested()
    }

    private fun launchDocumentPicker() {
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        // ACTION_OPEN_DOCUMENT takes a single type, so the wildcard is set here and
        // EXTRA_MIME_TYPES narrows it to the resource's list.
        intent.type = "*/*"
        intent.putExtra(Intent.EXTRA_MIME_TYPES, getMimeTypes(R.array.talk_attach_mime_types))
        launchIntent(intent, FILE_CHOOSER_REQUEST_CODE)
    }

    /**
     * The request code must reach handleActivityResult unchanged, or the result is not recognised.
     */
    protected abstract fun launchIntent(intent: Intent, requestCode: Int)

    /**
     * Receives an array resource id and must return its strings for EXTRA_MIME_TYPES.
     */
    protected abstract fun getMimeTypes(mimeTypes: Int): Array<String>

    private fun launchImagePicker() {
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.type = "image/*"
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, allowMultiple)
        launchIntent(intent, IMAGE_CHOOSER_REQUEST_CODE)
    }

    private fun launchCamera() {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // The capture result later reports this same mTempPhotoUri, not a URI from the returned
        // intent.
        CameraIntentHelper.INSTANCE.attachPhotoUri(intent, mTempPhotoUri)
        launchIntent(intent, IMAGE_CAPTURE_REQUEST_CODE)
    }

    private fun showChoiceDialog(context: Context, fragmentManager: FragmentManager, allowMultiple: Boolean, options: Array<ChoiceOption>) {
        // A fresh target URI is obtained on every dialog show, before the user chooses, so that
        // the camera option always has a destination.
        mTempPhotoUri = CameraIntentHelper.INSTANCE.getPhotoUri(context)
        this.allowMultiple = allowMultiple
        ChoiceBottomSheetDialogFragment.show(DIALOG_TAG, fragmentManager, options, selectionCallback)
    }

    /**
     * allowMultiple defaults to true here. The menu offers library, camera and cancel.
     */
    fun showDialog(context: Context, fragmentManager: FragmentManager, allowMultiple: Boolean = true) {
        val options = arrayOf(
                ChoiceOption(0, context.getString(R.string.pick_photo)),
                ChoiceOption(1, context.getString(R.string.take_photo)),
                ChoiceOption(3, context.getString(R.string.cancel)))
        showChoiceDialog(context, fragmentManager, allowMultiple, options)
    }

    /**
     * Always single selection. For example, canDelete=false yields option ids 1, 0, 3, and true
     * inserts 2 before cancel.
     */
    fun showUploadDialog(context: Context, fragmentManager: FragmentManager, canDelete: Boolean) {
        val options = mutableListOf<ChoiceOption>()
        options.add(
                ChoiceOption(1, context.getString(R.string.take_photo_upload)))
        options.add(
                ChoiceOption(0, context.getString(R.string.upload_photo)))

        if (canDelete) {
            options.add(
                    ChoiceOption(2, context.getString(R.string.delete_current_photo)))
        }
        options.add(
                ChoiceOption(3, context.getString(R.string.cancel)))
        showChoiceDialog(context, fragmentManager, false, options.toTypedArray())
    }

    fun showAttachDialog(context: Context, fragmentManager: FragmentManager, allowMultiple: Boolean) {
        val options = arrayOf(
                ChoiceOption(0, context.getString(R.string.picture)),
                ChoiceOption(1, context.getString(R.string.take_picture)),
                ChoiceOption(4, context.getString(R.string.attachment_file)),
                ChoiceOption(3, context.getString(R.string.cancel)))
        showChoiceDialog(context, fragmentManager, allowMultiple, options)
    }

    /**
     * Skips the dialog and leaves allowMultiple as it was.
     */
    fun pickDocument() {
        launchDocumentPicker()
    }

    /**
     * Does not refresh mTempPhotoUri, because only the library is launched.
     */
    fun pickImages(allowMultiple: Boolean) {
        this.allowMultiple = allowMultiple
        launchImagePicker()
    }

    fun takePhoto(context: Context, allowMultiple: Boolean) {
        mTempPhotoUri = CameraIntentHelper.INSTANCE.getPhotoUri(context)
        this.allowMultiple = allowMultiple
        launchCamera()
    }

    //region Data

    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // An unrelated code returns false, so the host can pass the result to its other handlers.
        if (!(requestCode == IMAGE_CHOOSER_REQUEST_CODE
                        || requestCode == IMAGE_CAPTURE_REQUEST_CODE
                        || requestCode == FILE_CHOOSER_REQUEST_CODE)) {
            return false
        }

        // A result may carry a single data URI, clip data, or both. All of them are gathered in
        // order.
        val seFiles = mutableListOf<Uri>()
        if (data?.data != null) {
            seFiles.add(data.data!!)
        }
        if (data?.clipData != null) {
            val clipData = data.clipData
            val clipDataItemCount = clipData!!.itemCount
            for (currentItem in 0 until clipDataItemCount) {
                val imageUri = clipData.getItemAt(currentItem).uri
                seFiles.add(imageUri)
            }
        }

        // A capture appends mTempPhotoUri after any URIs the intent carried and falls through to
        // the shared callback. For example, data=null gives [mTempPhotoUri].
        if (requestCode == IMAGE_CAPTURE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            seFiles.add(mTempPhotoUri)
        } else if ((requestCode == IMAGE_CHOOSER_REQUEST_CODE && resultCode == Activity.RESULT_OK)) {
            mListener.onFilesSelected(seFiles, allowMultiple)
            return true
        } else if (requestCode == FILE_CHOOSER_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // Only data.data is used and clip data is ignored. If it is null, no callback fires,
            // but true is still returned.
            data?.data?.let { mListener.onFileSelected(it) }
            return true
        } else {
            // A cancelled or failed result returns false even for this picker's own request codes.
            return false
        }
        // Reached only from the camera branch.
        mListener.onFilesSelected(seFiles, allowMultiple)
        return true
    }

    //endregion
}
