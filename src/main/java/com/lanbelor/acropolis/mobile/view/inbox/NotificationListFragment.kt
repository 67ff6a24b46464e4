/*
 * Shows the member's notifications on the first inbox page, a page of rows at a time, with a
 * delete on each row and a delete-all behind a confirm dialog. The view model comes from the
 * activity, so it outlives this fragment's view. The page load is held in listLoad so that each
 * new load cancels the last one, while deletes go into a composite that the view's teardown
 * clears. A tap sends a notice to NoticeDetailActivity and any other content back to MainActivity,
 * with the content's ids as extras.
 */
package com.lanbelor.acropolis.mobile.view.inbox

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanbelor.acropolis.mobile.R
import com.lanbelor.acropolis.mobile.extensions.showToast
import com.lanbelor.acropolis.mobile.extensions.toErrorMsgId
import com.lanbelor.acropolis.mobile.model.data.AcroContent
import com.lanbelor.acropolis.mobile.model.data.Notification
import com.lanbelor.acropolis.mobile.util.DebugLog
import com.lanbelor.acropolis.mobile.view.common.ProgressView
import com.lanbelor.acropolis.mobile.view.main.MainActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo

/**
 * The inbox's notifications, paged: a tap opens the content it is about, a row can be deleted,
 * and so can all of them.
 */
class NotificationListFragment : Fragment(), InboxView {
    companion object {
        private const val TAG = "NotificationListFragment"
    }

    /**
     * Taken from the activity, so every inbox fragment that asks for InboxViewModel2 this way
     * shares one instance.
     */
    private val viewModel by lazy { ViewModelProviders.of(requireActivity()).get(InboxViewModel2::class.java) }
    /**
     * Holds the row and delete-all requests, which may run side by side, unlike the single page
     * load.
     */
    private val disposables = CompositeDisposable()
    private var listLoad: Disposable? = null
    private lateinit var adapter: NotificationAdapter

    private val progressView: ProgressView
        get() = requireView().findViewById(R.id.progressView)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_notification_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter = NotificationAdapter(this)
        view.findViewById<RecyclerView>(R.id.notificationRecyclerView).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@NotificationListFragment.adapter
            progressView.attachView(this)
        }
        view.findViewById<View>(R.id.deleteAllButton).setOnClickListener { confirmDeleteAll() }
        load(1)
    }

    override fun onDestroyView() {
        listLoad?.dispose()
        // clear is used, not dispose, so the same composite still accepts subscriptions when the
        // view is created again.
        disposables.clear()
        super.onDestroyView()
    }

    override fun onLoadMore(nextPage: Int) = load(nextPage)

    /** Page 1 replaces the list, later pages are appended; a failed first page offers a retry. */
    private fun load(page: Int) {
        // Cancels any page still loading, so an older page cannot append rows after a newer page 1
        // has replaced the list.
        listLoad?.dispose()
        if (page == 1) {
            progressView.setProgressMode(false)
        }
        listLoad = viewModel.loadNotifications(page)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                if (page == 1) adapter.setResult(result) else adapter.appendResult(result)
                showContentOrEmpty()
            }, { error ->
                DebugLog.errorWithThrowable(TAG, "Failed fetch notification list. pageNo=$page", error)
                if (page == 1) {
                    progressView.setErrorMode(error.toErrorMsgId(), true).setActionBlock(false) { load(1) }
                } else {
                    // Keeps the rows already shown and lets the list ask for that page again; only
                    // page 1 switches to the error state.
                    adapter.loadMoreWithDelay()
                    showToast(error.toErrorMsgId())
                }
            })
    }

    private fun showContentOrEmpty() {
        // Used after loads and deletes alike, so removing the last row switches to the empty
        // state.
        if (adapter.itemCount == 0) progressView.setEmptyMode(false) else progressView.showContent()
    }

    /**
     * Opens what the notification is about: a notice here in the inbox, any other content through
     * the main screen, which opens pushed contents (MainActivity.launchPushTarget).
     */
    override fun onItemClick(item: Notification) {
        // A notification without a class type has no screen to open, so the tap does nothing.
        val classType = item.classType ?: return
        if (classType == AcroContent.ClassType.Notice) {
            startActivity(NoticeDetailActivity.createIntent(requireContext(), item.contentId))
            return
        }
        // CLEAR_TOP with SINGLE_TOP brings back a MainActivity already in the stack and closes the
        // screens above it. That activity gets the extras in onNewIntent, where checkPushIntent
        // reads classType and contentId. Without SINGLE_TOP it would be finished and recreated
        // instead.
        startActivity(Intent(requireContext(), MainActivity::class.java)
            .putExtra("classType", classType.getName())
            .putExtra("contentId", item.contentId)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP))
    }

    override fun onItemDelete(item: Notification) {
        viewModel.deleteNotification(item.notificationId.orEmpty())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // The row leaves the list only after the server call succeeds; on failure it stays
                // and a toast is shown.
                adapter.removeItem(item)
                showContentOrEmpty()
            }, { error ->
                DebugLog.errorWithThrowable(TAG, "Failed delete notification.", error)
                showToast(R.string.delete_failed)
            })
            .addTo(disposables)
    }

    private fun confirmDeleteAll() {
        AlertDialog.Builder(requireContext())
            .setMessage(R.string.notification_alert_delete_all)
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.ok) { _, _ -> deleteAll() }
            .show()
    }

    private fun deleteAll() {
        viewModel.deleteAllNotifications()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Clears the rows locally instead of reloading page 1, then shows the empty state.
                adapter.clear()
                showContentOrEmpty()
            }, { error ->
                DebugLog.errorWithThrowable(TAG, "Failed delete all notifications.", error)
                showToast(R.string.delete_failed)
            })
            .addTo(disposables)
    }
}
