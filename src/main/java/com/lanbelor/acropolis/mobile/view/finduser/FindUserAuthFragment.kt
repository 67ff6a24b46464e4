/*
 * Runs the screen that issues and checks a verification code for finding an account ID or
 * resetting a password. The FindUser.Request arrives through the arguments that newInstance sets,
 * and onAttach reads it together with the host activity as FindUserView. The request button asks
 * the shared LoginViewModel for a code and keeps the returned request. The validate button sends a
 * copy carrying the typed code and, on success, either hands off to the host or shows the found
 * ID. Each call is observed on the main thread, dismisses its progress dialog when it ends, and is
 * held in a CompositeDisposable that is cleared with the view.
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
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.lanbelor.acropolis.mobile.R
import com.lanbelor.acropolis.mobile.ViewIds
import com.lanbelor.acropolis.mobile.extensions.hideKeyboard
import com.lanbelor.acropolis.mobile.extensions.showToast
import com.lanbelor.acropolis.mobile.extensions.toErrorCode
import com.lanbelor.acropolis.mobile.extensions.toErrorMsgId
import com.lanbelor.acropolis.mobile.model.data.FindUser
import com.lanbelor.acropolis.mobile.util.DebugLog
import com.lanbelor.acropolis.mobile.view.common.ProgressDialogHelper
import com.lanbelor.acropolis.mobile.view.login.LoginViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

/**
 * 아이디/비밀번호 찾기 인증번호 발급 화면
 */
class FindUserAuthFragment : Fragment() {

    /**
     * Scoped to the activity, so every fragment in the same activity that asks for LoginViewModel
     * gets this one instance.
     */
    private val mLoginViewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(LoginViewModel::class.java)
    }

    /**
     * Clearing it in onDestroyView stops callbacks that call requireView from running after the
     * view is gone.
     */
    private val disposables = CompositeDisposable()

    /**
     * The latest request returned by requestAuthNumber replaces the argument value, and
     * verification copies whichever value is current.
     */
    private lateinit var mRequest : FindUser.Request

    /**
     * The host activity must implement FindUserView, or the cast in onAttach throws
     * ClassCastException.
     */
    private lateinit var mHandler: FindUserView

    // region [Lifecycle]

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_find_user_auth, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<Button>(ViewIds.requestAuthCodeButton).setOnClickListener {
            requestAuthCode()
        }

        requireView().findViewById<Button>(ViewIds.validateButton).setOnClickListener {
            validateAuthCode()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        disposables.clear()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mHandler = context as FindUserView
        // Throws if the fragment was built without the argument that newInstance puts in.
        mRequest = requireArguments().getParcelable(ARG_FIND_USER_REQUEST)!!
    }

    // endregion

    // region [View Events]

    private fun requestAuthCode(){
        DebugLog.debug(TAG, "Request auth code. request=$mRequest")

        // Clears the error from the previous attempt before the new call.
        requireView().findViewById<TextView>(ViewIds.errorTextView).text = null

        val progressDialog = ProgressDialogHelper.showDialogFromId(requireContext(), R.string.auth_code_request_in_progress)

        // doFinally dismisses the dialog after success, after error, or when the subscription is
        // disposed.
        mLoginViewModel.requestAuthNumber(mRequest)
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally(progressDialog::dismiss)
            .subscribe({ onAuthCodeRequested(it) }, { showRequestAuthError(it) })
            .addTo(disposables)
    }

    private fun onAuthCodeRequested(request: FindUser.Request) {
        DebugLog.debug(TAG, " Requested auth code.")
        showToast(R.string.auth_code_request_completed)
        // Keeps what the server returned, so validateAuthCode builds on it rather than on the
        // original argument.
        mRequest = request
        requireView().findViewById<EditText>(ViewIds.authCodeEditText).text = null
    }

    private fun showRequestAuthError(e: Throwable) {
        DebugLog.errorWithThrowable(TAG, "Failed request auth number.", e)
        requireView().findViewById<TextView>(ViewIds.errorTextView).setText(R.string.auth_code_request_failed)
    }

    private fun validateAuthCode() {
        requireView().findViewById<TextView>(ViewIds.errorTextView).text = null

        // On blank input, isAuthCodeValid has already focused the field and shown its hint as the
        // error, so no call is made.
        if (!isAuthCodeValid()) {
            return
        }

        // For example, typed text " 123456 " becomes certNum "123456". mRequest itself is left
        // unchanged.
        val request = mRequest.copy(certNum = requireView().findViewById<EditText>(ViewIds.authCodeEditText).text.trim().toString())

        DebugLog.debug(TAG, "Validate auth. findUser=$request")

        val progressDialog = ProgressDialogHelper.showDialogFromId(
            requireContext(),
            R.string.check_in_progress)

        mLoginViewModel.verifyAuthNumber(request)
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally(progressDialog::dismiss)
            .subscribe({ onAuthValidated(it) }, { showValidateError(it) })
            .addTo(disposables)
    }

    /**
     * 인증번호 유효성 확인.
     *
     * @return 유효하면 true, 아니면 false
     */
    private fun isAuthCodeValid(): Boolean {
        val editTextCode = requireView().findViewById<EditText>(ViewIds.authCodeEditText)

        // isBlank also rejects input made only of whitespace, which would trim to an empty code.
        if (editTextCode.text.isBlank()) {
            editTextCode.requestFocus()
            requireView().findViewById<TextView>(ViewIds.errorTextView).text = editTextCode.hint
            return false
        }

        return true
    }

    private fun showValidateError(e: Throwable) {
        DebugLog.errorWithThrowable(TAG, "Failed validate auth number. errorCode=${e.toErrorCode()}", e)
        // toErrorMsgId picks the message resource from the throwable, so different failures can
        // show different text.
        requireView().findViewById<TextView>(ViewIds.errorTextView).setText(e.toErrorMsgId())
    }

    private fun onAuthValidated(findUser: FindUser) {
        DebugLog.debug(TAG, " Validated auth. findUser=$findUser")

        // The type set in the original request picks the outcome. Any value other than "password"
        // or "id" leaves the screen as it is.
        when (mRequest.type) {
            "password" ->
                mHandler.startPasswordReset(findUser)
            "id" ->
                showFindUserResult(findUser)
        }
    }

    /**
     * 아이디 찾기 결과 화면을 표시한다.
     */
    private fun showFindUserResult(findUser: FindUser) {
        requireView().findViewById<EditText>(ViewIds.authCodeEditText).hideKeyboard()
        // Hides the code-entry controls and shows the result controls within the same layout.
        requireView().findViewById<Group>(ViewIds.authGroup).visibility = View.GONE
        requireView().findViewById<Group>(ViewIds.resultGroup).visibility = View.VISIBLE
        requireView().findViewById<EditText>(ViewIds.loginIdEditText).setText(findUser.loginId)

        // Both listeners capture this findUser, so confirming or resetting acts on the validated
        // account.
        requireView().findViewById<Button>(ViewIds.confirmButton).setOnClickListener {
            mHandler.returnUser(findUser)
        }

        requireView().findViewById<Button>(ViewIds.passwordResetButton).setOnClickListener {
            // 비밀번호 재설정
            mHandler.startPasswordReset(findUser)
        }
    }

    // endregion

    companion object {

        private const val TAG = "FindUserAuthFragment"

        private const val ARG_FIND_USER_REQUEST = "arg.FIND_USER_REQUEST"

        /**
         * Stores the request under the key that onAttach reads back.
         */
        fun newInstance(findUser: FindUser.Request): FindUserAuthFragment {

            val fragment = FindUserAuthFragment()

            fragment.arguments = Bundle().apply {
                putParcelable(ARG_FIND_USER_REQUEST, findUser)
            }

            return fragment
        }
    }
}
