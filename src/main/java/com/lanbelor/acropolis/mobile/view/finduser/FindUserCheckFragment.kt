/*
 * Collects the identity check for finding a user ID or changing a password, then asks for an auth
 * number. The FindUser.Request passed to create decides which validator drives the shared name
 * field and which presenter drives the phone or email section. On submit, both validators run in
 * order; if both pass, the edited request goes to the activity-scoped LoginViewModel, and the
 * confirmed request is handed to the host through FindUserView. onAttach must run before a result
 * arrives, and the presenters must be built after the view exists because their init blocks look
 * views up.
 */
package com.lanbelor.acropolis.mobile.view.finduser

import android.content.Context
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.core.util.PatternsCompat
import com.lanbelor.acropolis.mobile.R
import com.lanbelor.acropolis.mobile.model.data.FindUser
import com.lanbelor.acropolis.mobile.util.DebugLog
import com.lanbelor.acropolis.mobile.extensions.onTextChanged
import com.lanbelor.acropolis.mobile.extensions.toErrorCode
import com.lanbelor.acropolis.mobile.extensions.toErrorMsgId
import com.lanbelor.acropolis.mobile.view.common.ProgressDialogHelper
import com.lanbelor.acropolis.mobile.view.common.dialog.ChoiceBottomSheetDialogFragment
import com.lanbelor.acropolis.mobile.view.login.LoginViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

/**
 * 아이디 찾기/비밀번호 변경 (본인 확인)을 하는 프래그먼트
 */
class FindUserCheckFragment : Fragment() {

    companion object Factory {
        private const val TAG = "FindUserCheckFragment"
        private const val ARG_FIND_USER_REQUEST = "arg.FIND_USER_REQUEST"

        /**
         * Stores the request in the arguments bundle, so it is still readable after the system
         * recreates the fragment.
         */
        fun create(findUser: FindUser.Request): FindUserCheckFragment {
            val fragment = FindUserCheckFragment()
            fragment.arguments = Bundle().apply {
                putParcelable(ARG_FIND_USER_REQUEST, findUser)
            }
            return fragment
        }
    }

    /**
     * Set in onAttach by casting the host context, so a host that does not implement FindUserView
     * fails with ClassCastException at attach time.
     */
    private lateinit var mHandler: FindUserView

    /**
     * Scoped to the activity, so fragments of the same activity get the same LoginViewModel
     * instance.
     */
    private val mLoginViewModel: LoginViewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(LoginViewModel::class.java)
    }

    private val findUserRequest: FindUser.Request by lazy {
        // The non-null assertion throws if the fragment was built without the argument, that is,
        // not through create.
        requireArguments().getParcelable<FindUser.Request>(ARG_FIND_USER_REQUEST)!!
    }

    /**
     * Holds the pending auth request so it can be dropped in onDestroyView; its callbacks touch
     * view with non-null assertions.
     */
    private val disposables = CompositeDisposable()

    /** 이름 또는 아이디 입력 화면 */
    private lateinit var mNamePresenter: InputValidator

    /** 찾기 방식 입력 화면 */
    private lateinit var mMethodPresenter: MethodPresenter

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Type "id" shows the name input and "password" shows the ID input; any other type throws.
        // For example, type "password" with method "email" yields IdPresenter plus EmailPresenter.
        mNamePresenter = when (findUserRequest.type) {
            "id" -> NamePresenter()
            "password" -> IdPresenter()
            else -> throw IllegalArgumentException("Invalid find user type. actual=${findUserRequest.type}")
        }

        mMethodPresenter = when (findUserRequest.method) {
            "sms" -> PhonePresenter()
            "email" -> EmailPresenter()
            else -> throw IllegalArgumentException("Invalid find user method. actual=${findUserRequest.method}")
        }

        view.findViewById<AppCompatButton>(R.id.submitButton).setOnClickListener {
            submitFindUser()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mHandler = context as FindUserView
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_find_user_check, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clear disposes the pending request but leaves the container usable, so a recreated view
        // can add new subscriptions.
        disposables.clear()
    }

    /** 아이디/이름을 서버로 전송해서 본인 확인을 한다. */
    private fun submitFindUser() {
        // The failing validator has already written the error text and moved focus; the scroll
        // only brings the error label into sight.
        if (!validateInput()) {
            /*
             * 작성된 입력값이 유효하지 않은 경우
             * 에러 메시지가 있는 위치로 scroll
             */
            val scroll = view!!.findViewById<NestedScrollView>(R.id.contentScrollView)
            val errorLabel = view!!.findViewById<TextView>(R.id.errorTextView)
            scroll.smoothScrollTo(0, errorLabel.y.toInt())
            return
        }

        // Keeps type and method from the original request, replaces name with the trimmed field
        // text and sets methodNo from the active method presenter.
        val findUser = findUserRequest.copy(
            name = view!!.findViewById<EditText>(R.id.nameEditText).text.trim().toString(),
            methodNo = mMethodPresenter.getInput()
        )
        DebugLog.instance.debug(TAG, "Check find user. findUser=$findUser")
        // Clears any earlier error so a stale message is not shown while the new request runs.
        view!!.findViewById<TextView>(R.id.errorTextView).text = null
        // The dialog is dismissed in doFinally, so it closes on success, on error and on disposal
        // alike.
        val dialog = ProgressDialogHelper.showDialogFromId(requireContext(), R.string.check_in_progress)
        // Results are delivered on the main thread because both handlers update views.
        val disposable = mLoginViewModel.requestAuthNumber(findUser)
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally(dialog::dismiss)
            .subscribe(
                { checkedFindUser -> deliverResult(checkedFindUser) }
                , { error -> showCheckError(error) }
            )
        disposable.addTo(disposables)
    }

    /** 입력값이 유효한지 여부를 반환한다. */
    private fun validateInput(): Boolean {
        // The name is checked first and the check stops at the first failure, so only one error
        // message is shown at a time.
        if (!mNamePresenter.isValid()) {
            return false
        }
        if (!mMethodPresenter.isValid()) {
            return false
        }
        return true
    }

    /**
     * 본인확인에 실패한 경우 에러 메시지를 표시한다.
     * @param error 에러
     */
    private fun showCheckError(error: Throwable) {
        // Logs the error code extracted from the throwable before choosing the message.
        DebugLog.instance.errorWithThrowable(TAG, "Failed check find user. errorCode=${error.toErrorCode()}", error)

        // 에러 코드 200001 인 경우 찾기 방식에 따라 에러 메시지를 다르게 표시한다.
        when (error.toErrorCode()) {
            "200001" -> {
                // Only code 200001 depends on the method. If the method matches neither branch,
                // the error label stays cleared from submit.
                when (findUserRequest.method) {
                    "sms" -> view!!.findViewById<TextView>(R.id.errorTextView)
                        .setText(R.string.name_or_phone_number_error)

                    "email" -> view!!.findViewById<TextView>(R.id.errorTextView)
                        .setText(R.string.name_or_email_error)
                }
            }
            else -> {
                // Every other code shows the string resource that toErrorMsgId maps it to.
                view!!.findViewById<TextView>(R.id.errorTextView).setText(error.toErrorMsgId())
            }
        }
    }

    /** 본인확인에 성공한 경우 본인확인 정보와 함께 결과값을 전달한다. */
    private fun deliverResult(findUser: FindUser.Request) {
        DebugLog.instance.debug(TAG, " Checked find user. findUser=$findUser")
        // The host receives the request returned by the server, not the one that was sent.
        mHandler.authorizeUser(findUser)
    }

    /** 이름 또는 아이디 입력을 유효성 검증을 위한 인터페이스 */
    private interface InputValidator {
        fun isValid(): Boolean
    }

    /** 이름 입력 화면을 제어한다. */
    private inner class NamePresenter : InputValidator {
        /**
         * Relabels the shared field as a name and sets the keyboard for person names.
         */
        init {
            view!!.findViewById<TextView>(R.id.nameLabelTextView).setText(R.string.name)
            view!!.findViewById<EditText>(R.id.nameEditText).let {
                it.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PERSON_NAME
            }
        }

        override fun isValid(): Boolean {
            val value = view!!.findViewById<EditText>(R.id.nameEditText)
            // isBlank also treats whitespace-only input as empty.
            if (value.text.isBlank()) {
                value.requestFocus()
                view!!.findViewById<TextView>(R.id.errorTextView).text = getString(R.string.enter_name)
                return false
            }
            return true
        }
    }

    /** 아이디 입력 화면을 제어한다. */
    private inner class IdPresenter : InputValidator {
        /**
         * The same field is relabeled as an ID, with an email-address keyboard.
         */
        init {
            view!!.findViewById<TextView>(R.id.nameLabelTextView).setText(R.string.id)
            view!!.findViewById<EditText>(R.id.nameEditText).let {
                it.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            }
        }

        override fun isValid(): Boolean {
            val value = view!!.findViewById<EditText>(R.id.nameEditText)
            if (value.text.isBlank()) {
                value.requestFocus()
                view!!.findViewById<TextView>(R.id.errorTextView).text = getString(R.string.enter_id)
                return false
            }
            return true
        }
    }

    /** 찾기 방식 입력 화면을 위한 인터페이스 */
    private interface MethodPresenter {
        fun isValid(): Boolean

        /** 사용자가 입력한 값을 반환한다. */
        fun getInput(): String
    }

    /** 휴대폰 단말로 찾기 화면을 제어하는 프레젠터 */
    private inner class PhonePresenter : MethodPresenter {
        /**
         * Shows the phone layout, wires the prefix picker and auto-advance, then selects the first
         * prefix as the default.
         */
        init {
            view!!.findViewById<TextView>(R.id.descriptionTextView).setText(R.string.find_user_by_phone_desc)
            view!!.findViewById<TextView>(R.id.methodLabelTextView).setText(R.string.mobile_phone_no)
            view!!.findViewById<ConstraintLayout>(R.id.phoneNumberLayout).visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.phone1Spinner).setOnClickListener {
                showPrefixPicker()
            }
            // When the extension reports a count of 4, focus moves on to the last number field.
            view!!.findViewById<EditText>(R.id.phone2EditText).onTextChanged { _, count ->
                if (count == 4) {
                    view!!.findViewById<EditText>(R.id.phone3EditText).requestFocusFromTouch()
                }
            }
            // Index 0 throws if getPhonePrefixes returns an empty list.
            showPrefix(0)
        }

        private fun showPrefix(index: Int) {
            val btnPrefix = view!!.findViewById<TextView>(R.id.phone1Spinner)
            btnPrefix.text = mLoginViewModel.getPhonePrefixes()[index]
        }

        private fun showPrefixPicker() {
            // Each option's id equals its list index, so the index returned to the listener maps
            // straight back into getPhonePrefixes.
            val options = mLoginViewModel.getPhonePrefixes()
                .mapIndexed { index, label -> ChoiceBottomSheetDialogFragment.ChoiceOption(index, label) }
                .toTypedArray()
            // The tag and childFragmentManager tie the bottom sheet to this fragment.
            ChoiceBottomSheetDialogFragment.show(
                "mobile_phone_prefixes",
                childFragmentManager,
                options,
                object : ChoiceBottomSheetDialogFragment.ChoiceListener {
                    override fun onChoiceSelected(index: Int, id: Int) {
                        showPrefix(index)
                    }
                }
            )
        }

        /**
         * Checks prefix, middle and last parts in that order and focuses the first blank one; the
         * error text reuses the phone description string.
         */
        override fun isValid(): Boolean {
            val phonePrefixes = view!!.findViewById<TextView>(R.id.phone1Spinner)
            val phoneNumber1 = view!!.findViewById<EditText>(R.id.phone2EditText)
            val phoneNumber2 = view!!.findViewById<EditText>(R.id.phone3EditText)
            if (phonePrefixes.text.isBlank()) {
                phonePrefixes.requestFocus()
            } else if (phoneNumber1.text.isBlank()) {
                phoneNumber1.requestFocus()
            } else if (phoneNumber2.text.isBlank()) {
                phoneNumber2.requestFocus()
            } else {
                return true
            }
            view!!.findViewById<TextView>(R.id.errorTextView).text = getString(R.string.find_user_by_phone_desc)
            return false
        }

        /**
         * Joins the trimmed parts with no separator, so "010", "1234" and "5678" become
         * "01012345678".
         */
        override fun getInput(): String {
            return listOf(
                view!!.findViewById<TextView>(R.id.phone1Spinner).text.trim()
                , view!!.findViewById<EditText>(R.id.phone2EditText).text.trim()
                , view!!.findViewById<EditText>(R.id.phone3EditText).text.trim()
            )
                .joinToString("")
        }
    }

    /** 이메일 주소로 찾기 화면을 제어하는 프레젠터 */
    private inner class EmailPresenter : MethodPresenter {
        init {
            view!!.findViewById<TextView>(R.id.descriptionTextView).setText(R.string.find_user_by_email_desc)
            view!!.findViewById<TextView>(R.id.methodLabelTextView).setText(R.string.email)
            view!!.findViewById<EditText>(R.id.emailEditText).visibility = View.VISIBLE
        }

        override fun isValid(): Boolean {
            val value = view!!.findViewById<EditText>(R.id.emailEditText)
            // The trimmed text must fully match PatternsCompat.EMAIL_ADDRESS, so an empty field
            // fails too.
            if (!PatternsCompat.EMAIL_ADDRESS.matcher(value.text.trim()).matches()) {
                value.requestFocus()
                view!!.findViewById<TextView>(R.id.errorTextView).text = getString(R.string.find_user_by_email_desc)
                return false
            }
            return true
        }

        /**
         * Returns the trimmed address that was validated in isValid.
         */
        override fun getInput(): String {
            return view!!.findViewById<EditText>(R.id.emailEditText).text.trim().toString()
        }
    }
}
