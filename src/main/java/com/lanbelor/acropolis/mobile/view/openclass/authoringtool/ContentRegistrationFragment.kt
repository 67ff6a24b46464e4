package com.lanbelor.acropolis.mobile.view.openclass.authoringtool

import android.app.Activity
import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.RadioGroup
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanbelor.acropolis.mobile.R
import com.lanbelor.acropolis.mobile.extensions.addGridMiddleDivider
import com.lanbelor.acropolis.mobile.extensions.finishActivity
import com.lanbelor.acropolis.mobile.extensions.hideKeyboard
import com.lanbelor.acropolis.mobile.model.data.Member
import com.lanbelor.acropolis.mobile.model.data.OpenClass.OpenTarget
import com.lanbelor.acropolis.mobile.view.common.ProgressDialogHelper
import com.lanbelor.acropolis.mobile.view.common.hashtag.HashTagLayout
import com.lanbelor.acropolis.mobile.view.openclass.authoringtool.AuthoringToolFragment.OnChangeFragmentListener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

class ContentRegistrationFragment : Fragment(), MemberListAdapter.MemberSelectListener {

    private lateinit var mViewModel: OpenClassAuthoringViewModel
    /**
     * Read once from the modify_mode argument in onCreate. True sends submission to
     * modifyOpenClass, hides the notification group and leaves the add-user button without a click
     * handler.
     */
    private var modifyMode = false
    /**
     * Set in onViewCreated when the RecyclerView adapter is built; onRemoveMember,
     * addNotificationUser and submitOpenClass all assume it already exists.
     */
    private lateinit var mAdapter: MemberListAdapter

    /**
     * Collects the notification-user subscription and every submit request so that onDestroy can
     * cancel them together.
     */
    private val disposables = CompositeDisposable()

    override fun onRemoveMember(item: Member) {
        mAdapter.removeMember(item)
    }

    private fun addNotificationUser(member: Member) {
        mAdapter.addMember(member)
    }

    /**
     * Maps the checked radio id back to a target; any other id, including -1 when nothing is
     * checked, falls through to Private.
     */
    private fun toOpenTarget(checkedId: Int): OpenTarget {
        return when (checkedId) {
            R.id.openCompanyRadioButton -> OpenTarget.MyCompany
            R.id.openPublicRadioButton -> OpenTarget.All
            else -> OpenTarget.Private
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        modifyMode = arguments?.getBoolean("modify_mode") ?: false
        setHasOptionsMenu(true)
        // Scoped to the activity, so the instance outlives this fragment and is the same one any
        // other fragment of that activity gets.
        mViewModel = ViewModelProviders.of(requireActivity()).get(OpenClassAuthoringViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_content_registration, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<RadioGroup>(R.id.openSettingRadioGroup).run {
            // The listener is attached before check() below, so the initial selection already sets
            // the group's visibility. For example, a Public class in create mode shows the
            // notification group, while a Private class or any class in modify mode hides it.
            setOnCheckedChangeListener { _, checkedId -> view.findViewById<Group>(R.id.addNotificationGroup).visibility = if (modifyMode || checkedId == R.id.openPrivateRadioButton) View.GONE else View.VISIBLE }
            // openClassDetail must be filled before this view is created, or the !! throws.
            val openClass = mViewModel.openClassDetail!!
            val openTarget = openClass.openClass.openTarget
            // RadioGroup.check selects the button that matches the stored target; any unlisted
            // target selects the private button.
            check(when (openTarget) {
                OpenTarget.Private -> R.id.openPrivateRadioButton
                OpenTarget.All -> R.id.openPublicRadioButton
                OpenTarget.MyCompany -> R.id.openCompanyRadioButton
                else -> R.id.openPrivateRadioButton
            })
        }
        val openClass = mViewModel.openClassDetail!!
        val hashTags = openClass.openClass.hashTags
        view.findViewById<HashTagLayout>(R.id.hashTagLayout).apply {
            // An empty tag list leaves the layout as inflated.
            if (hashTags.isNotEmpty()) {
                setHashTags(hashTags)
            }
        }
        view.findViewById<RecyclerView>(R.id.memberListView).run {
            layoutManager = LinearLayoutManager(context)
            // The fragment is the adapter's MemberSelectListener, so removals come back through
            // onRemoveMember.
            adapter = MemberListAdapter(this@ContentRegistrationFragment).also {
                this@ContentRegistrationFragment.mAdapter = it
            }
            addGridMiddleDivider(R.dimen.member_grid_margin, 1)
        }
        // In modify mode no click handler is set, so tapping the button does nothing.
        if (!modifyMode) {
            view.findViewById<ImageButton>(R.id.addUserButton).setOnClickListener {
                (activity as OnChangeFragmentListener).switchFragment(UserSearchFragment.factory.create())
            }
        }
        view.findViewById<Button>(R.id.copyrightButton).apply {
            setOnClickListener {
                CopyrightDialogFragment.Companion.show(childFragmentManager)
            }
            // OR-ing in the underline flag keeps the button's existing paint flags.
            paintFlags = this.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        }
        // Each emitted Member is added to the list on the main thread, because the adapter updates
        // views.
        val disposable = mViewModel.notificationUserSubject
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(::addNotificationUser)
        disposable.addTo(disposables)
    }

    private fun hasHashTags(): Boolean {
        // Reads the live count from the layout rather than the view model, so tags the user has
        // just added or removed are counted.
        return requireView().findViewById<HashTagLayout>(R.id.hashTagLayout).hashTagCount > 0
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clearing first removes items that are already in the menu, so only this screen's items
        // appear.
        menu.clear()
        inflater.inflate(R.menu.menu_content_registration, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_register) {
            AlertDialog.Builder(requireContext()).apply {
                if (!hasHashTags()) {
                    setMessage(R.string.required_least_one_tag)
                    setPositiveButton(R.string.ok, null)
                } else if (requireView().findViewById<CheckBox>(R.id.contentCopyrightCheckBox).isChecked) {
                    setMessage(R.string.register_content)
                    setPositiveButton(R.string.ok) { _, _ -> submitOpenClass() }
                    setNegativeButton(R.string.cancel, null)
                } else {
                    setMessage(R.string.agree_content_copyright)
                    setPositiveButton(R.string.ok, null)
                }
            }.show()
        }
        // The event is not marked as consumed here; the superclass result is returned for every
        // item.
        return super.onOptionsItemSelected(item)
    }

    private fun submitOpenClass() {
        // doOnTerminate below dismisses this dialog on both success and error.
        val dialog = ProgressDialogHelper.showDialogFromId(requireContext(), R.string.registering)
        val openClassDetail = mViewModel.openClassDetail!!
        val openClass = openClassDetail.openClass
        openClass.openTarget = toOpenTarget(requireView().findViewById<RadioGroup>(R.id.openSettingRadioGroup).checkedRadioButtonId)
        // Notification recipients are written only for non-private targets; for Private, any ids
        // already on openClass stay unchanged.
        if (openClassDetail.openClass.openTarget != OpenTarget.Private) {
            openClassDetail.openClass.notificationUserIds = mAdapter.members.map {
                it.userId
            }
        }
        openClassDetail.openClass.needDeleteFileIds = mViewModel.items
        // Tags are read from the layout at submit time and overwrite the ones loaded in
        // onViewCreated.
        openClassDetail.openClass.hashTags = requireView().findViewById<HashTagLayout>(R.id.hashTagLayout).getHashTags()
        val disposable = if (modifyMode) {
            mViewModel.modifyOpenClass(openClassDetail)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnTerminate { dialog.dismiss() }
                    .subscribe({
                        // Modify mode reports RESULT_OK to the calling activity before finishing,
                        // while create mode finishes without setting a result.
                        requireActivity().setResult(Activity.RESULT_OK)
                        finishActivity()
                    }) {
                        // After a failure the progress dialog is already gone, so the user can
                        // retry from the register menu.
                        AlertDialog.Builder(requireContext())
                                .setMessage(R.string.register_fail_try_again)
                                .setPositiveButton(R.string.ok, null)
                                .show()
                    }
        } else {
            mViewModel.registerOpenClass(openClassDetail)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnTerminate { dialog.dismiss() }
                    .subscribe({ finishActivity() }) {
                        AlertDialog.Builder(requireContext())
                                .setMessage(R.string.register_fail_try_again)
                                .setPositiveButton(R.string.ok, null)
                                .show()
                    }
        }
        disposable.addTo(disposables)
    }

    override fun onResume() {
        super.onResume()
        // Published again on every resume, so the shared title is restored when the user returns
        // from another fragment.
        mViewModel.publishTitle(getString(R.string.registration_setting))
        view?.hideKeyboard()
    }

    override fun onStop() {
        super.onStop()
        // Uses the focused child, which holds the keyboard, whereas onResume uses the root view.
        view?.findFocus()?.hideKeyboard()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels any register or modify call still in progress, so its callbacks no longer run.
        disposables.dispose()
    }

    companion object {

        /**
         * Stores the mode in the arguments so it survives fragment recreation and is read back in
         * onCreate.
         */
        fun newInstance(modify: Boolean): ContentRegistrationFragment {
            val fragment = ContentRegistrationFragment()

            val args = Bundle()
            args.putBoolean("modify_mode", modify)
            fragment.arguments = args

            return fragment
        }
    }
}
