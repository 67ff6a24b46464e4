/*
 * Shows two choices, SMS and email, for a user lookup request and sends the request to the host
 * with the chosen method. newInstance stores the request in the arguments and it is read lazily on
 * first click. onAttach must run first: it casts the host context to FindUserView, and each click
 * listener calls checkUser on it.
 */
package com.lanbelor.acropolis.mobile.view.finduser

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.lanbelor.acropolis.mobile.R
import com.lanbelor.acropolis.mobile.ViewIds
import com.lanbelor.acropolis.mobile.model.data.FindUser

class FindUserChooseFragment : Fragment() {
    /**
     * This is read on the first click, not at creation. requireArguments throws if the fragment
     * was made without arguments, and the !! throws if the request key is absent, so the fragment
     * must be built through newInstance.
     */
    private val request by lazy { requireArguments().getParcelable<FindUser.Request>(ARG_FIND_USER_REQUEST)!! }

    private lateinit var mHandler: FindUserView

    companion object {
        private const val ARG_FIND_USER_REQUEST = "arg.FIND_USER_REQUEST"

        fun newInstance(request: FindUser.Request): FindUserChooseFragment {
            return FindUserChooseFragment().apply {
                this.arguments = Bundle().apply {
                    putParcelable(ARG_FIND_USER_REQUEST, request)
                }
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The hosting context must implement FindUserView, or this cast throws ClassCastException
        // at attach time. Because onAttach runs before the view exists, the handler is always set
        // before any click listener can fire.
        mHandler = context as FindUserView
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.fragment_find_user_choose, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The !! fails fast if the inflated layout has no view with this id.
        view.findViewById<ConstraintLayout>(ViewIds.smsLayout)!!.setOnClickListener {
            // copy keeps every other request field and only sets method, so both choices send the
            // same user data.
            mHandler.checkUser(request.copy(method = "sms"))
        }

        view.findViewById<ConstraintLayout>(ViewIds.emailLayout)!!.setOnClickListener {
            mHandler.checkUser(request.copy(method = "email"))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
