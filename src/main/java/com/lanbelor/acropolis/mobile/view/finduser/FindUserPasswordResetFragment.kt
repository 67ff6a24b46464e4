/*
 * Reads a FindUser and a master-reset flag from the fragment arguments, checks the two typed
 * passwords on submit, and sends the new one through the activity-scoped LoginViewModel. onAttach
 * takes the host as FindUserView and reads the FindUser, so the fragment must be built by
 * newInstance or newMasterResetInstance, which fill both arguments. The submit button starts
 * submitPassword, which shows a progress dialog while the chosen Completable runs. On success it
 * tells the host through onPasswordResetCompleted; on failure it shows the mapped error message in
 * the error text view. The subscription lives in a CompositeDisposable that is cleared when the
 * view is destroyed.
 */
package com.lanbelor.acropolis.mobile.view.finduser

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.lanbelor.acropolis.mobile.R
import com.lanbelor.acropolis.mobile.ViewIds
import com.lanbelor.acropolis.mobile.extensions.toErrorMsgId
import com.lanbelor.acropolis.mobile.model.data.FindUser
import com.lanbelor.acropolis.mobile.util.DebugLog
import com.lanbelor.acropolis.mobile.util.PasswordUtils
import com.lanbelor.acropolis.mobile.view.common.ProgressDialogHelper
import com.lanbelor.acropolis.mobile.view.login.LoginViewModel
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

/**
 * 비밀번호 재설정 화면: a found user sets a new password (the verified reset), or a member signed
 * in with a master password replaces it (the master reset).
 */
class FindUserPasswordResetFragment : Fragment() {

    /**
     * Taken from the activity's ViewModelProvider, so this fragment shares one LoginViewModel
     * instance with anything else in the same activity that asks for it.
     */
    private val mLoginViewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(LoginViewModel::class.java)
    }

    /**
     * Cleared in onDestroyView, which disposes the reset call, so its callbacks never run
     * requireView after the view is gone.
     */
    private val disposables = CompositeDisposable()

    private lateinit var mFindUser: FindUser

    /**
     * Set in onAttach by casting the context, so a host that is not a FindUserView throws
     * ClassCastException there.
     */
    private lateinit var mHandler: FindUserView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_find_user_password_reset, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<Button>(ViewIds.submitButton).setOnClickListener {
            submitPassword()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        disposables.clear()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mHandler = context as FindUserView
        // The !! throws at attach time when the fragment was not made through create and has no
        // FindUser argument.
        mFindUser = requireArguments().getParcelable(ARG_FIND_USER)!!
    }

    private fun submitPassword() {
        val password = requireView().findViewById<EditText>(ViewIds.newPasswordEditText).text.toString()
        val confirm = requireView().findViewById<EditText>(ViewIds.confirmPasswordEditText).text.toString()
        val errorTextView = requireView().findViewById<TextView>(ViewIds.errorTextView)

        // The login id may not stand inside the new password.
        if (!PasswordUtils.INSTANCE.checkPasswordStrength(password, arrayOf(mFindUser.loginId))) {
            errorTextView.setText(R.string.password_rule)
            return
        }
        if (password != confirm) {
            errorTextView.setText(R.string.password_mismatch)
            return
        }
        // Removes the message left by an earlier failed attempt before the new request starts.
        errorTextView.text = null

        val progressDialog = ProgressDialogHelper.showDialogFromId(requireContext(), R.string.check_in_progress)
        // With the flag false (newInstance) the reset goes through resetPasswordForUser for
        // mFindUser; with it true (newMasterResetInstance) it goes through updatePassword, where
        // mFindUser serves only the strength check and the completion callback.
        val reset: Completable =
            if (requireArguments().getBoolean(ARG_MASTER_RESET)) mLoginViewModel.updatePassword(password)
            else mLoginViewModel.resetPasswordForUser(mFindUser, password)
        // Results come back on the main thread because both callbacks touch views or the host;
        // doFinally closes the dialog after success, error or disposal alike.
        reset.observeOn(AndroidSchedulers.mainThread())
            .doFinally(progressDialog::dismiss)
            .subscribe({ mHandler.onPasswordResetCompleted(mFindUser) }, { showResetError(it) })
            .addTo(disposables)
    }

    /**
     * Logs the failure and shows the string resource that toErrorMsgId picks for this throwable.
     */
    private fun showResetError(error: Throwable) {
        DebugLog.errorWithThrowable(TAG, "Failed reset password.", error)
        requireView().findViewById<TextView>(ViewIds.errorTextView).setText(error.toErrorMsgId())
    }

    companion object {

        private const val TAG = "FindUserPasswordResetFragment"

        private const val ARG_FIND_USER = "arg.FIND_USER"

        private const val ARG_MASTER_RESET = "arg.MASTER_RESET"

        fun newInstance(findUser: FindUser): FindUserPasswordResetFragment = create(findUser, false)

        fun newMasterResetInstance(findUser: FindUser): FindUserPasswordResetFragment = create(findUser, true)

        /**
         * Both arguments are always written here; getBoolean would otherwise read a missing flag
         * as false.
         */
        private fun create(findUser: FindUser, masterReset: Boolean) = FindUserPasswordResetFragment().apply {
            arguments = Bundle().apply {
                putParcelable(ARG_FIND_USER, findUser)
                putBoolean(ARG_MASTER_RESET, masterReset)
            }
        }
    }
}
