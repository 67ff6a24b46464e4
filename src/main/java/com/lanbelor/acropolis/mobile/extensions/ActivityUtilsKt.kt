@file:JvmName("ActivityUtilsKt")

package com.lanbelor.acropolis.mobile.extensions

import android.app.Activity
import android.os.Handler
import android.util.DisplayMetrics
import android.view.View

import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import com.lanbelor.acropolis.mobile.repository.UserRepository
import com.lanbelor.acropolis.mobile.view.common.dialog.LoginRequiredDialog

import io.reactivex.Observable

/**
 * [AppCompatActivity]의 Fragment를 추가할 fragment managing utility,
 *
 * @param fragment 추가될 [Fragment]
 * @param frameId 추가될 곳
 * @param addToBackStack [Fragment]추가가 완료 되면 BackStack에 추가할지 체크
 */
@JvmOverloads
fun AppCompatActivity.addFragmentToActivity(fragment: Fragment, frameId: Int, addToBackStack: Boolean = false) {
    // Adds the fragment into the container with id frameId, which must already exist in this
    // activity's layout.
    val fragmentTransaction = supportFragmentManager.beginTransaction()
    fragmentTransaction.add(frameId, fragment)
    // Only this flag decides the extra step below; it runs before the final call on the
    // transaction.
    if (addToBackStack) {
        fragmentTransaction.addToBackStack(null)
    }
    fragmentTransaction.commit()
}

/**
 * [AppCompatActivity]의 fragment를 교체할 fragment managing utility,
 * 이때 android:id를 가진 컨테이너 뷰가 존재해야 함
 *
 * @param fragment 추가될 [Fragment]
 * @param frameId 추가될 곳
 */
fun AppCompatActivity.replaceFragmentInActivity(fragment: Fragment, frameId: Int) {
    val fragmentTransaction = supportFragmentManager.beginTransaction()
    fragmentTransaction.replace(frameId, fragment)
    fragmentTransaction.commit()
}

/**
 * [AppCompatActivity]의 fragment를 교체할 fragment managing utility,
 * 이때 android:id를 가진 컨테이너 뷰가 존재해야 함
 *
 * @param fragment 추가될 [Fragment]
 * @param frameId 추가될 곳
 * @param tag [Fragment]의 태그
 */
fun AppCompatActivity.replaceFragmentInActivity(fragment: Fragment, frameId: Int, tag: String?) {
    val fragmentTransaction = supportFragmentManager.beginTransaction()
    fragmentTransaction.replace(frameId, fragment, tag)
    fragmentTransaction.commit()
}

/**
 * Sets toolbar as the support action bar, then lets action configure it. Nothing else runs if
 * no action bar results. By default the title is centered and the action does nothing.
 */
@JvmOverloads
fun AppCompatActivity.setupActionBar(toolbar: Toolbar, centered: Boolean = true, action: ActionBar.() -> Unit = NoOpActivityAction.INSTANCE) {
    setSupportActionBar(toolbar)
    val actionBar = supportActionBar ?: return
    // action runs before the centered step so that whatever it sets on the action bar is
    // already there when that step reads from it.
    action.invoke(actionBar)
    if (centered) {
        ToolbarKt.setCenterTitle(toolbar, actionBar.title)
        actionBar.title = null
    }
}

/**
 * Login을 필요로 하는 action을 수행하는 utility 함수,
 * [UserRepository]에 logined된 userId가 없을 경우 login dialog를 보임
 */
fun FragmentActivity?.runIfLoggedIn(successAction: () -> Unit) {
    // A null activity runs nothing and shows no dialog.
    if (this == null) {
        return
    }
    // An empty login user id counts as logged out: the dialog is shown and successAction is
    // skipped.
    if (UserRepository.getLoginUserId().isEmpty()) {
        LoginRequiredDialog.Companion.show(supportFragmentManager)
        return
    }
    successAction.invoke()
}

/**
 * Same check as runIfLoggedIn, but the logged-out path also runs onLoginRequested, after the
 * dialog has been asked to show.
 */
fun FragmentActivity?.runIfLoggedInElse(onLogined: () -> Unit, onLoginRequested: () -> Unit) {
    if (this == null) {
        return
    }
    if (UserRepository.getLoginUserId().isEmpty()) {
        LoginRequiredDialog.Companion.show(supportFragmentManager)
        onLoginRequested.invoke()
        return
    }
    onLogined.invoke()
}

/**
 * new Handler() binds to the calling thread's Looper, so this must be called on a thread that
 * has one, normally the main thread. The activity stays referenced until the delay ends. The
 * default delay is 500 ms.
 */
@JvmOverloads
fun AppCompatActivity.finishDelayed(delayedTime: Long = 500L) {
    Handler().postDelayed({ finish() }, delayedTime)
}

/**
 * Each subscription registers its own layout listener on the content root, and cancelling
 * removes it. Nothing is emitted until the first layout pass.
 */
fun Activity.observeKeyboardStatus(): Observable<KeyboardStatus> {
    return Observable.create<KeyboardStatus> { emitter ->
        val rootView = findViewById<View>(16908290)
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)
        // The full display height is read once per subscription and is not updated if the
        // display changes while subscribed.
        val height = metrics.heightPixels
        val listener = KeyboardLayoutListener(rootView, height, emitter)
        rootView.viewTreeObserver.addOnGlobalLayoutListener(listener)
        emitter.setCancellable(KeyboardObserverDisposable(rootView, listener))
    }.distinctUntilChanged()
}
