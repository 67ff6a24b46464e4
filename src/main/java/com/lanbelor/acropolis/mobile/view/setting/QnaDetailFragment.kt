/*
 * Loads one question by id from the activity-scoped QnaViewModel and fills the detail views, with
 * a ProgressView over the scroll view for loading and errors. The loaded Qna is kept in qna, and
 * the options menu depends on it. onPrepareOptionsMenu shows edit and delete only for the writer,
 * and the invalidateOptionsMenu call after each load refreshes them. A change stream for this id
 * calls fetchQna again. Delete asks for confirmation, removes the question, then finishes the
 * activity.
 */
package com.lanbelor.acropolis.mobile.view.setting

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.lanbelor.acropolis.mobile.R
import com.lanbelor.acropolis.mobile.ViewIds
import com.lanbelor.acropolis.mobile.extensions.finishActivity
import com.lanbelor.acropolis.mobile.extensions.formatDate
import com.lanbelor.acropolis.mobile.extensions.showToast
import com.lanbelor.acropolis.mobile.extensions.toErrorMsgId
import com.lanbelor.acropolis.mobile.model.data.Qna
import com.lanbelor.acropolis.mobile.util.DateFormats
import com.lanbelor.acropolis.mobile.util.DebugLog
import com.lanbelor.acropolis.mobile.view.common.ProgressDialogHelper
import com.lanbelor.acropolis.mobile.view.common.ProgressView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

/**
 * One question with its answer. Its writer may edit it (QnaDetailActivity's EDIT screen) or
 * delete it; a saved edit reloads it.
 */
class QnaDetailFragment : Fragment() {

    companion object {
        private const val TAG = "QnaDetailFragment"
        private const val ARG_QNA_ID = "arg.QNA_ID"

        fun newInstance(qnaId: String): QnaDetailFragment {
            return QnaDetailFragment().apply {
                arguments = Bundle().apply { putString(ARG_QNA_ID, qnaId) }
            }
        }
    }

    /**
     * The id is required; a missing argument throws on first use.
     */
    private val qnaId by lazy { requireArguments().getString(ARG_QNA_ID)!! }

    /**
     * Scoped to the activity, so fragments in the same activity share this view model.
     */
    private val viewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(QnaViewModel::class.java)
    }

    private val disposables = CompositeDisposable()

    /**
     * The question shown, or null until it is loaded. The edit and delete items need it.
     */
    private var qna: Qna? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Without this, the menu callbacks below are not called for this fragment.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_qna_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<ProgressView>(ViewIds.progressView).attachView(view.findViewById<NestedScrollView>(ViewIds.contentScrollView))

        // A saved edit of this question reloads it.
        viewModel.getQnaChanged(qnaId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { fetchQna() }
                .addTo(disposables)
        // The first load; the subscription above handles later ones.
        fetchQna()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_qna_detail, menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        // Only the writer's own question can be changed.
        val isSelf = qna?.isSelf ?: false
        menu.findItem(R.id.action_edit)?.isVisible = isSelf
        menu.findItem(R.id.action_delete)?.isVisible = isSelf
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Before the question loads, every item falls through to default handling, because edit
        // and delete need its data.
        val qna = qna ?: return super.onOptionsItemSelected(item)
        return when (item.itemId) {
            R.id.action_edit -> {
                // toEditable gives the parcelable form that the edit screen takes.
                startActivity(QnaDetailActivity.Companion.newEditIntent(requireContext(), qna.toEditable()))
                true
            }
            R.id.action_delete -> {
                confirmDelete()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clear keeps the composite usable for a new view of the same fragment.
        disposables.clear()
    }

    private fun fetchQna() {
        DebugLog.debug(TAG, "Fetch qna detail. $qnaId")
        // Progress mode is set on each fetch, including retries and reloads after an edit.
        requireView().findViewById<ProgressView>(ViewIds.progressView).setProgressMode(false)

        viewModel.getQna(qnaId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { showQna(it) },
                        { showFetchError(it) },
                )
                .addTo(disposables)
    }

    private fun showFetchError(e: Throwable) {
        DebugLog.errorWithThrowable(TAG, "Failed fetch qna detail.", e)

        // The error view's action retries the same fetch.
        requireView().findViewById<ProgressView>(ViewIds.progressView)
                .setErrorMode(e.toErrorMsgId())
                .setActionBlock { fetchQna() }
    }

    private fun showQna(qna: Qna) {
        // Stored before the menu is invalidated at the end, so onPrepareOptionsMenu sees the new
        // writer flag.
        this.qna = qna
        val view = requireView()
        val dateFormat = DateFormats.INSTANCE.dateTimeFormat()
        view.findViewById<TextView>(ViewIds.titleTextView).text = qna.title
        view.findViewById<TextView>(ViewIds.writerTextView).text = qna.writer.nickname
        view.findViewById<TextView>(ViewIds.dateTextView).text = qna.date.formatDate(dateFormat)
        view.findViewById<TextView>(ViewIds.contentTextView).text = qna.content
        view.findViewById<TextView>(ViewIds.answerStateTextView).setText(
                if (qna.hasAnswer) R.string.qna_answered else R.string.qna_waiting)
        // The answer views are filled even when hidden; only hasAnswer decides whether the block
        // is visible.
        view.findViewById<View>(ViewIds.answerLayout).visibility = if (qna.hasAnswer) View.VISIBLE else View.GONE
        view.findViewById<TextView>(ViewIds.answerTextView).text = qna.answer
        view.findViewById<TextView>(ViewIds.answerWriterTextView).text = qna.replyUserNm
        view.findViewById<TextView>(ViewIds.answerDateTextView).text = qna.replyDate.formatDate(dateFormat)

        view.findViewById<ProgressView>(ViewIds.progressView).showContent()
        // Runs onPrepareOptionsMenu again now that isSelf is known.
        activity?.invalidateOptionsMenu()
    }

    private fun confirmDelete() {
        AlertDialog.Builder(requireContext())
                .setMessage(R.string.qna_delete_confirm)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.delete) { _, _ -> deleteQna() }
                .show()
    }

    private fun deleteQna() {
        DebugLog.debug(TAG, "Delete qna. $qnaId")

        val dialog = ProgressDialogHelper.showDialogFromId(requireContext(), R.string.qna_delete_in_progress)
        // doFinally dismisses the dialog after success or error, and also on dispose when the view
        // goes away.
        viewModel.removeQna(qnaId)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(dialog::dismiss)
                .subscribe(
                        {
                            showToast(R.string.qna_deleted)
                            // On success the whole host activity closes, not just this fragment.
                            finishActivity()
                        },
                        {
                            DebugLog.errorWithThrowable(TAG, "Failed delete qna.", it)
                            // On failure the screen stays and shows the mapped message.
                            showToast(it.toErrorMsgId())
                        },
                )
                .addTo(disposables)
    }
}
