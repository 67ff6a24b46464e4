/*
 * Runs the create-talk form. onViewCreated wires the fields, limits the title to 30 characters and
 * streams hash tags from the activity-scoped TalkViewModel into hashTagLayout. A picked photo goes
 * from onActivityResult through photoPicker to onFilesSelected and then updatePhotoViews, which
 * keeps photoUri in step with the buttons. The create item runs confirmCreate, then validateInput,
 * then a confirm dialog, then performCreate, which reads every field and sends one
 * Talk.Application. Subscriptions live in disposables until onDestroyView.
 */
package com.lanbelor.acropolis.mobile.view.talk.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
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
import kotlinx.android.synthetic.main.fragment_talk_application.*

/**
 * The create-talk form that TalkApplicationActivity's layout places: photo, name, description,
 * password and tags, checked by the rules of the edit form (TalkDetailEditFragment), then sent
 * through TalkViewModel.createTalkApplication. A hash tag the activity publishes (extra.HASH_TAG)
 * is added to the tags. The toolbar's close finishes the screen, its create item submits.
 */
class TalkApplicationFragment : Fragment(), AttachmentPicker.Listener, TalkImageBinder {

    companion object {
        private val TAG = TalkApplicationFragment::class.java.simpleName
    }

    // The picker gets MIME types from this fragment's resources and starts its chooser with this
    // fragment's startActivityForResult, so the result comes back to onActivityResult below.
    private val photoPicker = object : AttachmentPicker(this@TalkApplicationFragment) {
        override fun getMimeTypes(mimeTypes: Int): Array<String> = this@TalkApplicationFragment.resources.getStringArray(mimeTypes)

        override fun launchIntent(intent: Intent, requestCode: Int) {
            startActivityForResult(intent, requestCode)
        }
    }

    // Null means no photo. Only updatePhotoViews sets it, and performCreate sends it as
    // showImageFile.
    private var photoUri: Uri? = null
    /** Scoped to the activity, which publishes the hash tag extra to it. */
    private val viewModel: TalkViewModel by lazy { ViewModelProviders.of(requireActivity()).get(TalkViewModel::class.java) }
    // Holds the hash-tag stream and any create call in flight. Clearing it in onDestroyView drops
    // their callbacks, and RxJava's doFinally still runs on disposal, so the progress dialog
    // closes.
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are never called for this
        // fragment.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_talk_application, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Cutting the text fires this listener again with length 30, which passes, so it does not
        // loop. For example, a 35-character paste keeps the first 30, puts the cursor at the end
        // and shows the dialog.
        talkTitleEditText.onTextChanged { text, length ->
            if (length > 30) {
                talkTitleEditText.setText(text.substring(0, 30))
                talkTitleEditText.setSelectionFromLastIndex()
                showTitleInvalid()
            }
        }
        talkPhotoPickImageButton.setOnClickListener { photoPicker.showDialog(requireContext(), childFragmentManager, false) }
        talkPhotoRemoveImageButton.setOnClickListener { updatePhotoViews(null) }
        talkDescriptionLabelTextView.setOnClickListener { talkReasonEditText.requestFocus() }
        // The form starts with no photo: the pick button is visible and the remove button is
        // hidden.
        updatePhotoViews(null)
        // Tags are added on the main thread because the callback changes a view.
        viewModel.observeHashTags()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { hashTagLayout.addTag(it) }
            .addTo(disposables)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clear rather than dispose, so the same container can take new subscriptions when the
        // view is created again.
        disposables.clear()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        photoPicker.handleActivityResult(requestCode, resultCode, data)
    }

    override fun onFilesSelected(files: List<Uri>, allowMultiple: Boolean) {
        // Only the first Uri is used. The picker is opened with allowMultiple false.
        updatePhotoViews(files[0])
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_talk_application, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Closing ends the activity without a prompt and drops whatever was typed.
            android.R.id.home -> requireActivity().finish()
            R.id.action_talk_create -> confirmCreate()
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    // Sets photoUri and the views together, so exactly one of the pick and remove buttons is
    // visible.
    private fun updatePhotoViews(uri: Uri?) {
        photoUri = uri
        talkPhotoPickImageButton.visibility = if (uri != null) View.GONE else View.VISIBLE
        talkPhotoRemoveImageButton.visibility = if (uri != null) View.VISIBLE else View.GONE
        talkTitleEditText.isActivated = uri != null
        setTalkPhotoUrl(talkPhotoImageView, uri?.toString(), true, false, true)
    }

    /** The edit form's rules, in its order; the first failure shows a toast and focuses its field. */
    private fun validateInput(): Boolean {
        val password = talkPasswordEditText.text
        val passwordError = talkPasswordError(password)
        // The first matching case wins. An empty title with a bad password reports enter_subject.
        // The empty-password case comes before talkPasswordError, which would otherwise give
        // invalid_01 for length 0. Eleven tags reach the last case and show
        // tag_input_can_be_up_to_10.
        val (messageId, field) = when {
            talkTitleEditText.text.isBlank() -> R.string.enter_subject to talkTitleEditText
            talkReasonEditText.text.isBlank() -> R.string.talk_description_required to talkReasonEditText
            talkReasonEditText.text.length > talkReasonLayout.counterMaxLength -> R.string.overflow_content_cafe to talkReasonEditText
            password.isEmpty() -> R.string.talk_password_typing_hint to talkPasswordEditText
            passwordError != null -> passwordError to talkPasswordEditText
            hashTagLayout.getHashTags().isEmpty() -> R.string.tag_input_required to hashTagLayout
            hashTagLayout.getHashTags().size > 10 -> R.string.tag_input_can_be_up_to_10 to hashTagLayout
            else -> return true
        }
        showToast(messageId)
        field.requestFocus()
        return false
    }

    private fun confirmCreate() {
        // The confirm dialog only appears for input that passed every check.
        if (!validateInput()) return
        AlertDialog.Builder(requireContext())
            .setMessage(R.string.talk_create_confirm)
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.ok) { _, _ -> performCreate() }
            .show()
    }

    private fun performCreate() {
        // The title and reason are trimmed, while the password is sent exactly as it was
        // validated.
        val application = Talk.Application(
            title = talkTitleEditText.text.trim().toString(),
            reason = talkReasonEditText.text.trim().toString(),
            talkLock = talkPasswordEditText.text.toString(),
            tags = hashTagLayout.getHashTags().toList(),
            showImageFile = photoUri)
        DebugLog.debug(TAG, "Create talk $application")
        // doFinally closes this dialog on success, on error, or when disposables is cleared.
        val progress = ProgressDialogHelper.showDialogFromId(requireContext(), R.string.registering)
        viewModel.createTalkApplication(application)
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally(progress::dismiss)
            .subscribe({
                showToast(R.string.talk_create_completed)
                requireActivity().finish()
            }, {
                DebugLog.errorWithThrowable(TAG, "Failed to create talk.", it)
                // On failure the screen stays open with the input kept, so the user can submit
                // again.
                showToast(R.string.talk_create_failed)
            })
            .addTo(disposables)
    }

    // Shown each time the title is cut to 30 characters.
    private fun showTitleInvalid() {
        AlertDialog.Builder(requireContext())
            .setMessage(R.string.talk_application_title_invalid)
            .setPositiveButton(R.string.ok, null)
            .show()
    }
}
