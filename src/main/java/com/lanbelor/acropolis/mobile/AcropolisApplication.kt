/*
 * Serves as the process-wide application object: onCreate stores the instance in a companion
 * field, creates the default notification channel, initialises AppPreferences and registers itself
 * for activity lifecycle callbacks. Those callbacks log each transition and set a flag while a
 * MainActivity exists, which isMainActivityOpen exposes to other code. getInstance and
 * isMainActivityOpen only work after onCreate has run, because the backing field is lateinit.
 */
package com.lanbelor.acropolis.mobile

import android.annotation.TargetApi
import android.app.Activity
import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.os.Bundle

import com.lanbelor.acropolis.mobile.util.AppPreferences
import com.lanbelor.acropolis.mobile.util.DebugLog
import com.lanbelor.acropolis.mobile.util.VersionUtils
import com.lanbelor.acropolis.mobile.view.main.MainActivity

import io.reactivex.disposables.CompositeDisposable

class AcropolisApplication : androidx.multidex.MultiDexApplication(), Application.ActivityLifecycleCallbacks {
    companion object {
        private val TAG = AcropolisApplication::class.java.simpleName

        /**
         * Assigned at the start of onCreate; reading it before that throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var mApplicationContext: AcropolisApplication

        fun getInstance(): AcropolisApplication = mApplicationContext

        /**
         * Reads the flag on the stored instance, so it reports false until a MainActivity has been
         * created.
         */
        fun isMainActivityOpen(): Boolean = getInstance().mainActivityOpen
    }

    /**
     * A single Boolean, not a counter: if two MainActivity instances overlap, destroying either
     * one clears it.
     */
    private var mainActivityOpen = false
    private val disposables = CompositeDisposable()

    /**
     * Creates the default notification channel.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private fun createNotificationChannel() {
        // Channels exist only from API 26, so below that nothing is created; the channel id string
        // is the same one notifications use when they post to this channel.
        if (VersionUtils.isOreoOrAbove()) {
            (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).apply {
                createNotificationChannel(
                        NotificationChannel(
                                getString(R.string.default_notification_channel_id),
                                getString(R.string.notification),
                                NotificationManager.IMPORTANCE_DEFAULT
                        )
                )
            }
        }
    }

    /**
     * [android.app.Application.ActivityLifecycleCallbacks] implementation
     */
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        DebugLog.instance.debug(TAG, "onActivityCreated() called with: activity = [ $activity ], savedInstanceState = [ $savedInstanceState ]")

        if (activity is MainActivity) {
            mainActivityOpen = true
        }
    }

    override fun onActivityDestroyed(activity: Activity) {
        DebugLog.instance.debug(TAG, "onActivityDestroyed() called with: activity = [ $activity ]")

        if (activity is MainActivity) {
            mainActivityOpen = false
        }
    }

    override fun onActivityPaused(activity: Activity) { DebugLog.instance.debug(TAG, "onActivityPaused() called with: activity = [ $activity ]") }

    override fun onActivityResumed(activity: Activity) { DebugLog.instance.debug(TAG, "onActivityResumed() called with: activity = [ $activity ]") }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        DebugLog.instance.debug(TAG, "onActivitySaveInstanceState() called with: activity = [ $activity ], outState = [ $outState ]")
    }

    override fun onActivityStarted(activity: Activity) { DebugLog.instance.debug(TAG, "onActivityStarted() called with: activity = [ $activity ]") }

    override fun onActivityStopped(activity: Activity) { DebugLog.instance.debug(TAG, "onActivityStopped() called with: activity = [ $activity ]") }

    override fun onCreate() {
        // Set before super.onCreate so getInstance already works for anything that runs during the
        // rest of startup.
        mApplicationContext = this

        super.onCreate()

        DebugLog.instance.debug(TAG, "[onCreate]")

        createNotificationChannel()
        AppPreferences.init(this)
        // Registered last in onCreate, so only activities created after this call update
        // mainActivityOpen.
        registerActivityLifecycleCallbacks(this)
    }

    override fun onTerminate() {
        // Releases any subscriptions held in disposables before handing back to the framework.
        disposables.dispose()

        super.onTerminate()
    }
}
