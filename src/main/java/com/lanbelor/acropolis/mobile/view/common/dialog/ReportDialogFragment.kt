/*
 * Shows an alert dialog that collects a free-text reason and submits it through UserRepository as
 * a report about one piece of content. show() stores the content's class type, content type and
 * id, and the target user, in the arguments. onCreate reads these into fields, and sendReport
 * combines them with the typed reason into a Claim.Request. The OK button stays disabled until the
 * text is non-blank. The request subscription is kept in disposables and disposed in onDestroy.
 */
package com.lanbelor.acropolis.mobile.view.common.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.lanbelor.acropolis.mobile.R
import com.lanbelor.acropolis.mobile.model.data.AcroContent
import com.lanbelor.acropolis.mobile.model.data.Claim
import com.lanbelor.acropolis.mobile.model.data.ContentType
import com.lanbelor.acropolis.mobile.repository.UserRepository
import com.lanbelor.acropolis.mobile.extensions.setSelectionFromLastIndex
import com.lanbelor.acropolis.mobile.extensions.showToast
import com.lanbelor.acropolis.mobile.extensions.toErrorMsgId
import com.lanbelor.acropolis.mobile.view.common.ProgressDialogHelper
import com.lanbelor.acropolis.mobile.view.common.SimpleTextWatcher
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import kotlinx.android.synthetic.main.dialog_report.*

class ReportDialogFragment : DialogFragment() {

    // These four fields are filled from the arguments in onCreate; reading them earlier throws.
    private lateinit var mClassType: AcroContent.ClassType
    private lateinit var mContentType: ContentType
    private lateinit var mContentId: String
    private lateinit var mTargetUserId: String
    // Holds the report request so that onDestroy can cancel it if it is still running.
    private val disposables = CompositeDisposable()

    companion object {
        fun show(fragmentManager: FragmentManager, classType: AcroContent.ClassType,
                 contentType: ContentType, contentId: String, targetUserId: String) {
            val dialog = ReportDialogFragment()
            val args = Bundle()
            // The key "class_Type" must match the read in onCreate exactly, including case.
            args.putSerializable("class_Type", classType)
            args.putSerializable("content_type", contentType)
            args.putString("content_id", contentId)
            args.putString("target_user_id", targetUserId)
            dialog.setArguments(args)
            dialog.show(fragmentManager, "report")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The casts and `!!` throw if the dialog was created without the arguments that show()
        // supplies.
        mClassType = arguments?.getSerializable("class_Type") as AcroContent.ClassType
        mContentType = arguments?.getSerializable("content_type") as ContentType
        mContentId = arguments?.getString("content_id")!!
        mTargetUserId = arguments?.getString("target_user_id")!!
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(requireContext())
        builder.setTitle(R.string.report)
        builder.setView(R.layout.dialog_report)
        // The listener here is null, and the show listener below replaces the button's click
        // handler. As a result, tapping OK does not close the dialog by itself; it closes only
        // after the report succeeds.
        builder.setPositiveButton(R.string.ok, null)
        builder.setNegativeButton(R.string.cancel, null)
        val dialog = builder.create()
        // getButton only returns the buttons once the dialog is shown, so the wiring happens in
        // the show listener.
        dialog.setOnShowListener {
            val positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE).apply {
                // OK starts disabled, and only the text watcher below enables it, when the text
                // changes.
                isEnabled = false
                setOnClickListener {
                    sendReport(dialog.reportEditText.text.toString())
                }
            }
            dialog.reportEditText.setSelectionFromLastIndex()
            dialog.reportEditText.addTextChangedListener(object : SimpleTextWatcher() {
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    // Whitespace-only text such as "   " keeps OK disabled.
                    positiveButton.isEnabled = !s.isBlank()
                }
            })
        }
        return dialog
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing cancels a pending request. doFinally also runs on disposal, so the progress
        // dialog is closed too.
        disposables.dispose()
    }

    private fun sendReport(reason: String) {
        // The progress dialog opens before the request. doFinally closes it after success or
        // error, on the main thread, because it follows observeOn.
        val progress = ProgressDialogHelper.showDialogFromId(requireContext(), R.string.report_in_progress)
        val claimRequest = Claim.Request(mClassType, mContentType, mContentId, mTargetUserId, reason)
        UserRepository.setClaim(claimRequest)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally { progress.dismiss() }
                .subscribe({
                    showToast(R.string.report_completed)
                    dismiss()
                }, {
                    // On error the dialog stays open with the typed reason, so OK can be pressed
                    // again.
                    showToast(it.toErrorMsgId())
                })
                .addTo(disposables)
    }

}
