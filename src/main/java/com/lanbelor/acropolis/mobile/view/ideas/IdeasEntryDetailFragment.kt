/*
 * Shows one ideas entry. The fragment arguments carry the entry id and a status string, and the
 * activity-scoped IdeasViewModel supplies the entry. The result is bound into views inside a
 * progress container that moves between empty, progress, content and error modes. onViewCreated
 * subscribes to entry change events and starts a fetch, and each change event starts another
 * fetch. Every subscription goes into one CompositeDisposable that is cleared in onDestroyView.
 * The fetched entry is kept in a field that the options menu, edit, delete and attachment code
 * read, and those actions return early while it is null.
 */
package com.lanbelor.acropolis.mobile.view.ideas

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
import com.lanbelor.acropolis.mobile.R
import com.lanbelor.acropolis.mobile.model.data.Ideas
import com.lanbelor.acropolis.mobile.util.DateFormats
import com.lanbelor.acropolis.mobile.util.DebugLog
import com.lanbelor.acropolis.mobile.util.DownloadHelper
import com.lanbelor.acropolis.mobile.util.MimeUtils
import com.lanbelor.acropolis.mobile.extensions.finishActivity
import com.lanbelor.acropolis.mobile.extensions.formatDate
import com.lanbelor.acropolis.mobile.extensions.showToast
import com.lanbelor.acropolis.mobile.extensions.toErrorMsgId
import com.lanbelor.acropolis.mobile.view.common.ProgressDialogHelper
import com.lanbelor.acropolis.mobile.view.common.dialog.ChoiceBottomSheetDialogFragment
import com.lanbelor.acropolis.mobile.view.viewer.ContentViewActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.fragment_ideas_entry_detail.*
import pub.devrel.easypermissions.EasyPermissions
import java.text.DecimalFormat

class IdeasEntryDetailFragment : Fragment() {

    /**
     * Resolved on first access: requireArguments throws if no arguments were set, and !! throws if
     * the id is absent. newInstance always sets both.
     */
    private val entryIdLazy = lazy { requireArguments().getString(ARG_ENTRY_ID)!! }
    /**
     * May be null. Only the exact string "2" counts in onPrepareOptionsMenu.
     */
    private val ideasStatus = lazy { requireArguments().getString(ARG_IDEAS_STATUS) }
    /**
     * Scoped to the activity rather than the fragment, so any fragment of the same activity asking
     * for this class gets the same instance.
     */
    private val viewModelLazy = lazy { ViewModelProviders.of(requireActivity()).get(IdeasViewModel::class.java) }
    /**
     * clear(), not dispose(), is used in onDestroyView, so the container still accepts
     * subscriptions if the view is created again.
     */
    private val disposables = CompositeDisposable()

    private val mEntryId: String
        get() = entryIdLazy.value

    private val ideasStatusArg :String?
        get() = ideasStatus.value

    private val mIdeasViewModel: IdeasViewModel
        get() = viewModelLazy.value

    /**
     * Null until the first successful fetch, and replaced on every later fetch.
     */
    private var entry: Ideas.Entry? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without this, onCreateOptionsMenu and onPrepareOptionsMenu are not called for this
        // fragment.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_ideas_entry_detail, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        progress.attachView(contentLayout)

        // Starts empty. fetchIdeasEntryDetail switches to progress mode right after, and the fetch
        // result then shows content or an error.
        progress.setEmptyMode()
        subscribeIdeas()

        fetchIdeasEntryDetail()
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Disposes the fetch, change, delete and download subscriptions, so their callbacks no
        // longer reach views that are gone.
        disposables.clear()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        inflater.inflate(R.menu.menu_ideas_entry_detail, menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)

        val item = menu.findItem(R.id.action_more)
        // Elvis binds tighter than &&, so this reads (isSelf or false) && status == "2". Before
        // any fetch, entry is null, so the item is hidden. onEntryFetched invalidates the menu so
        // that this runs again.
        item.isVisible = (entry?.isSelf ?: false && ideasStatusArg == "2")
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Passes this fragment as the receiver, so EasyPermissions can send the result to its
        // callbacks.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_more -> {
                showMoreMenu()
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    fun openEdit() {
        val entry = entry ?: return
        // When toEditable yields null, the edit screen is not opened.
        val editable = entry.toEditable() ?: return

        DebugLog.debug(TAG, " Edit Ideas entry. editable=$editable")

        val intent = IdeasEntryDetailActivity.Companion.newEditIntent(requireContext(), editable)

        startActivity(intent)
    }

    fun showMoreMenu() {
        // The array order is the order of the sheet's options. Each string id doubles as the
        // option's value, which the listener below matches on.
        val ids = arrayOf(R.string.modify, R.string.delete, R.string.cancel)
        val tags = ids.map { ChoiceBottomSheetDialogFragment.ChoiceOption(it, getString(it)) }

        ChoiceBottomSheetDialogFragment.factory.show(
            "ideas_entry_more",
            childFragmentManager,
            tags.toTypedArray(),
            OptionSelectAdapter { itemId ->
                when (itemId) {
                    // Cancel and any other value fall to the else branch and do nothing.
                    R.string.delete -> confirmDelete()
                    R.string.modify -> openEdit()
                    else -> {
                        // no action
                    }
                }
            }
        )
    }

    fun confirmDelete() {
        DebugLog.debug(TAG, "Confirm delete ideas entry.")

        val builder = AlertDialog.Builder(requireContext())
        builder
            .setMessage(R.string.ideas_entry_delete_confirm)
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.ok) { _, _ -> deleteEntry() }
            .show()
    }

    private fun deleteEntry() {
        val entry = entry ?: return

        DebugLog.debug(TAG, "Delete Ideas entry. entryId=$entry")

        val dialog = ProgressDialogHelper.showDialogFromId(requireContext(), R.string.delete_in_progress)

        // Uses the ids held by the fetched entry, not mEntryId. doFinally dismisses the progress
        // dialog on success, on error and on disposal alike.
        val disposable = mIdeasViewModel.deleteIdeasEntry(entry.ideasId, entry.entryId)
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally(dialog::dismiss)
            .subscribe(
                {
                    DebugLog.debug(TAG, "Deleted ideas entry. entryId=$mEntryId")

                    // A successful delete closes the host activity, because nothing is left to
                    // show.
                    finishActivity()
                },
                {
                    DebugLog.error(TAG, "Failed delete ideas entry. entryId=$mEntryId")

                    showToast(R.string.delete_failed)
                })

        disposables.add(disposable)
    }

    private fun subscribeIdeas() {
        // Passes null as the first argument. Any emission triggers a full refetch rather than
        // applying the change directly.
        val disposable = mIdeasViewModel.getIdeasEntryChanges(null, mEntryId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { fetchIdeasEntryDetail() }

        disposables.add(disposable)
    }

    private fun fetchIdeasEntryDetail() {
        DebugLog.debug(TAG, "Fetch ideas entry detail entryId=$mEntryId")

        progress.setProgressMode(false)

        val disposable = mIdeasViewModel.fetchIdeasEntry(mEntryId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { entry -> onEntryFetched(entry) },
                { error -> onEntryFetchFailed(error) })

        disposables.add(disposable)
    }

    private fun bindEntry(entry: Ideas.Entry) {
        val writer = profile
        writer.bindMember(entry.writer, false)

        val title = titleTextView
        title.text = entry.title

        val viewCount = viewCountTextView
        // Groups digits by thousands, e.g. 12345 becomes "12,345"; the separator follows the
        // default locale.
        val numberFormats = DecimalFormat("#,###")
        viewCount.text = numberFormats.format(entry.viewCount)

        val date = dateTextView
        date.text = entry.date.formatDate(DateFormats.INSTANCE.dateTimeFormat())

        val content = contentTextView
        content.text = entry.content

        val publicView = open_status
        val resId = (if (entry.isPublic) R.string.open_public_abbr else R.string.open_private)
        publicView.setText(resId)

        val attachField = attach_file
        // Hidden when there is no attachment. The click listener is still set, but openAttachment
        // returns early in that case.
        attachField.visibility = if (entry.attachment == null) View.GONE else View.VISIBLE

        val attachment = entry.attachment
        attachField.text = attachment?.fileName
        attachField.setOnClickListener { openAttachment() }
    }

    private fun onEntryFetched(entry: Ideas.Entry) {
        DebugLog.debug(TAG, "Fetched ideas entry detail. $entry")

        progress.showContent()

        // Stored before the menu is invalidated, because onPrepareOptionsMenu reads this field.
        this.entry = entry
        bindEntry(entry)

        // Update option menu status.
        activity?.invalidateOptionsMenu()
    }

    private fun onEntryFetchFailed(throwable: Throwable) {
        DebugLog.errorWithThrowable(TAG, "Failed fetch ideas entry detail. entryId=$mEntryId", throwable)

        // Shows an error message derived from the throwable. The action block lets the user retry
        // the same fetch.
        progress.setErrorMode(throwable.toErrorMsgId())
            .setActionBlock { fetchIdeasEntryDetail() }
    }

    /**
     * Adapts the sheet's listener to a lambda. It drops the position and passes only the option
     * value, which here is a string resource id.
     */
    private class OptionSelectAdapter(
        private val onSelected: (Int) -> Unit
    ) : ChoiceBottomSheetDialogFragment.ChoiceListener {

        override fun onChoiceSelected(position: Int, value: Int) {
            onSelected(value)
        }
    }

    fun openAttachment() {
        val entry = entry ?: return
        val attachment = entry.attachment ?: return

        // A null title becomes an empty string, and so does an unknown MIME type. A null intent is
        // the signal to fall back to downloading.
        val intent = ContentViewActivity.createIntentForMime(
            requireContext(),
            entry.title ?: "",
            uri = attachment.fileUri,
            mimeType = MimeUtils.getMimeType(attachment.fileName) ?: "",
            fileName = attachment.fileName
        )

        if (intent != null) {
            startActivity(intent)
        } else {
            // No viewer can open this file, so download it instead.
            val helper = DownloadHelper(requireContext(), this@IdeasEntryDetailFragment, object : DownloadHelper.Listener {
                override fun onDownloadReady(localUri: Uri?, mimeType: String?) {
                    DebugLog.debug(TAG, "Downloaded attachment file name=${attachment.fileName}, local=$localUri, mimeType=$mimeType")

                    // The completion toast appears only when the listener gets a local URI;
                    // otherwise nothing is shown.
                    if (localUri != null) {
                        val message = getString(R.string.download_completed_format, attachment.fileName)
                        showToast(message)
                    }
                }
            })

            DebugLog.debug(TAG, "Download attachment file ${attachment.downloadUri}")

            // Enqueues the download with a visible notification and MIME type use enabled. The
            // trailing block shows the in-progress toast.
            helper.enqueue(attachment.downloadUri, attachment.fileName, isNotificationVisible = true, useMimeType = true) { showToast(R.string.download_in_progress) }
            // The helper is held as a disposable, so it is disposed together with the other
            // subscriptions in onDestroyView.
            disposables.add(helper)
        }
    }

    companion object {
        private const val TAG = "IdeasEntryDetailFragment"
        private const val ARG_ENTRY_ID = "arg.ENTRY_ID"
        private const val ARG_IDEAS_STATUS = "arg.IDEAS_STATUS"

        /**
         * The only place that sets the arguments the lazy getters read. A fragment built any other
         * way fails on its first access to mEntryId.
         */
        fun newInstance(entryId: String, ideasStatus: String): IdeasEntryDetailFragment {
            val fragment = IdeasEntryDetailFragment()
            val data = Bundle()
            data.putString(ARG_ENTRY_ID, entryId)
            data.putString(ARG_IDEAS_STATUS, ideasStatus)

            fragment.arguments = data

            return fragment
        }
    }
}
