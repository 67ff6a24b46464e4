/*
 * Shows a comment input box with voice input and an image or file attachment, and hands the
 * finished comment to a Listener found in the parent fragment or the host activity. onCreate reads
 * the arguments, and they decide between the edit layout, seeded from a Comment.Edit, and the
 * plain write layout. Picker results arrive through the AttachmentPicker.Listener callbacks. These
 * set thumbnailUri or attachmentUri and copy the change into the Comment.Edit. Most changes end in
 * updateRegisterButton, which recomputes the button's enabled state and pushes it to
 * registerEnabledSubject. Builder calls such as withPlusIcon must come before the view is created,
 * because onViewCreated reads their flags only once.
 */
package com.lanbelor.acropolis.mobile.view.common.comment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.speech.RecognizerIntent
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.ArrayRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.net.toUri
import androidx.core.view.isGone
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.lanbelor.acropolis.mobile.GlideApp
import com.lanbelor.acropolis.mobile.R
import com.lanbelor.acropolis.mobile.StyleableAttrIds
import com.lanbelor.acropolis.mobile.ViewIds
import com.lanbelor.acropolis.mobile.model.data.Comment
import com.lanbelor.acropolis.mobile.util.DisplayUtils
import com.lanbelor.acropolis.mobile.extensions.hideKeyboard
import com.lanbelor.acropolis.mobile.extensions.loadDrawableWithBaseUrl
import com.lanbelor.acropolis.mobile.extensions.setSelectionFromLastIndex
import com.lanbelor.acropolis.mobile.extensions.showKeyboard
import com.lanbelor.acropolis.mobile.util.MimeUtils
import com.lanbelor.acropolis.mobile.view.common.AttachmentPicker
import com.lanbelor.acropolis.mobile.view.common.SimpleTextWatcher

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.BehaviorSubject

class CommentWriteFragment : Fragment(), AttachmentPicker.Listener {

    /**
     * Both callbacks receive the current text. Which one fires depends only on whether a file is
     * attached; see the register button handler.
     */
    interface Listener {

        fun onWriteComment(comment: String, imageUri: Uri?)

        /**
         * The default body does nothing, so a listener that never edits need not override it.
         */
        fun onEditComment(text: String, imageUri: Uri?) {

        }

    }

    /**
     * Set from the arguments in onCreate. It chooses the layout, and whether emptied attachment
     * rows become INVISIBLE, keeping their space, or GONE.
     */
    private var editMode = false

    /**
     * Scoped to the activity, so the refresh stream is shared with other fragments of the same
     * activity.
     */
    private val viewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(CommentViewModel::class.java)
    }

    /**
     * Non-null only when the arguments carry a Comment.Edit. It is changed in place as the text
     * and attachments change, and its presence selects the edit branch of onViewCreated.
     */
    private var commentEdit: Comment.Edit? = null

    /**
     * Because this is a BehaviorSubject, a late subscriber at once receives the last enabled
     * state. A value is pushed on every updateRegisterButton call, even when it has not changed.
     */
    val registerEnabledSubject: BehaviorSubject<Boolean> = BehaviorSubject.create<Boolean>()

    /**
     * Filled from the XML attribute in onInflate or from the argument in onCreate, then applied to
     * the EditText in onViewCreated.
     */
    private var inputHint: String = ""

    /**
     * Resolved in onAttach. It stays null when neither the parent fragment nor the activity
     * implements Listener, and the register button then reports nothing.
     */
    private var listener: Listener? = null

    private fun showAttachment() {
        // The field is copied to a local so the null check smart-casts. The shown name falls back
        // to the edit's stored fileName when the resolved display name is null or empty.
        val attachmentUri = this.attachmentUri
        if (attachmentUri != null) {
            view?.findViewById<ConstraintLayout>(ViewIds.attachedFileLayout)?.isVisible = true

            var fileName = MimeUtils.getUriInfo(attachmentUri).displayName
            view?.findViewById<TextView>(ViewIds.attachedFileNameText)?.text = fileName.takeIf {
                !it.isNullOrEmpty()
            } ?: commentEdit?.fileName
        } else {
            view?.findViewById<ConstraintLayout>(ViewIds.attachedFileLayout)?.visibility =
                if (editMode) View.INVISIBLE else View.GONE
        }

        updateRegisterButton()
    }

    /**
     * Drops only the file URI and hides its row. Unlike removeAttachment, it leaves the
     * Comment.Edit untouched, so nothing is marked deleted.
     */
    private fun clearAttachmentUri() {
        attachmentUri = null

        view?.findViewById<ConstraintLayout>(ViewIds.attachedFileLayout)?.visibility =
            if (editMode) View.INVISIBLE else View.GONE
    }

    /**
     * Used by resetInput. The drawable is cleared so an old image does not reappear when the row
     * is shown again, and no deletion is recorded in the edit.
     */
    private fun clearThumbnail() {
        thumbnailUri = null

        requireView().findViewById<ConstraintLayout>(ViewIds.attachedImageLayout).visibility =
            if (editMode) View.INVISIBLE else View.GONE
        requireView().findViewById<ImageView>(ViewIds.attachedImageView).setImageDrawable(null)
    }

    /**
     * The file row is set to GONE even in edit mode. isAttachmentDeleted is set only while
     * attachmentFile is non-null, so a second call changes nothing in the edit.
     */
    private fun removeAttachment() {
        requireView().findViewById<ConstraintLayout>(ViewIds.attachedFileLayout).visibility = View.GONE
        attachmentUri = null

        commentEdit?.run {
            if (attachmentFile != null) {
                attachmentFile = null
                isAttachmentDeleted = true
            }
        }
        updateAttachButtons()
        updateRegisterButton()
    }

    /**
     * Unlike removeAttachment, this marks the image deleted on every call, whether or not the edit
     * had a thumbnail.
     */
    private fun removeThumbnail() {
        requireView().findViewById<ConstraintLayout>(ViewIds.attachedImageLayout).visibility =
            if (editMode) View.INVISIBLE else View.GONE
        thumbnailUri = null

        commentEdit?.run {
            thumbnail = null
            isImageDeleted = true
        }
        updateAttachButtons()
        updateRegisterButton()
    }

    private var thumbnailUri: Uri? = null

    /**
     * Non-null means a document is attached. It also decides which Listener callback the register
     * button uses.
     */
    private var attachmentUri: Uri? = null

    /**
     * Both edges of the image are requested at 48 dp converted to pixels. The URI is passed as a
     * string, so a null thumbnailUri becomes the text "null".
     */
    private fun loadThumbnail() {
        GlideApp.with(requireContext())
            .loadDrawableWithBaseUrl("$thumbnailUri")
            .override(DisplayUtils.INSTANCE.dpToPx(48, requireContext()), DisplayUtils.INSTANCE.dpToPx(48, requireContext()))
            .listener(object : RequestListener<Drawable> {
                // Returning false lets Glide carry on with its normal failure handling. Clearing
                // thumbnailUri means later register-button checks and the send no longer count the
                // broken image.
                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean) = false.also {
                    thumbnailUri = null
                }

                // A loaded image replaces any attached file
                override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean) = false.also {
                    // The load can finish after the view is destroyed, so requireView is reached
                    // only while a view exists. Returning false still lets Glide put the drawable
                    // into the ImageView. If the edit carried both a thumbnail and a file, the
                    // file is marked deleted once the image shows.
                    if (view != null) {
                        requireView().findViewById<ConstraintLayout>(ViewIds.attachedImageLayout).visibility = View.VISIBLE
                        removeAttachment()
                    }
                }

            })
            .into(requireView().findViewById<ImageView>(ViewIds.attachedImageView))
    }

    /**
     * Picker intents are started from this fragment, so their results return to onActivityResult
     * here and are forwarded to handleActivityResult.
     */
    private val imagePicker = object : AttachmentPicker(this@CommentWriteFragment) {
        override fun launchIntent(intent: Intent, requestCode: Int) {
            this@CommentWriteFragment.startActivityForResult(intent, requestCode)
        }

        override fun getMimeTypes(@ArrayRes resId: Int): Array<String> {
            return this@CommentWriteFragment.resources.getStringArray(resId)
        }
    }

    private val disposables = CompositeDisposable()

    /**
     * Bundle.getBoolean gives false for a missing key, so the false fallback applies only when
     * there are no arguments at all.
     */
    private val allIconExposureMode by lazy<Boolean> {
        arguments?.getBoolean(ARG_ALL_ICON_EXPOSURE_MODE) ?: false
    }

    /**
     * The same pattern applies here: the true default holds only when the arguments are absent,
     * since a Bundle without this key yields false. newInstance always writes the key.
     */
    private val attachmentEnabled by lazy<Boolean> {
        arguments?.getBoolean(ARG_ATTACHMENT) ?: true
    }

    /**
     * The result returns to onActivityResult under REQUEST_VOICE_RECORD. The calling-package extra
     * is the package of this class and may be null.
     */
    private fun startVoiceRecognition() {
        val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE,
            CommentWriteFragment::class.java.`package`?.name)
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)

        startActivityForResult(intent, REQUEST_VOICE_RECORD)
    }



    /**
     * Read only in onViewCreated and not stored in the arguments, so it must be set before the
     * view is created.
     */
    private var showPlusIcon = false

    fun withPlusIcon(): CommentWriteFragment {
        return this.apply {
            showPlusIcon = true
        }
    }

    /**
     * In edit mode the attach buttons become INVISIBLE as soon as an image or file is present.
     * With neither present, camera and gallery show, and the file button shows only if
     * attachmentEnabled. In write mode only the camera button is forced visible.
     */
    private fun updateAttachButtons() {
        if (this.commentEdit != null) {
            if (thumbnailUri != null || attachmentUri != null) {
                view?.findViewById<ImageButton>(ViewIds.attachGalleryButton)?.isInvisible = true
                requireView().findViewById<ImageButton>(ViewIds.attachImageButton).visibility = View.INVISIBLE
                view?.findViewById<ImageButton>(ViewIds.attachFileButton)?.isInvisible = true
            } else {
                view?.findViewById<ImageButton>(ViewIds.attachGalleryButton)?.isVisible = true
                requireView().findViewById<ImageButton>(ViewIds.attachImageButton).visibility = View.VISIBLE
                if (attachmentEnabled) {
                    view?.findViewById<ImageButton>(ViewIds.attachFileButton)?.isVisible = true
                } else {
                    view?.findViewById<ImageButton>(ViewIds.attachFileButton)?.isInvisible = true
                }
            }
        } else {
            requireView().findViewById<ImageButton>(ViewIds.attachImageButton).visibility = View.VISIBLE
        }

        updateRegisterButton()
    }

    /**
     * Enabled when anything would be sent: an attachment, a thumbnail, or text with a
     * non-whitespace character. For example, three spaces with no attachment disable it.
     */
    private fun updateRegisterButton() {
        requireView().findViewById<Button>(ViewIds.commentRegisterButton).isEnabled =
            attachmentUri != null || thumbnailUri != null || requireView().findViewById<EditText>(ViewIds.commentEditText).text.isBlank().not()

        registerEnabledSubject.onNext(requireView().findViewById<Button>(ViewIds.commentRegisterButton).isEnabled)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The parent fragment wins over the host activity when both implement Listener.
        listener = when {
            parentFragment is Listener -> parentFragment as Listener
            context is Listener -> context
            else -> null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A hint already set by onInflate, which runs earlier for XML-declared fragments, is kept.
        // Otherwise the argument is used, and failing that the empty string.
        inputHint = inputHint.takeIf { it.isNotBlank() }
            ?: arguments?.getString(ARG_INPUT_HINT) ?: ""
        editMode = arguments?.getBoolean(ARG_EDIT_MODE) ?: false
        commentEdit = arguments?.getParcelable(ARG_COMMENT_EDIT)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Relies on editMode, which is set in onCreate before this runs.
        return inflater.inflate(
            when {
                editMode -> R.layout.fragment_comment_edit
                else -> R.layout.fragment_comment_write
            }, container, false)
    }

    /**
     * Read only in the write branch of onViewCreated, where it switches the camera button to the
     * attach-only dialog.
     */
    private var attachmentOnly = false
    fun withAttachmentOnly(): CommentWriteFragment {
        return this.apply {
            attachmentOnly = true
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (showPlusIcon) {
            view.findViewById<ImageButton>(ViewIds.attachImageButton).setImageResource(R.drawable.ic_plus)
        }

        // The watcher is added before setText, so seeding the text fires it once. That writes the
        // same text back into the edit and enables the register button for non-blank text.
        commentEdit?.run {
            view.findViewById<EditText>(ViewIds.commentEditText).run {
                addTextChangedListener(object : SimpleTextWatcher() {
                    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                        comment = s.toString()
                        updateRegisterButton()
                    }
                })

                setText(comment)

                setSelectionFromLastIndex()
            }

            // An existing thumbnail wins over an existing file, so only one of them is loaded.
            val thumbnail = this.thumbnail
            val fileUri = this.attachmentFileUri

            if (thumbnail != null) {
                thumbnailUri = thumbnail.toUri()
                loadThumbnail()
            } else if (fileUri != null) {
                attachmentUri = fileUri
                showAttachment()
            } else {
                view.findViewById<ImageButton>(ViewIds.attachImageButton).visibility = View.VISIBLE
            }

            updateAttachButtons()

            // In allIconExposureMode the camera opens directly instead of the chooser dialog.
            view.findViewById<ImageButton>(ViewIds.attachImageButton).setOnClickListener {
                if ( allIconExposureMode ) {
                    imagePicker.takePhoto(requireContext(), false)
                } else {
                    imagePicker.showDialog(requireContext(), parentFragmentManager, false)
                }
            }

            // The ?. skips the listener when the inflated layout has no such button.
            view.findViewById<ImageButton>(ViewIds.attachGalleryButton)?.setOnClickListener {
                imagePicker.pickImages(false)
            }

            view.findViewById<ImageButton>(ViewIds.attachFileButton)?.setOnClickListener {
                imagePicker.pickDocument()
            }

            if ( allIconExposureMode ) {
                view.findViewById<ImageButton>(ViewIds.attachGalleryButton)?.setImageResource(R.drawable.icon_imgfile2)
                view.findViewById<ImageButton>(ViewIds.attachImageButton)?.setImageResource(R.drawable.icon_camera2)
                view.findViewById<ImageButton>(ViewIds.attachFileButton)?.setImageResource(R.drawable.icon_attach2)
            }

        } ?: run {

            view.findViewById<EditText>(ViewIds.commentEditText).addTextChangedListener(object : SimpleTextWatcher() {
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    updateRegisterButton()
                }
            })

            view.findViewById<ImageButton>(ViewIds.attachGalleryButton)?.isGone = true
            view.findViewById<ImageButton>(ViewIds.attachFileButton)?.isGone = true

            view.findViewById<ImageButton>(ViewIds.attachImageButton).setOnClickListener {
                if (attachmentOnly) {
                    imagePicker.showAttachDialog(requireContext(), parentFragmentManager, false)
                } else {
                    imagePicker.showDialog(requireContext(), parentFragmentManager, false)
                }
            }
        }

        view.findViewById<ImageButton>(ViewIds.removeImageButton).setOnClickListener {
            removeThumbnail()
        }

        view.findViewById<ImageButton>(ViewIds.removeFileButton)?.setOnClickListener {
            removeAttachment()
        }

        view.findViewById<ImageButton>(ViewIds.voiceInputButton).setOnClickListener {
            startVoiceRecognition()
        }

        // Hides the keyboard, then dispatches. With a file attached it calls onEditComment with
        // the file URI. Otherwise it calls onWriteComment with the thumbnail URI, which is null
        // for text-only comments.
        view.findViewById<Button>(ViewIds.commentRegisterButton).setOnClickListener {
            val comment = view.findViewById<EditText>(ViewIds.commentEditText).apply { hideKeyboard() }
            if (attachmentUri != null) {
                listener?.onEditComment(comment.text.toString(), attachmentUri)
            } else {
                listener?.onWriteComment(comment.text.toString(), thumbnailUri)
            }
        }

        view.findViewById<EditText>(ViewIds.commentEditText).hint = inputHint

        // Each refresh from the shared view model shows the keyboard again. The work is moved to
        // the main thread because it touches views, and the subscription is cleared in
        // onDestroyView.
        viewModel.observeRefresh()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                view.findViewById<EditText>(ViewIds.commentEditText).showKeyboard()
            }
            .addTo(disposables)
    }

    /**
     * setText(null) fires the text watcher; in edit mode that also empties the edit's comment.
     */
    fun resetInput() {
        clearThumbnail()
        clearAttachmentUri()

        requireView().findViewById<EditText>(ViewIds.commentEditText).setText(null)

        updateAttachButtons()
        updateRegisterButton()
    }

    /**
     * Only the first URI is used, so picking three images keeps just the first. The thumbnail is
     * written to the edit before loading, and a successful load then removes any attached file.
     */
    override fun onFilesSelected(imageUris: List<Uri>, success: Boolean) {
        if (imageUris.isNotEmpty()) {
            thumbnailUri = imageUris[0]
            commentEdit?.thumbnail = imageUris[0].toString()
            commentEdit?.isThumbnailChanged = true
            loadThumbnail()
        }
    }

    /**
     * The picked document is written to the edit and flagged as changed. showAttachment then
     * refreshes the row and the register button.
     */
    override fun onFileSelected(documentUri: Uri) {
        this.attachmentUri = documentUri
        commentEdit?.attachmentFile = documentUri.toString()
        commentEdit?.isAttachmentChanged = true
        showAttachment()
    }

    /**
     * Voice results with RESULT_OK are consumed here, and the first recognised string is appended
     * to the existing text. Everything else, including a cancelled voice request, goes to the
     * picker.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_VOICE_RECORD && resultCode == Activity.RESULT_OK) {
            val voiceResult = data?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)

            voiceResult?.run {
                requireView().findViewById<EditText>(ViewIds.commentEditText).append(voiceResult[0])
            }

            return
        }

        imagePicker.handleActivityResult(requestCode, resultCode, data)
    }

    /**
     * clear, unlike dispose, leaves the CompositeDisposable usable, so a recreated view can add
     * new subscriptions.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        disposables.clear()
    }

    override fun onInflate(
        context: Context,
        attrs: AttributeSet,
        savedInstanceState: Bundle?
    ) {
        super.onInflate(context, attrs, savedInstanceState)

        // Reads the first attribute of the styleable set as the hint. The TypedArray is recycled
        // once it has been read.
        context.obtainStyledAttributes(attrs, StyleableAttrIds.commentWriteFragment)
            .apply {
                getString(0)
                    ?.apply {
                        inputHint = this
                    }

                recycle()
            }
    }

    companion object {

        const val ARG_EDIT_MODE = "edit_mode"

        const val ARG_INPUT_HINT = "input_hint"

        const val ARG_COMMENT_EDIT = "comment_edit"

        const val ARG_ALL_ICON_EXPOSURE_MODE = "all_icon_exposure_mode"
        const val ARG_ATTACHMENT = "attachment"

        /**
         * Results with this code are taken by onActivityResult before the picker sees them.
         */
        private const val REQUEST_VOICE_RECORD = 1234

        /**
         * Always builds an edit-mode instance. Write mode comes from an instance without
         * ARG_EDIT_MODE, such as one declared in XML.
         */
        fun newInstance(inputHint: String, commentEdit: Comment.Edit, allIconExposureMode: Boolean, attachment: Boolean): CommentWriteFragment {
            return CommentWriteFragment().apply {
                val args = Bundle().apply {
                    putBoolean(ARG_EDIT_MODE, true)
                    putString(ARG_INPUT_HINT, inputHint)
                    putParcelable(ARG_COMMENT_EDIT, commentEdit)
                    putBoolean(ARG_ALL_ICON_EXPOSURE_MODE, allIconExposureMode)
                    putBoolean(ARG_ATTACHMENT, attachment)
                }
                arguments = args
            }
        }

    }

}
