/*
 * Shows and edits the user's notification preferences: it loads a NotificationSetting through the
 * activity-scoped InboxViewModel2, shows its four flags as checkable rows, and on Save sends an
 * edited copy back, then finishes the activity. The loaded object in `setting` is the baseline.
 * The Save item is enabled only when system notifications and the default channel are both on and
 * the rows differ from that baseline. The system state is read again in onActivityCreated and
 * onResume, because the switch sends the user to the system settings screen. Rx subscriptions go
 * into `disposables`, which is cleared with the view.
 */
package com.lanbelor.acropolis.mobile.view.setting

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.CheckedTextView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.lanbelor.acropolis.mobile.R
import com.lanbelor.acropolis.mobile.ViewIds
import com.lanbelor.acropolis.mobile.extensions.finishActivity
import com.lanbelor.acropolis.mobile.extensions.showToast
import com.lanbelor.acropolis.mobile.extensions.toErrorMsgId
import com.lanbelor.acropolis.mobile.model.data.NotificationSetting
import com.lanbelor.acropolis.mobile.model.data.NotificationSystemSetting
import com.lanbelor.acropolis.mobile.util.DebugLog
import com.lanbelor.acropolis.mobile.util.NotificationChannelHelper
import com.lanbelor.acropolis.mobile.view.common.ProgressDialogHelper
import com.lanbelor.acropolis.mobile.view.common.ProgressView
import com.lanbelor.acropolis.mobile.view.inbox.InboxViewModel2
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

class NotificationSettingFragment : Fragment() {

    companion object {
        private const val TAG = "NotificationSettingFragment"
    }

    /**
     * Baseline from the last successful fetch; it stays null until then, and saveSetting does
     * nothing while it is null.
     */
    private var setting: NotificationSetting? = null
    /**
     * Rebuilt on every updateEnableStatus call, so it reflects the system state at the last
     * resume.
     */
    private var systemSetting: NotificationSystemSetting? = null

    /**
     * Scoped to the activity, so other fragments of the same activity get the same instance; lazy
     * because requireActivity only works once attached.
     */
    private val viewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(InboxViewModel2::class.java)
    }

    private val disposables = CompositeDisposable()
    /**
     * Lazy because requireContext throws before the fragment is attached.
     */
    private val notificationManager by lazy { NotificationManagerCompat.from(requireContext()) }

    /**
     * Shared by the four preference rows: it flips the row's check, then invalidates the menu so
     * onPrepareOptionsMenu works out again whether Save is enabled.
     */
    private val toggleClickListener = View.OnClickListener { view ->
        val checkable = view as Checkable
        checkable.toggle()
        refreshOptionsMenu()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_notification_setting, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The four content views are registered with the ProgressView, which fetchSetting,
        // showFetchError and showSetting switch between empty, error and content modes.
        val progressView = view.findViewById<ProgressView>(ViewIds.progressView)
        progressView.attachView(view.findViewById<TextView>(ViewIds.enableLabelTextView))
        progressView.attachView(view.findViewById<SwitchCompat>(ViewIds.enableStatusSwitch))
        progressView.attachView(view.findViewById<TextView>(ViewIds.enableDescTextView))
        progressView.attachView(view.findViewById<LinearLayout>(ViewIds.settingItemsLayout))

        // The switch is never stored in the setting; its click opens the system screen, and
        // onResume rewrites its checked state from the system when the user comes back.
        view.findViewById<SwitchCompat>(ViewIds.enableStatusSwitch).setOnClickListener {
            openNotificationSettings()
        }
        view.findViewById<CheckedTextView>(ViewIds.acroPushTextView).setOnClickListener(toggleClickListener)
        view.findViewById<CheckedTextView>(ViewIds.openClassContentTextView).setOnClickListener(toggleClickListener)
        view.findViewById<CheckedTextView>(ViewIds.commentTextView).setOnClickListener(toggleClickListener)
        view.findViewById<CheckedTextView>(ViewIds.qnaAnswerTextView).setOnClickListener(toggleClickListener)
    }

    /**
     * Runs after onViewCreated, so the requireView calls in updateEnableStatus and fetchSetting
     * find the inflated views.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        updateEnableStatus()
        fetchSetting()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Without this, onCreateOptionsMenu and onPrepareOptionsMenu are never called for this
        // fragment.
        setHasOptionsMenu(true)

    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_notification_setting, menu)
    }

    /**
     * Example: with notifications and the default channel on and acroPushYn loaded as true,
     * unchecking that row makes isUnchanged false, so Save is enabled; checking it again makes the
     * copy equal the baseline and disables Save.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        menu.findItem(R.id.action_save)?.let {
            it.isEnabled = isEnabled(systemSetting) && !isUnchanged(setting)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_save -> {
                saveSetting()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onResume() {
        super.onResume()
        updateEnableStatus()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing cancels a pending fetch or save, so their callbacks do not call requireView
        // after the view is gone; clear, unlike dispose, leaves the composite usable if the view
        // is created again.
        disposables.clear()
    }

    private fun fetchSetting() {
        DebugLog.instance.info(TAG, "Fetch notification setting.")

        // Puts the progress view in empty mode while the request is in flight.
        requireView().findViewById<ProgressView>(ViewIds.progressView).setEmptyMode()

        // Results are switched to the main thread because both callbacks touch views.
        viewModel.getNotificationSetting()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { showSetting(it) },
                        { showFetchError(it) },
                )
                .addTo(disposables)
    }

    private fun refreshOptionsMenu() {
        // Does nothing when the fragment is not attached to an activity.
        activity?.invalidateOptionsMenu()
    }

    private fun updateEnableStatus() {
        systemSetting = createSystemSetting()
        val enabled = isEnabled(systemSetting)

        requireView().findViewById<SwitchCompat>(ViewIds.enableStatusSwitch).isChecked = enabled
        requireView().findViewById<TextView>(ViewIds.enableDescTextView).setText(
                if (enabled) R.string.notification_setting_enabled_desc
                else R.string.notification_setting_disabled_desc)

        requireView().findViewById<LinearLayout>(ViewIds.settingItemsLayout).children.forEach {
            it.isEnabled = enabled
        }

        refreshOptionsMenu()
    }

    /**
     * A null baseline counts as changed, so before the fetch finishes Save depends only on the
     * system state.
     */
    private fun isUnchanged(setting: NotificationSetting?): Boolean {
        if (setting == null) return false

        // Apply the current check states to a copy and compare it with the loaded setting.
        val clone = setting.copy()
        applyViewState(clone)

        return setting == clone
    }

    /**
     * A null setting counts as disabled; otherwise both the app-wide switch and the default
     * channel must be on.
     */
    private fun isEnabled(setting: NotificationSystemSetting?): Boolean {
        return setting?.run { notificationEnabled && defaultChannelEnabled } ?: false
    }

    /**
     * Before API 26 there are no channels, so defaultChannelEnabled keeps whatever value
     * NotificationSystemSetting gives it by default.
     */
    private fun createSystemSetting(): NotificationSystemSetting {
        return NotificationSystemSetting(
                notificationEnabled = notificationManager.areNotificationsEnabled(),
                defaultChannelId = getString(R.string.default_notification_channel_id)
        ).also { setting ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                setting.defaultChannelEnabled = NotificationChannelHelper.INSTANCE
                        .isChannelEnabled(requireContext(), setting.defaultChannelId)
            }
        }
    }

    /**
     * Above N_MR1 (API 26 and up) it uses the public app notification screen, adding a channel id
     * when one is passed. From API 21 to 25 it uses the same action as a string literal, because
     * the constant only exists from API 26, with package and uid extras. Below 21 it opens the app
     * details screen through a package: URI.
     */
    private fun openNotificationSettings(channelId: String? = null) {
        val intent = Intent()

        when {
            Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1 -> {
                intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, requireContext().packageName)
                channelId?.run { intent.putExtra(Settings.EXTRA_CHANNEL_ID, this) }
            }

            Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP -> {
                intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                intent.putExtra("app_package", requireContext().packageName)
                intent.putExtra("app_uid", requireContext().applicationInfo.uid)
            }

            else -> {
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                intent.addCategory(Intent.CATEGORY_DEFAULT)
                intent.data = Uri.parse("package:" + requireContext().packageName)
            }
        }
        startActivity(intent)
    }

    /**
     * The message shown comes from toErrorMsgId on the throwable.
     */
    private fun showFetchError(e: Throwable) {
        DebugLog.instance.errorWithThrowable(TAG, "Failed fetch notification setting.", e)

        requireView().findViewById<ProgressView>(ViewIds.progressView).setErrorMode(e.toErrorMsgId())
    }

    /**
     * The setting is stored before binding, so after bindSetting the rows equal the baseline and
     * the menu refresh turns Save off.
     */
    private fun showSetting(setting: NotificationSetting) {
        DebugLog.instance.info(TAG, "Fetched notification setting. $setting")
        requireView().findViewById<ProgressView>(ViewIds.progressView).showContent()

        this.setting = setting
        bindSetting(setting)
        refreshOptionsMenu()
    }

    private fun showSaveError(e: Throwable) {
        DebugLog.instance.errorWithThrowable(TAG, "Failed save notification setting", e)

        showToast(R.string.failed_to_save)
    }

    /**
     * The activity is closed only after a successful save; on failure showSaveError leaves the
     * screen open with the user's edits.
     */
    private fun showSaveSuccess() {
        DebugLog.instance.debug(TAG, "Saved notification setting.")

        showToast(R.string.completed_to_save)
        finishActivity()
    }

    private fun saveSetting() {
        setting?.copy()?.run {
            // The view state is written into a copy, so the loaded object stays the baseline. If
            // the save fails, isUnchanged still reports the change and save stays enabled.
            applyViewState(this)

            DebugLog.instance.debug(TAG, "Save notification setting. $setting")

            // doFinally dismisses the dialog on success, on error and when the subscription is
            // disposed.
            val dialog = ProgressDialogHelper.showDialogFromId(requireContext(), R.string.save_in_progress)
            viewModel.updateNotificationSetting(this)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally(dialog::dismiss)
                    .subscribe(
                            { showSaveSuccess() },
                            { showSaveError(it) },
                    )
                    .addTo(disposables)
        }
    }

    /**
     * Copies the four row states into the given object; bindSetting is its reverse, so both must
     * cover the same rows and fields, or a row's edits would never reach the saved copy or the
     * comparison in isUnchanged.
     */
    private fun applyViewState(setting: NotificationSetting) {
        requireView().findViewById<CheckedTextView>(ViewIds.acroPushTextView).let {
            setting.acroPushYn = it.isChecked
        }
        requireView().findViewById<CheckedTextView>(ViewIds.openClassContentTextView).let {
            setting.contentsPushYn = it.isChecked
        }
        requireView().findViewById<CheckedTextView>(ViewIds.commentTextView).let {
            setting.commentPushYn = it.isChecked
        }
        requireView().findViewById<CheckedTextView>(ViewIds.qnaAnswerTextView).let {
            setting.qnaPushYn = it.isChecked
        }
    }

    /**
     * Called only from showSetting, so the rows show the fetched values until the user toggles
     * them.
     */
    private fun bindSetting(setting: NotificationSetting) {
        requireView().findViewById<CheckedTextView>(ViewIds.acroPushTextView).isChecked = setting.acroPushYn
        requireView().findViewById<CheckedTextView>(ViewIds.openClassContentTextView).isChecked = setting.contentsPushYn
        requireView().findViewById<CheckedTextView>(ViewIds.commentTextView).isChecked = setting.commentPushYn
        requireView().findViewById<CheckedTextView>(ViewIds.qnaAnswerTextView).isChecked = setting.qnaPushYn
    }

}
