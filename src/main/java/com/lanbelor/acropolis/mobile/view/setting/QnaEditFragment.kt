/*
 * Edits the Qna.Editable passed in the arguments, which is a blank one for a new question. The
 * title and content fields feed createRecord, which trims them over a copy of that record. The
 * same record decides in onPrepareOptionsMenu whether save is enabled, which is checked again on
 * every keystroke through invalidateOptionsMenu. saveQna sends that record through the
 * activity-scoped QnaViewModel. Saving shows a progress dialog; success shows a toast and closes
 * the activity, and failure keeps the form with the mapped error message.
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
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.lanbelor.acropolis.mobile.R
import com.lanbelor.acropolis.mobile.ViewIds
import com.lanbelor.acropolis.mobile.extensions.finishActivity
import com.lanbelor.acropolis.mobile.extensions.onTextChanged
import com.lanbelor.acropolis.mobile.extensions.showToast
import com.lanbelor.acropolis.mobile.extensions.toErrorMsgId
import com.lanbelor.acropolis.mobile.model.data.Qna
import com.lanbelor.acropolis.mobile.util.DebugLog
import com.lanbelor.acropolis.mobile.view.common.ProgressDialogHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

/**
 * The question form: a new question (no id) or an edit of one. Save sends it and closes the
 * screen; the list and the question's detail reload from the repository's change streams.
 */
class QnaEditFragment : Fragment() {

    companion object {
        private const val TAG = "QnaEditFragment"
        private const val ARG_EDITABLE = "arg.QNA_EDITABLE"

        /**
         * The blank form starts from Qna.Editable's default values.
         */
        fun newInsertQnaFragment(): QnaEditFragment = newInstance(Qna.Editable())

        fun newInstance(editable: Qna.Editable): QnaEditFragment {
            return QnaEditFragment().apply {
                arguments = Bundle().apply { putParcelable(ARG_EDITABLE, editable) }
            }
        }
    }

    /**
     * Only the starting text and the id come from here; the fields hold the current text.
     */
    private val editable by lazy { requireArguments().getParcelable<Qna.Editable>(ARG_EDITABLE)!! }

    private val viewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(QnaViewModel::class.java)
    }

    private val disposables = CompositeDisposable()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_qna_edit, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // After recreation the fields restore their own text.
        if (savedInstanceState == null) {
            view.findViewById<EditText>(ViewIds.titleEditText).setText(editable.title)
            view.findViewById<EditText>(ViewIds.contentEditText).setText(editable.content)
        }
        // Each change runs onPrepareOptionsMenu again, so the save item follows the fields.
        view.findViewById<EditText>(ViewIds.titleEditText).onTextChanged { _, _ -> activity?.invalidateOptionsMenu() }
        view.findViewById<EditText>(ViewIds.contentEditText).onTextChanged { _, _ -> activity?.invalidateOptionsMenu() }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_qna_edit, menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        // Trimmed text counts: a title of only spaces becomes empty and keeps save disabled, and
        // with no view yet the item is disabled.
        super.onPrepareOptionsMenu(menu)
        // A question needs both a title and a text.
        menu.findItem(R.id.action_save)?.isEnabled = view?.let { createRecord(it).run { !title.isNullOrBlank() && !content.isNullOrBlank() } } ?: false
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_save -> {
                saveQna()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clear rather than dispose, so a recreated view can add new subscriptions.
        disposables.clear()
    }

    /**
     * The form's text over the edited record, which keeps its id (none for a new question).
     */
    private fun createRecord(view: View): Qna.Editable {
        // copy keeps every other property of the record, its id included; for example, fields "
        // Hi " and "text" give title "Hi" and content "text".
        return editable.copy(
                title = view.findViewById<EditText>(ViewIds.titleEditText).text.toString().trim(),
                content = view.findViewById<EditText>(ViewIds.contentEditText).text.toString().trim(),
        )
    }

    private fun saveQna() {
        // The fields are read at tap time; save could be tapped only while both were non-blank.
        val record = createRecord(requireView())
        DebugLog.debug(TAG, "Save qna. $record")

        val dialog = ProgressDialogHelper.showDialogFromId(requireContext(), R.string.save_in_progress)
        // doFinally dismisses the dialog on success, error or dispose.
        viewModel.saveQna(record)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(dialog::dismiss)
                .subscribe(
                        {
                            showToast(R.string.completed_to_save)
                            // Closing the activity ends the form.
                            finishActivity()
                        },
                        {
                            DebugLog.errorWithThrowable(TAG, "Failed save qna.", it)
                            // The form and its text stay for another try.
                            showToast(it.toErrorMsgId())
                        },
                )
                .addTo(disposables)
    }
}
