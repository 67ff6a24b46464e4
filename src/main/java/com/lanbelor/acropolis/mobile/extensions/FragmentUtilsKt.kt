@file:JvmName("FragmentUtilsKt")

package com.lanbelor.acropolis.mobile.extensions

import android.app.Activity

import androidx.fragment.app.Fragment

/**
 * [Fragment]의 Fragment를 추가할 fragment managing utility,
 * 이때 android:id를 가진 컨테이너 뷰가 존재해야 함
 *
 * @param fragment 추가될 [Fragment]
 * @param frameId 추가될 곳
 */
fun Fragment.addFragmentToFragment(fragment: Fragment, frameId: Int) {
    val fragmentTransaction = childFragmentManager.beginTransaction()
    fragmentTransaction.add(frameId, fragment)
    fragmentTransaction.commit()
}

/**
 * Login을 필요로 하는 action을 수행하는 utility 함수,
 * [UserRepository]에 logined된 userId가 없을 경우 login dialog를 보임
 */
fun Fragment.checkLogin(successAction: () -> Unit): Unit? {
    val activity = activity ?: return null
    activity.runIfLoggedIn(successAction)
    return Unit
}

/**
 * [Fragment]의 [Activity]를 닫는 utility,
 * activity가 없는 경우 null을 반환
 */
fun Fragment.finishActivity(): Unit? {
    val activity: Activity = activity ?: return null
    activity.finish()
    return Unit
}

/**
 * Returns null and shows nothing when there is no context. A duration of 0 is the short toast
 * length.
 */
@JvmOverloads
fun Fragment.showToast(string: Int, duration: Int = 0): Unit? {
    val context = context ?: return null
    context.showToast(string, duration)
    return Unit
}

@JvmOverloads
fun Fragment.showToast(text: CharSequence, duration: Int = 0): Unit? {
    val context = context ?: return null
    context.showToast(text, duration)
    return Unit
}
