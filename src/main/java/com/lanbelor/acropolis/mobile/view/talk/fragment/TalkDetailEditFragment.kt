/*
 * Implements an edit form for an existing talk application, filled from a Talk.Application passed
 * in the fragment arguments. The caller first gets the fragment from newInstance; onCreate reads
 * the arguments and onViewCreated binds the form. Picking or removing a photo updates the photoUri
 * and photoDeleted fields. The modify button validates the form, asks for confirmation, builds a
 * new Talk.Application from the views and those fields, and submits it through the activity-scoped
 * TalkViewModel. On success it notifies the listener, and the subscription is cleared when the
 * view is destroyed.
 */
package com.lanbelor.acropolis.mobile.view.talk.fragment

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.lanbelor.acropolis.mobile.view.talk.talkPasswordError
import com.lanbelor.acropolis.mobile.R
import com.lanbelor.acropolis.mobile.extensions.onTextChanged
import com.lanbelor.acropolis.mobile.extensions.setSelectionFromLastIndex
import com.lanbelor.acropolis.mobile.extensions.showToast
import com.lanbelor.acropolis.mobile.model.data.Talk
import com.lanbelor.acropolis.mobile.util.DebugLog
import com.lanbelor.acropolis.mobile.view.common.AttachmentPicker
import com.lanbelor.acropolis.mobile.view.common.ProgressDialogHelper
import com.lanbelor.acropolis.mobile.view.talk.TalkViewModel
import com.lanbelor.acropolis.mobile.view.talk.adapter.TalkImageBinder
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import kotlinx.android.synthetic.main.fragment_talk_detail_edit.*

class TalkDetailEditFragment : Fragment(), AttachmentPicker.Listener, TalkImageBinder {

    // Callback to the host. On a successful submit, onApplicationUpdated comes before
    // onEditFinished; the close button triggers onEditFinished alone.
    interface OnDetailEditFragmentListener {
        fun onEditFinished()
        fun onApplicationUpdated(application: Talk.Application)
    }

    companion object {
        private val TAG = TalkDetailEditFragment::class.java.simpleName
        private const val EXTRA_TALK_APPLICATION = "talk_application"

        /**
         * Use this factory so that onCreate finds the application under EXTRA_TALK_APPLICATION.
         * Without it, application stays null and onViewCreated binds nothing.
         */
        fun newInstance(item: Talk.Application): TalkDetailEditFragment {
            return TalkDetailEditFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(EXTRA_TALK_APPLICATION, item)
                }
            }
        }
    }

    private var listener: OnDetailEditFragmentListener? = null
    // Launches the picker intent through this fragment's startActivityForResult, so the result
    // comes back to onActivityResult below. MIME type arrays are read from this fragment's
    // resources.
    private val photoPicker = object : AttachmentPicker(this@TalkDetailEditFragment) {
        override fun getMimeTypes(mimeTypes: Int): Array<String> = this@TalkDetailEditFragment.resources.getStringArray(mimeTypes)

        override fun launchIntent(intent: Intent, requestCode: Int) {
            startActivityForResult(intent, requestCode)
        }
    }

    // Set from the arguments and replaced by bindApplication. Only its contentId is reused when
    // building the submitted application, and it becomes "" if this is null.
    private var application: Talk.Application? = null
    // Null until the user picks a file. A photo that already existed is shown from showImageFile
    // but is not copied here, so an unchanged photo is submitted as null with photoDeleted false.
    private var photoUri: Uri? = null
    private var photoDeleted = false
    // Scoped to the activity, so other fragments of the same activity share this instance.
    val viewModel: TalkViewModel by lazy { ViewModelProviders.of(requireActivity()).get<TalkViewModel>(TalkViewModel::class.java) }
    private val disposables = CompositeDisposable()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A parent fragment that implements the listener takes priority over the host activity. If
        // neither implements it, callbacks are silently skipped.
        listener = when {
            parentFragment is OnDetailEditFragmentListener -> parentFragment as OnDetailEditFragmentListener
            context is OnDetailEditFragmentListener -> context
            else -> null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        application = arguments?.getParcelable(EXTRA_TALK_APPLICATION)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_talk_detail_edit, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        prepareViews()
        application?.let { bindApplication(it) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing disposes a submission that is still running, so its callbacks cannot touch
        // views that no longer exist. doFinally still dismisses the progress dialog.
        disposables.clear()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        photoPicker.handleActivityResult(requestCode, resultCode, data)
    }

    // Only the first URI is used, so the list must not be empty. Picking a new file also cancels
    // an earlier removal by resetting photoDeleted.
    override fun onFilesSelected(uris: List<Uri>, isVideo: Boolean) {
        photoDeleted = false
        photoUri = uris[0]
        updatePhotoViews(uris[0])
    }

    // A null uri means no photo, which shows the pick button and hides the remove button. A
    // non-null uri does the reverse and also marks the title field as activated.
    private fun updatePhotoViews(uri: Uri?) {
        val photoSelected = uri != null
        talkDetailPhotoPickImageButton.visibility = if (photoSelected) View.GONE else View.VISIBLE
        talkDetailPhotoRemoveImageButton.visibility = if (photoSelected) View.VISIBLE else View.GONE
        talkDetailTitleEditText.isActivated = photoSelected
        setTalkPhotoUrl(talkDetailPhotoEditImageView, uri?.toString(), true, false, true)
    }

    private fun prepareViews() {

    }

    // Checks run in a fixed order and stop at the first failure, so only one toast appears. For
    // example, a blank title and a blank reason produce only the subject message.
    private fun validateInput(): Boolean {
        if (talkDetailTitleEditText.text.isBlank()) {
            showToast(R.string.enter_subject)
            talkDetailTitleEditText.requestFocus()
            return false
        }
        if (talkDetailReasonEditText.text.isBlank()) {
            showToast(R.string.talk_description_required)
            talkDetailReasonEditText.requestFocus()
            return false
        }
        // The reason's limit comes from the layout's counter. With a counterMaxLength of 500, a
        // reason of 501 characters fails here.
        if (talkDetailReasonEditText.text.length > talkDetailReasonLayout.counterMaxLength) {
            showToast(R.string.overflow_content_cafe)
            talkDetailReasonEditText.requestFocus()
            return false
        }
        // An empty password is rejected before talkPasswordError runs, so that function never sees
        // empty text.
        if (talkDetailPasswordEditText.text.isEmpty()) {
            showToast(R.string.talk_password_typing_hint)
            talkDetailPasswordEditText.requestFocus()
            return false
        }

        val passwordError = talkPasswordError(talkDetailPasswordEditText.text)
        if (passwordError != null) {
            showToast(passwordError)
            talkDetailPasswordEditText.requestFocus()
            return false
        }

        val tags = hashTagLayout.getHashTags()
        if (tags.isEmpty()) {
            showToast(R.string.tag_input_required)
            hashTagLayout.requestFocus()
            return false
        }
        // Up to 10 tags are allowed, and 11 fail. Unlike the other checks, this one moves focus
        // nowhere.
        if (tags.size > 10) {
            showToast(R.string.tag_input_can_be_up_to_10)
            return false
        }
        return true
    }

    // Title and reason are trimmed but the password is sent exactly as typed. The photo state
    // comes from fields rather than views.
    private fun buildApplication() = Talk.Application(
            application?.contentId ?: "",
            talkDetailTitleEditText.text.trim().toString(),
            talkDetailReasonEditText.text.trim().toString(),
            talkDetailPasswordEditText.text.toString(),
            hashTagLayout.getHashTags(),
            photoDeleted,
            photoUri)

    // Public so a host can rebind after creation. It attaches the listeners and then overwrites
    // every field through fillForm.
    fun bindApplication(application: Talk.Application) {
        this.application = application
        talkDetailPasswordInputLayout.error = getString(R.string.talk_application_password_invalid)
        talkDetailTitleEditText.apply {
            setHorizontallyScrolling(false)
            setMaxLines(5)
            // Text longer than 30 characters is cut to its first 30, the cursor moves to the end,
            // and a dialog tells the user the title is invalid.
            onTextChanged { text, length ->
                if (length > 30) {
                    this.setText(text.substring(0, 30))
                    talkDetailTitleEditText.requestFocus()
                    this.setSelectionFromLastIndex()
                    showTitleInvalid()
                }
            }
        }
        talkDetailPhotoPickImageButton.setOnClickListener { pickPhotoFromGallery() }
        talkDetailPhotoRemoveImageButton.setOnClickListener { confirmRemovePhoto() }
        closeImageButton.setOnClickListener { listener?.onEditFinished() }
        modifyButton.setOnClickListener { confirmModify() }
        photoDescriptionLabelTextView.setOnClickListener { talkDetailReasonEditText.requestFocus() }
        fillForm(application)
    }

    private fun performModify() {
        val application = buildApplication()
        DebugLog.debug(TAG, "Perform talk modification $application")
        val progress = ProgressDialogHelper.showDialogFromId(requireContext(), R.string.editing)
        // Results are observed on the main thread because the callbacks update views and show
        // toasts.
        val subscription = viewModel.submitTalkApplication(application)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(progress::dismiss)
                .subscribe({
                    showToast(R.string.talk_modify_completed)
                    listener?.onApplicationUpdated(application)
                    listener?.onEditFinished()
                }, { e -> showModifyFailed(e) })
        subscription.addTo(disposables)
    }

    private fun confirmModify() {
        DebugLog.debug(TAG, "Modify talk detail.")
        // Invalid input stops here with a toast, before any dialog opens.
        if (!validateInput()) return
        AlertDialog.Builder(requireContext())
                .setMessage(R.string.talk_modify_confirm)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok) { _, _ -> performModify() }
                .show()
    }

    private fun pickPhotoFromGallery() {
        DebugLog.debug(TAG, "Pick talk photo.")
        photoPicker.showDialog(requireContext(), childFragmentManager, false)
    }

    private fun confirmRemovePhoto() {
        DebugLog.debug(TAG, "Remove talk photo. uri=$photoUri")
        // Runs only when the user confirms. It marks the photo for deletion so the submitted
        // application carries photoDeleted true with a null uri.
        fun clearPhoto() {
            photoDeleted = true
            photoUri = null
            updatePhotoViews(null)
        }
        AlertDialog.Builder(requireContext())
                .setMessage(R.string.delete_thumbnails)
                .setPositiveButton(R.string.ok) { _, _ -> clearPhoto() }
                .setNegativeButton(R.string.cancel, null)
                .show()
    }

    private fun showTitleInvalid() {
        AlertDialog.Builder(requireContext())
                .setMessage(R.string.talk_application_title_invalid)
                .setPositiveButton(R.string.ok, null)
                .show()
    }

    private fun showModifyFailed(e: Throwable) {
        DebugLog.errorWithThrowable(TAG, "Failed modify talk detail.", e)
        showToast(R.string.talk_modify_failed)
    }

    // The password is always cleared rather than prefilled, so the user must type it again before
    // validateInput passes. A null application empties every field.
    fun fillForm(application: Talk.Application?) {
        talkDetailTitleEditText.setText(application?.title ?: "")
        talkDetailReasonEditText.setText(application?.reason ?: "")
        talkDetailPasswordEditText.setText("")
        hashTagLayout.setHashTags(application?.tags)
        updatePhotoViews(application?.showImageFile)
    }
}
