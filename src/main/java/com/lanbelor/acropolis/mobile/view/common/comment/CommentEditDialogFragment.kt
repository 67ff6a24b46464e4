/*
 * Shows a comment editor as an AlertDialog with OK and Cancel buttons, embedding a
 * CommentWriteFragment as its content. show() packs the title, hint, Comment.Edit and two flags
 * into arguments. onCreate and the lazy fields read them back, and onCreateDialog builds the view,
 * adds the child and wires the buttons once the dialog is shown. The child's
 * registerEnabledSubject toggles OK. Pressing OK hides the keyboard and hands the Comment.Edit and
 * the dialog to the Listener without dismissing it. Subscriptions are disposed in onDestroy.
 */
package com.lanbelor.acropolis.mobile.view.common.comment

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.lanbelor.acropolis.mobile.R
import com.lanbelor.acropolis.mobile.ViewIds
import com.lanbelor.acropolis.mobile.extensions.addFragmentToFragment
import com.lanbelor.acropolis.mobile.extensions.hideKeyboard
import com.lanbelor.acropolis.mobile.extensions.showKeyboard
import com.lanbelor.acropolis.mobile.model.data.Comment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

class CommentEditDialogFragment : DialogFragment() {
    private lateinit var mTitle: String
    private lateinit var mInputHint: String
    private lateinit var mCommentEdit: Comment.Edit
    /**
     * If the argument is missing, this defaults to false. attachmentEnabled below defaults to
     * true.
     */
    private val exposureMode: Boolean by lazy {
        arguments?.getBoolean("all_icon_exposure_mode") ?: false
    }
    private val attachmentEnabled: Boolean by lazy {
        arguments?.getBoolean("comment_edit_attachment") ?: true
    }

    companion object {
        /**
         * These keys must match the ones read in onCreate and the lazy fields.
         */
        fun show(fragmentManager: FragmentManager,
                 title: String,
                 inputHint: String,
                 edit: Comment.Edit,
                 allIconExposureMode: Boolean = false,
                 attachmentEnabled: Boolean = true) {
            CommentEditDialogFragment().run {
                arguments = Bundle().apply {
                    putString("title", title)
                    putString("input_hint", inputHint)
                    putParcelable("comment_edit", edit)
                    putBoolean("all_icon_exposure_mode", allIconExposureMode)
                    putBoolean("comment_edit_attachment", attachmentEnabled)
                }
                show(fragmentManager, "commentEdit")
            }
        }
    }

    /**
     * Inflated in onCreateDialog and returned as-is from onCreateView, which relies on
     * DialogFragment creating the dialog first.
     */
    private lateinit var mCustomView: View
    private var listener: Listener? = null

    private val disposables = CompositeDisposable()

    /**
     * The parent fragment (callers show this on their child fragment manager) takes priority over
     * the host activity. When neither implements Listener,
     * OK only hides the keyboard.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = when {
            parentFragment is Listener -> parentFragment as Listener
            context is Listener -> context
            else -> null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mTitle = arguments?.getString("title") ?: ""
        mInputHint = arguments?.getString("input_hint") ?: ""
        // The comment_edit argument is required. When it is absent, the !! throws
        // NullPointerException.
        mCommentEdit = arguments?.getParcelable<Comment.Edit>("comment_edit")!!
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        mCustomView = LayoutInflater.from(context).inflate(R.layout.dialog_comment_edit, null, false)

        val commentWriteFragment: CommentWriteFragment = CommentWriteFragment.newInstance(mInputHint, mCommentEdit, exposureMode, attachmentEnabled)
        addFragmentToFragment(commentWriteFragment, R.id.commentEditLayout)

        return AlertDialog.Builder(requireActivity()).run {
            setTitle(mTitle)
            setView(mCustomView)
            // Null listeners are passed here because the real OK handler is attached after show.
            // Setting the button's own click listener replaces the auto-dismiss, so the listener
            // decides when to close.
            setPositiveButton(R.string.ok, null)
            setNegativeButton(R.string.cancel, null)
            create().apply dialog@{
                // Dialog buttons exist only once the dialog is shown, so the button wiring waits
                // for this callback.
                setOnShowListener {
                    getButton(DialogInterface.BUTTON_POSITIVE).apply {
                        setOnClickListener {
                            this@dialog.findViewById<EditText>(ViewIds.commentEditText)!!.hideKeyboard()
                            // If neither the parent fragment nor the activity implements Listener,
                            // OK only hides the keyboard and the dialog stays open.
                            listener?.onEditConfirmed(mCommentEdit, this@dialog)
                        }
                        this@dialog.findViewById<EditText>(ViewIds.commentEditText)!!.showKeyboard()

                        // Inside apply, isEnabled refers to the positive button. Updates are moved
                        // to the main thread because view state must change there.
                        commentWriteFragment.registerEnabledSubject
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe { isEnabled ->
                                    this.isEnabled = isEnabled
                                }.addTo(disposables)
                    }
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return mCustomView
    }

    override fun onDestroy() {
        super.onDestroy()
        // Ends the button-enabling subscription together with the fragment.
        disposables.dispose()
    }

    interface Listener {
        fun onEditConfirmed(commentEdit: Comment.Edit, dialog: Dialog)
    }
}
