/*
 * Lets a user compose an open-class page, a header plus an ordered list of text, image, video,
 * sound, PDF, link and divider items held in OpenClassAuthoringAdapter, while an activity-scoped
 * OpenClassAuthoringViewModel holds the OpenClassDetail. An empty content_id starts a new, empty
 * detail; any other id is fetched, and its first page is loaded into the adapter. Media is chosen
 * through pickers or system intents, uploaded through the view model, and added to the adapter
 * when the upload succeeds. Preview and save both run validateAndSave, copy the adapter draft into
 * the detail, and then ask the host activity to switch fragments. The call order matters: onCreate
 * sets the content id and view model, onCreateView builds the adapter, and onActivityCreated uses
 * both.
 */
package com.lanbelor.acropolis.mobile.view.openclass.authoringtool

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout

import androidx.appcompat.app.AlertDialog
import androidx.core.view.GestureDetectorCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.lanbelor.acropolis.mobile.R
import com.lanbelor.acropolis.mobile.ViewIds
import com.lanbelor.acropolis.mobile.model.data.OpenClass
import com.lanbelor.acropolis.mobile.model.data.OpenClassDetail
import com.lanbelor.acropolis.mobile.util.CameraIntentHelper
import com.lanbelor.acropolis.mobile.util.DebugLog
import com.lanbelor.acropolis.mobile.util.FormatUtils
import com.lanbelor.acropolis.mobile.util.MimeUtils
import com.lanbelor.acropolis.mobile.extensions.KeyboardStatus
import com.lanbelor.acropolis.mobile.extensions.finishActivity
import com.lanbelor.acropolis.mobile.extensions.hideKeyboard
import com.lanbelor.acropolis.mobile.extensions.observeKeyboardStatus
import com.lanbelor.acropolis.mobile.extensions.showKeyboard
import com.lanbelor.acropolis.mobile.extensions.showToast
import com.lanbelor.acropolis.mobile.extensions.toErrorMsgId
import com.lanbelor.acropolis.mobile.view.common.AttachmentPicker
import com.lanbelor.acropolis.mobile.view.common.ProgressDialogHelper
import com.lanbelor.acropolis.mobile.view.common.ProgressView
import com.lanbelor.acropolis.mobile.view.common.VideoSourcePicker

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

/**
 * 오픈클래스 페이지 작성을 위한 화면.
 * */
class AuthoringToolFragment : Fragment(), View.OnClickListener,
        OpenClassAuthoringAdapter.ItemActionListener,
        ContentSettingBottomSheetDialogFragment.Listener,
        AttachmentPicker.Listener, VideoSourcePicker.VideoSourceListener,
        ExternalLinkSourceDialogFragment.Listener, AudioRecordDialog.Listener {

    /**
     * Image picker bound to this fragment. Its mime-type lists come from string-array resources,
     * and it launches intents through the fragment so that results return to onActivityResult,
     * where this picker is asked first.
     */
    private val imagePicker =
            object : AttachmentPicker(this@AuthoringToolFragment) {

                override fun getMimeTypes(id: Int): Array<String> {
                    return resources.getStringArray(id)
                }

                override fun launchIntent(intent: Intent, requestCode: Int) {
                    this@AuthoringToolFragment.startActivityForResult(intent, requestCode)
                }
            }

    /**
     * Video source picker that also launches through the fragment. In onActivityResult it is asked
     * after the image picker and before the view model.
     */
    private val videoPicker =
            object : VideoSourcePicker() {

                override fun startActivityForResult(intent: Intent, requestCode: Int) {
                    this@AuthoringToolFragment.startActivityForResult(intent, requestCode)
                }
            }

    /**
     * Taken from the activity's provider, so other fragments of the same activity that request
     * this class share this instance and the OpenClassDetail it holds.
     */
    private lateinit var mViewModel: OpenClassAuthoringViewModel

    /**
     * Three groups with different lifetimes. disposables holds loading, validation and most
     * uploads, and is disposed in onDestroy. mediaDisposables holds video uploads, so the upload
     * dialog's cancel can clear only those. keyboardDisposables is cleared in onStop and refilled
     * in onStart.
     */
    private val disposables = CompositeDisposable()
    private var mediaDisposables = CompositeDisposable()
    private val keyboardDisposables = CompositeDisposable()
    /**
     * Posted 100 ms after an edit field loses focus and removed on the next focus change, so
     * moving focus straight from one field to another does not close the keyboard. When it runs,
     * it hides the keyboard only if the fragment's view or a descendant still reports focus.
     */
    private val hideKeyboardRunnable = Runnable {
        val view: View? = view
        if (view?.hasFocus() == true) {
            setKeyboardFocus(false)
        }
    }

    /**
     * Camera capture target, set in onCreate; an upload given Uri.EMPTY uses this uri instead.
     */
    private lateinit var mTempPhotoUri: Uri
    private lateinit var mAdapter: OpenClassAuthoringAdapter
    /**
     * Set from the required content_id argument in onCreate. An empty id means new content; any
     * other id is loaded and edited.
     */
    private lateinit var mContentId: String

    /**
     * True only after an existing item was loaded. Deletions then record removed file ids in
     * mViewModel.items, and save passes this flag to ContentRegistrationFragment.
     */
    private var isEditingExisting = false
    /**
     * Current paragraph alignment, advanced by cycleAlignment.
     */
    private var alignment = OpenClass.Align.Left
    /**
     * Menu and keyboard state, updated by the keyboard listener and the more button and passed
     * together to setMoreMenuVisible.
     */
    private var isMoreMenuOpen: Boolean = false
    private var isKeyboardShown: Boolean = false

    /**
     * When the keyboard opens, the more menu is forced closed. When it closes, focus is cleared
     * and the stored menu state is applied with no invisible phase, so a menu toggled while typing
     * appears once the keyboard is gone. The isAdded check drops events that arrive while the
     * fragment is detached.
     */
    private val keyboardStatusListener: Consumer<KeyboardStatus> =
            Consumer { status ->
                if (isAdded) {
                    if (status.shown) {
                        isKeyboardShown = true
                        isMoreMenuOpen = false
                        setMoreMenuVisible(isMoreMenuOpen, isKeyboardShown)
                    } else {
                        isKeyboardShown = false
                        view?.clearFocus()
                        setMoreMenuVisible(isMoreMenuOpen, isKeyboardShown)
                    }
                }
            }

    /**
     * Runs after onCreate and onCreateView, so mContentId and mAdapter are already set. A hash_tag
     * argument of "math" gives listOf("math"); a missing or empty one gives an empty list.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val hashTag: String = arguments?.getString("hash_tag") ?: ""
        val hashTagList = if (hashTag.isNotEmpty()) listOf(hashTag) else emptyList()

        if (mContentId.isEmpty()) {
            // 새 컨텐츠는 바로 보여준다.
            view!!.findViewById<ProgressView>(ViewIds.progressView).showContent()

            // A new item starts as an empty detail with no content entries, carrying only the hash
            // tags.
            val openClass = OpenClass(hashTags = hashTagList)
            val detail = OpenClassDetail(openClass, ArrayList())
            mViewModel.setOpenClassDetail(detail)

        } else {
            // 기존 컨텐츠 정보를 불러온다.
            isEditingExisting = true
            view!!.findViewById<ProgressView>(ViewIds.progressView).setEmptyMode()

            // Only the first page's header and contents go into the adapter. A failure shows the
            // error state and a dialog that ends the activity.
            val disposable = mViewModel.fetchOpenClassDetail(mContentId)
                    .doOnSubscribe { view!!.findViewById<ProgressView>(ViewIds.progressView).setEmptyMode() }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            {
                                mAdapter.setHeader(it.pages[0].header)
                                mAdapter.setContents(it.pages[0].contents)
                                view!!.findViewById<ProgressView>(ViewIds.progressView).showContent()
                            },
                            { t: Throwable ->
                                val progressView = view!!.findViewById<ProgressView>(ViewIds.progressView)
                                progressView.setErrorMode(t.toErrorMsgId())
                                showErrorDialog(t)
                            }
                    )

            disposables.add(disposable)
        }
    }

    /**
     * Both pickers are offered the result first, and one returning true ends handling. A result
     * neither picker takes goes to the view model; the recorder and PDF requests made here rely on
     * that.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 이미지 선택 후 콜백
        if (imagePicker.handleActivityResult(requestCode, resultCode, data)) {
            return
        }

        if (videoPicker.handleActivityResult(requestCode, resultCode, data)) {
            return
        }

        mViewModel.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * For existing content, the current header file id is recorded before resetHeader runs, so the
     * id is read while it is still set.
     */
    override fun deleteImage(index: Int) {
        if (isEditingExisting) {
            mViewModel.items.add(mAdapter.header.fileId)
        }

        mAdapter.resetHeader(index)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun clearCaption(position: Int) {
        mAdapter.clearCaption(position)
    }

    override fun editCaption(position: Int) {
        mAdapter.startCaptionEdit(position)
    }

    /**
     * Position 0 opens the image picker directly, and other positions show the picker's dialog;
     * both pass false.
     */
    override fun setRegistrationImage(position: Int) {
        when (position) {
            0 -> imagePicker.pickImages(false)
            else -> imagePicker.showDialog(requireContext(), parentFragmentManager, false)
        }
    }

    override fun setRepresentativeImage(position: Int) {
        mAdapter.moveRepresentative(position)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Required for onCreateOptionsMenu to be called, which supplies the save action.
        setHasOptionsMenu(true)

        mViewModel = ViewModelProviders.of(requireActivity()).get(OpenClassAuthoringViewModel::class.java)

        mTempPhotoUri = CameraIntentHelper.INSTANCE.getPhotoUri(requireContext())
        // Non-null assertions: the fragment must be created with a content_id argument, as
        // newInstance does, or this throws.
        mContentId = arguments!!.getString("content_id")!!

        // Subscribed here, not in onCreateView, so the subscription lasts until onDestroy. The
        // handlers touch mAdapter, which is assigned in onCreateView.
        observeUploadRequests()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_authoring_tool, menu)
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Every toolbar control shares onClick, which dispatches on the view id.
        val view = inflater.inflate(R.layout.fragment_authoring_tool, container, false)

        view.findViewById<ImageButton>(ViewIds.textItemImageButton).setOnClickListener(this@AuthoringToolFragment)
        view.findViewById<ImageButton>(ViewIds.imageItemImageButton).setOnClickListener(this@AuthoringToolFragment)
        view.findViewById<ImageButton>(ViewIds.videoItemImageButton).setOnClickListener(this@AuthoringToolFragment)
        view.findViewById<ImageButton>(ViewIds.moreContentImageButton).setOnClickListener(this@AuthoringToolFragment)
        view.findViewById<ImageButton>(ViewIds.alignImageButton).setOnClickListener(this@AuthoringToolFragment)

        view.findViewById<Button>(ViewIds.previewButton).setOnClickListener(this@AuthoringToolFragment)
        view.findViewById<Button>(ViewIds.audioItemImageButton).setOnClickListener(this@AuthoringToolFragment)
        view.findViewById<Button>(ViewIds.urlItemImageButton).setOnClickListener(this@AuthoringToolFragment)
        view.findViewById<Button>(ViewIds.pdfItemImageButton).setOnClickListener(this@AuthoringToolFragment)
        view.findViewById<Button>(ViewIds.divisionItemImageButton).setOnClickListener(this@AuthoringToolFragment)

        // A single tap that lands on no child, such as the empty area below the last item, adds a
        // text item. Returning false does not claim the tap.
        val detector = GestureDetectorCompat(view.findViewById<RecyclerView>(ViewIds.contentRecyclerView).context,
                object : GestureDetector.SimpleOnGestureListener() {

            override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                val childView = view.findViewById<RecyclerView>(ViewIds.contentRecyclerView).findChildViewUnder(e.x, e.y)
                if (childView == null) {
                    addTextContent()
                }

                return false
            }
        })

        // 리사이클러 뷰 아래 영역 터치 시 텍스트를 추가하는 코드.
        view.findViewById<RecyclerView>(ViewIds.contentRecyclerView).setOnTouchListener(GestureTouchListener(detector))

        // 일반적인 목록 위젯으로 설정.
        view.findViewById<RecyclerView>(ViewIds.contentRecyclerView).apply {
            val layoutManager = LinearLayoutManager(context)
            setLayoutManager(layoutManager)

            val dividerDecoration = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
            addItemDecoration(dividerDecoration)

            // 항목 순서 변경을 위한 ItemTouchHelper.
            val touchHelper = ItemTouchHelper(object : ItemTouchHelper.Callback() {

                // 길게 눌러서는 드래그를 시작하지 않는다.
                override fun isLongPressDragEnabled(): Boolean = false

                // 위아래 드래그만 허용하고, 포커스가 있으면 키보드를 닫는다.
                override fun getMovementFlags(rv: RecyclerView, vh: RecyclerView.ViewHolder): Int {
                    // Before a drag, focus is cleared and the keyboard hidden, so an open edit
                    // field does not keep focus while rows move.
                    val focused = rv.findFocus()
                    if (focused != null) {
                        setKeyboardFocus(false)
                        focused.clearFocus()
                    }

                    // Items drag up and down only; the swipe flags are zero, so swiping is
                    // disabled.
                    return ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0)
                }

                // 드래그 앤 드랍 이동을 처리.
                override fun onMove(rv: RecyclerView, vh: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
                    // Positions are read at move time. Returning true tells the helper the adapter
                    // moved the item, so the drag continues.
                    val dragIndex = vh.adapterPosition
                    val dropIndex = target.adapterPosition
                    mAdapter.moveItem(dragIndex, dropIndex)
                    return true
                }

                // 어떤 방향으로도 스와이프 되지 않음.
                override fun onSwiped(vh: RecyclerView.ViewHolder, direction: Int) {}
            })

            // 변경 애니메이션을 끈다.
            val itemAnimator = itemAnimator
            // With change animations off, a changed item is rebound in its existing holder instead
            // of being cross-faded into a new one, so an edit field being typed into is not
            // replaced.
            if (itemAnimator is SimpleItemAnimator) {
                itemAnimator.supportsChangeAnimations = false
            }

            mAdapter = OpenClassAuthoringAdapter(touchHelper).apply {
                setItemListener(this@AuthoringToolFragment)
                setFocusListener(object : OpenClassAuthoringAdapter.EditFocusListener {

                    override fun onEditFocusChanged(v: View, hasFocus: Boolean) {
                        // Each focus change first cancels any pending hide. Gaining focus shows
                        // the keyboard for that field; losing it schedules the delayed hide.
                        v.removeCallbacks(hideKeyboardRunnable)

                        if (hasFocus) {
                            setKeyboardFocus(hasFocus, v)

                        } else {
                            v.postDelayed(hideKeyboardRunnable, 100)
                        }
                    }

                    override fun onEditTouched(v: View) {
                        // Touching an edit field closes the more menu.
                        setMoreMenuVisible(false, true)
                    }
                })
            }

            setAdapter(mAdapter)

            // Attached after the adapter is set, so drags act on the adapter built above.
            touchHelper.attachToRecyclerView(this)
        }
        return view
    }

    override fun onStart() {
        super.onStart()

        val activity = requireActivity()
        // The subscription is held in keyboardDisposables and ends in onStop.
        val disposable = activity.observeKeyboardStatus().subscribe(keyboardStatusListener)
        keyboardDisposables.add(disposable)
    }

    override fun onResume() {
        super.onResume()

        // Sent through the shared view model on each resume.
        mViewModel.publishTitle(getString(R.string.writing))
    }

    override fun onStop() {
        super.onStop()
        // clear, unlike dispose, keeps the group usable for the next onStart. The keyboard is also
        // hidden when the screen stops.
        keyboardDisposables.clear()
        setKeyboardFocus(false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // After dispose, any later add to these groups is disposed at once.
        disposeAll()
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.previewButton -> {
                // Preview and save share the same checks. The host activity must implement
                // OnChangeFragmentListener, or the cast throws.
                validateAndSave {
                    setKeyboardFocus(false)
                    applyDraftToDetail()
                    (activity as OnChangeFragmentListener).switchFragment(
                            AuthoringToolPreviewFragment.companion.newInstance())
                }

            }

            R.id.imageItemImageButton -> imagePicker.showDialog(requireContext(), parentFragmentManager)

            R.id.videoItemImageButton -> videoPicker.show(requireContext(), parentFragmentManager, this, true)

            R.id.audioItemImageButton -> recordVoice()

            R.id.pdfItemImageButton -> pickPdf()

            R.id.textItemImageButton -> addTextContent()

            R.id.urlItemImageButton -> {
                ExternalLinkSourceDialogFragment.show(this)
            }

            R.id.moreContentImageButton -> {
                // Toggle trace: an open menu with the keyboard hidden closes; any other state
                // opens the menu. If the keyboard was hidden, the menu is applied at once;
                // otherwise the keyboard listener applies it when the keyboard closes.
                // isKeyboardShown is set to false first, so the final call always hides the
                // keyboard.
                isMoreMenuOpen = !(isMoreMenuOpen && !isKeyboardShown)

                val isKeyboardShown = this.isKeyboardShown
                this.isKeyboardShown = false

                if (isKeyboardShown == false) {
                    setMoreMenuVisible(isMoreMenuOpen, false)
                }

                setKeyboardFocus(this.isKeyboardShown)
            }

            R.id.alignImageButton -> cycleAlignment()

            R.id.divisionItemImageButton -> addDivision()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_save -> {
                validateAndSave {
                    applyDraftToDetail()

                    // 작성 완료를 누르면 레지스트레이션 화면으로 넘어간다.
                    (activity as OnChangeFragmentListener).switchFragment(
                            ContentRegistrationFragment.newInstance(isEditingExisting))
                }
            }
        }
        // The save item is handled here, but the base result is still returned.
        return super.onOptionsItemSelected(item)
    }

    override fun onItemMenuClick(view: View, position: Int, id: Long, type: Int) {
        // The sheet receives the item's position and type.
        ContentSettingBottomSheetDialogFragment.show(this, position, type)
    }

    override fun onItemLongClick(view: View, position: Int, id: Long) {
        // Deletion asks for confirmation first and then goes through deleteText.
        AlertDialog.Builder(requireContext())
                .setMessage(R.string.content_delete_confirm)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, DialogInterface.OnClickListener { _, _ ->
                    deleteText(position)
                }).show()
    }

    override fun deleteText(position: Int) {
        if (isEditingExisting) {
            // The file id is looked up at position - 1 while removeItem uses position, so the two
            // indexes differ by one. A null id records nothing.
            mAdapter.getFileIdAt(position - 1)?.also { mViewModel.items.add(it) }
        }
        mAdapter.removeItem(position)
    }

    override fun onFilesPicked(filePaths: List<Uri>, isAlbumUpload: Boolean) {
        // 파일 크기 제한을 넘는다면 안내를 주고 돌아간다.
        val uri = filePaths.first()
        val uriInfo = MimeUtils.getUriInfo(uri)
        if (uriInfo.size > FILE_SIZE_LIMIT_VIDEO) {
            val limitFormatted = FormatUtils.INSTANCE.formatSize(FILE_SIZE_LIMIT_VIDEO)
            val message = getString(R.string.file_size_limit_format, limitFormatted)
            showToast(message)

        } else {
            uploadVideo(uri)
        }
    }

    override fun onFilesSelected(filePaths: List<Uri>, isAlbumUpload: Boolean) {
        // Album uploads send each picked uri as a separate image, each with its own progress
        // dialog. Otherwise only the first uri becomes the header image.
        if (isAlbumUpload) { // 앨범 이미지 업로드라면,
            for (path in filePaths) {
                uploadImage(path)
            }
        } else {
            uploadHeaderImage(filePaths[0])
        }
    }

    override fun onVideoUriPicked(uri: Uri) {
        // The picked video uri goes to insertImage, which adds it to the adapter through
        // addYoutube.
        insertImage(uri)
    }

    override fun onExternalLinkSelected(linkUrl: String) {
        val uri = Uri.parse(linkUrl)
        addLinkContent(uri)
    }

    override fun onAudioFileReady(uri: Uri) {
        // Feeds the in-app recording to the view model as the RESULT_OK result of the
        // REQUEST_CODE_RECORD request, so both recording paths end in the same handling.
        val intent = Intent().setData(uri)
        // 녹음 결과를 액티비티 결과 형태로 전달한다.

        mViewModel.onActivityResult(REQUEST_CODE_RECORD, Activity.RESULT_OK, intent)
    }

    private fun addTextContent() {
        // 더보기 메뉴를 닫는다.
        setMoreMenuVisible(false, true)

        // 텍스트 추가.
        mAdapter.addText()
    }

    private fun addDivision() {
        mAdapter.addDivision()
    }

    private fun addLinkContent(uri: Uri) {
        mAdapter.addLink(uri)
    }

    private fun recordVoice() {
        // Uses an external recorder when any activity resolves this action, and its result arrives
        // in onActivityResult. Otherwise the in-app AudioRecordDialog is shown; its listener
        // method here is onAudioFileReady.
        val intent = Intent("android.provider.MediaStore.RECORD_SOUND")
        val canRecord = intent.resolveActivity(context?.packageManager!!) != null
        if (canRecord) {
            startActivityForResult(intent, REQUEST_CODE_RECORD)

        } else {
            AudioRecordDialog.showIn(childFragmentManager)
        }
    }

    private fun pickPdf() {
        // Opens the document picker for an openable PDF. The result reaches the view model through
        // onActivityResult.
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.type = "application/pdf"

        startActivityForResult(intent, REQUEST_CODE_PICK_DOCUMENT)
    }

    private fun cycleAlignment() {
        // The cycle is Left, Center, Right, Justified, then back to Left, and the icon is updated
        // to match; from Left, two presses give Right. The new value is then applied to the
        // adapter.
        when (alignment) {
            OpenClass.Align.Left -> {
                alignment = OpenClass.Align.Center
                view!!.findViewById<ImageButton>(ViewIds.alignImageButton).setImageResource(R.drawable.icon_center)
            }
            OpenClass.Align.Center -> {
                alignment = OpenClass.Align.Right
                view!!.findViewById<ImageButton>(ViewIds.alignImageButton).setImageResource(R.drawable.icon_right)
            }
            OpenClass.Align.Right -> {
                alignment = OpenClass.Align.Justified
                view!!.findViewById<ImageButton>(ViewIds.alignImageButton).setImageResource(R.drawable.icon_centerleft)

            }
            OpenClass.Align.Justified -> {
                alignment = OpenClass.Align.Left
                view!!.findViewById<ImageButton>(ViewIds.alignImageButton).setImageResource(R.drawable.icon_left)
            }
        }

        mAdapter.setAlign(alignment)
    }

    /**
     * Checks run in order and stop at the first failure: a blank title, blank joined text, then
     * any text item whose caption exceeds 1000 characters (1001 fails, 1000 passes). Only then
     * does the server check run, and onValid is called only when no forbidden word is found.
     */
    private fun validateAndSave(onValid: () -> Unit) {
        // 제목
        val title: String = mAdapter.header.title
        // 컨텐츠의 모든 텍스트들
        val textAggregation: String = mAdapter.allTextJoined
        val contentWithIndexes: Iterable<Any?> = mAdapter.contentsWithIndex
        val textContents: List<OpenClass.Text> = contentWithIndexes.filterIsInstance<OpenClass.Text>()
        val overflowTextCount = textContents.count { it.caption.length > 1000 }

        // 제목이 비어있는 경우
        if (title.isBlank()) {
            showErrorMessage(R.string.enter_subject)
            return
        }
        // 본문 필수 입력
        if (textAggregation.isBlank()) {
            showErrorMessage(R.string.text_content_required)
            return
        }
        // 본문 자수 제한
        if (overflowTextCount > 0) {
            showErrorMessage(R.string.overflow_content_openspace)
            return
        }

        val dialog = ProgressDialogHelper.showDialogFromId(requireContext(), R.string.registering)

        // 컨텐츠 금칙어 체크.
        val disposable = mViewModel.checkForbiddenWord("$title $textAggregation")
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(RegisterDismisser(dialog))
                .subscribe(Consumer { forbiddenWordData ->
                    if (forbiddenWordData.isForbidden) {
                        // joinToString uses its default comma-and-space separator, so the words a
                        // and b show as "a, b".
                        val words = forbiddenWordData.forbiddenWords.joinToString()
                        showMessage(getString(R.string.forbidden_word_try_delete, words))

                    } else {
                        onValid.invoke()

                    }
                }, Consumer { t: Throwable ->
                    showToast(t.toErrorMsgId())
                })

        disposables.add(disposable)
    }

    private fun showErrorMessage(resId: Int) {
        val errorMessage = requireContext().getString(resId)
        showMessage(errorMessage)
    }

    @Suppress("SameParameterValue")
    private fun showMessage(message: String) {
        AlertDialog.Builder(requireContext())
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .show()
    }

    private fun observeUploadRequests() {
        // Uris from primaryUriSubject are uploaded as Sound resources and those from
        // secondaryUriSubject as Pdf, both handled on the main thread.
        val disposable1 = mViewModel.primaryUriSubject
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(::addVoice)
        disposables.add(disposable1)

        val disposable2 = mViewModel.secondaryUriSubject
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(::addPdf)
        disposables.add(disposable2)
    }

    private fun uploadHeaderImage(uri: Uri) {
        // 카메라로 사진 촬영시.
        val imageUri = if (uri == Uri.EMPTY) mTempPhotoUri else uri

        val dialog = ProgressDialogHelper.showDialogFromId(requireContext(), R.string.uploading)

        // A header upload replaces the header resource instead of adding an item.
        val disposable = mViewModel
                .addOpenClassResource(mContentId, imageUri, OpenClass.FileType.Header)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(HeaderUploadDismisser(dialog))
                .subscribe(Consumer {
                    mAdapter.setHeaderResource(it)

                }, Consumer {
                    showToast(it.toErrorMsgId())
                })
        disposables.add(disposable)
    }

    private fun uploadImage(pickedUri: Uri) {
        // 카메라로 사진 촬영시.
        val imageUri: Uri = if (pickedUri == Uri.EMPTY) mTempPhotoUri else pickedUri

        val dialog: AlertDialog = ProgressDialogHelper.showDialogFromId(requireContext(), R.string.uploading)

        val disposable = mViewModel.addOpenClassResource(mContentId, imageUri, OpenClass.FileType.Image)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(ImageUploadDismisser(dialog))
                .subscribe(Consumer {
                    mAdapter.addImage(it)

                }, Consumer {
                    showToast(it.toErrorMsgId())
                })
        disposables.add(disposable)
    }

    private fun uploadVideo(uri: Uri) {
        // Cancelling this dialog clears mediaDisposables. That disposes the in-flight video upload
        // but leaves the group usable for later uploads.
        val dialog = ProgressDialogHelper.showDialogFromId(requireContext(), R.string.uploading_video, object : ProgressDialogHelper.DialogCancelCallback {
            override fun onCancel() {
                mediaDisposables.clear()
            }
        })

        val disposable = mViewModel.addOpenClassVideo(mContentId, uri, OpenClass.FileType.Vod)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(VideoUploadDismisser(dialog))
                .subscribe(Consumer { detailPair ->
                    val videoDetail = detailPair.first
                    val resource = detailPair.second

                    val cdnKey = resource.fileKey
                    val fileId = resource.fileId
                    val thumbnailUrl = videoDetail.detail.videoInfo.thumbnailUrl

                    mAdapter.addVod(uri, cdnKey, fileId, thumbnailUrl)

                }, Consumer {
                    showToast(it.toErrorMsgId())
                })
        // Kept apart from disposables, so cancelling stops only video uploads.
        mediaDisposables.add(disposable)
    }

    private fun addVoice(uri: Uri) {
        val dialog = ProgressDialogHelper.showDialogFromId(requireContext(), R.string.uploading)

        val disposable = mViewModel.addOpenClassResource(mContentId, uri, OpenClass.FileType.Sound)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(SoundUploadDismisser(dialog))
                .subscribe(Consumer { resource ->
                    mAdapter.addSound(resource)

                }, Consumer {
                    // Unlike the other upload handlers, this one also logs sound failures together
                    // with the uri.
                    DebugLog.instance.errorWithThrowable(TAG_AUTHORING_TOOL, "Failed add open class voice resource. uri=$uri", it)
                    showToast(it.toErrorMsgId())
                })
        disposables.add(disposable)
    }

    private fun addPdf(uri: Uri) {

        val dialog = ProgressDialogHelper.showDialogFromId(requireContext(), R.string.uploading)

        val disposable = mViewModel.addOpenClassResource(mContentId, uri, OpenClass.FileType.Pdf)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(PdfUploadDismisser(dialog))
                .subscribe(Consumer {
                    mAdapter.addPdf(it)

                }, Consumer {
                    showToast(it.toErrorMsgId())
                })
        disposables.add(disposable)
    }

    private fun insertImage(resourceUri: Uri?) {
        // Non-null assertion: a null uri throws here.
        mAdapter.addYoutube(resourceUri!!)
    }

    private fun applyDraftToDetail() {
        // Builds one page from the adapter's header and a copy of its contents, and makes it the
        // detail's only page.
        val header = mAdapter.header
        val contents = mAdapter.contentsCopy
        val page = OpenClass.Page(header, contents)
        val detail = mViewModel.openClassDetail

        detail?.apply {
            // 헤더 정보가 변경되었을 수 있으므로 함께 업데이트한다.
            openClass.thumbnailPath = mAdapter.getThumbnailPath()
            openClass.title = header.title
            // The description is the caption of the first Text item; first throws
            // NoSuchElementException if there is none.
            openClass.descriptionForWrite =
                    (contents.first { it.type == OpenClass.ContentType.Text } as OpenClass.Text).caption

            // 그 다음으로는 본문.
            pages.clear()
            pages.add(page)
        }

        // If the view model has no detail, the apply block is skipped and null is passed back.
        mViewModel.setOpenClassDetail(detail)
    }

    /**
     * Defaults to the fragment's root view; with no view, nothing happens.
     */
    private fun setKeyboardFocus(hasFocusNow: Boolean, view: View? = getView()) {
        if (hasFocusNow) {
            if (view != null) {
                view.showKeyboard()
            }

        } else {
            if (view != null) {
                view.hideKeyboard()
            }
        }
    }

    /**
     * 더보기 메뉴를 보이거나 숨긴다.
     * @param isOpen 메뉴를 펼치거나 접는다.
     * @param animate 펼칠 때 레이아웃을 보이지 않는 상태(INVISIBLE)로 둔다.
     * */
    private fun setMoreMenuVisible(isOpen: Boolean, animate: Boolean) {
        // When closed, the row is set to GONE and takes no space. When open, it is VISIBLE, or
        // INVISIBLE if animate is true, which keeps its space while it is hidden.
        if (isOpen) {
            view!!.findViewById<ImageButton>(ViewIds.moreContentImageButton).setImageResource(R.drawable.icon_more_o)
            view!!.findViewById<LinearLayout>(ViewIds.secondMenuLinearLayout).visibility = if (animate) View.INVISIBLE else View.VISIBLE
        } else {
            view!!.findViewById<ImageButton>(ViewIds.moreContentImageButton).setImageResource(R.drawable.icon_more)
            view!!.findViewById<LinearLayout>(ViewIds.secondMenuLinearLayout).visibility = View.GONE
        }
    }

    private fun showErrorDialog(throwable: Throwable) {
        // The dialog cannot be cancelled, so the only way out is OK, which ends the activity.
        AlertDialog.Builder(requireContext())
                .setMessage(throwable.toErrorMsgId())
                .setPositiveButton(R.string.ok, DialogInterface.OnClickListener { _, _ ->
                    finishActivity()
                })
                .setCancelable(false)
                .show()
    }



    private fun disposeAll() {
        // Called from onDestroy. keyboardDisposables is not included, because onStop has already
        // cleared it.
        disposables.dispose()
        mediaDisposables.dispose()
    }

    companion object {

        private const val TAG_AUTHORING_TOOL = "AuthoringToolFragment"
        /**
         * Request codes for the recorder and PDF intents; results with these codes reach the view
         * model once both pickers decline them.
         */
        private const val REQUEST_CODE_RECORD = 4
        private const val REQUEST_CODE_PICK_DOCUMENT = 5
        /**
         * Compared against uriInfo.size in onFilesPicked and formatted for the size-limit message.
         */
        private const val FILE_SIZE_LIMIT_VIDEO = 1073741824L

        /**
         * Both arguments are read back later: content_id in onCreate, where it must be non-null,
         * and hash_tag in onActivityCreated.
         */
        fun newInstance(contentId: String, hashTag: String): AuthoringToolFragment {
            val args = Bundle().apply {
                putString("content_id", contentId)
                putString("hash_tag", hashTag)
            }

            return AuthoringToolFragment().apply {
                arguments = args
            }
        }
    }

    /**
     * The host activity must implement this, because preview and save cast the activity to it to
     * change screens.
     */
    interface OnChangeFragmentListener {
        fun switchFragment(fragment: Fragment)
    }
}
