package com.lanbelor.acropolis.mobile.extensions;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class FragmentUtilsKt {

    /**
     * [Fragment]의 Fragment를 추가할 fragment managing utility,
     * 이때 android:id를 가진 컨테이너 뷰가 존재해야 함
     *
     * @param fragment 추가될 [Fragment]
     * @param frameId 추가될 곳
     */
    public static final void addFragmentToFragment(final Fragment $this$addFragmentToFragment, final Fragment fragment, final int frameId) {
        Intrinsics.checkNotNullParameter($this$addFragmentToFragment, "$this$addFragmentToFragment");
        Intrinsics.checkNotNullParameter(fragment, "fragment");
        final FragmentManager childFragmentManager = $this$addFragmentToFragment.getChildFragmentManager();
        Intrinsics.checkNotNullExpressionValue(childFragmentManager, "childFragmentManager");
        final FragmentTransaction fragmentTransaction = childFragmentManager.j();
        fragmentTransaction.b(frameId, fragment);
        fragmentTransaction.j();
    }

    /**
     * Login을 필요로 하는 action을 수행하는 utility 함수,
     * [UserRepository]에 logined된 userId가 없을 경우 login dialog를 보임
     */
    public static final Unit checkLogin(final Fragment $this$checkLogin, final Function0<Unit> successAction) {
        Intrinsics.checkNotNullParameter($this$checkLogin, "$this$checkLogin");
        Intrinsics.checkNotNullParameter(successAction, "successAction");
        final FragmentActivity activity = $this$checkLogin.d1();
        if (activity != null) {
            ActivityUtilsKt.runIfLoggedIn(activity, successAction);
            return Unit.INSTANCE;
        }
        return null;
    }

    /**
     * [Fragment]의 [Activity]를 닫는 utility,
     * activity가 없는 경우 null을 반환
     */
    public static final Unit finishActivity(final Fragment $this$finish) {
        Intrinsics.checkNotNullParameter($this$finish, "$this$finish");
        final Activity activity = $this$finish.d1();
        if (activity != null) {
            activity.finish();
            return Unit.INSTANCE;
        }
        return null;
    }

    /**
     * Returns null and shows nothing when k1() gives no context.
     */
    public static final Unit showToast(final Fragment $this$toast, final int string, final int duration) {
        Intrinsics.checkNotNullParameter($this$toast, "$this$toast");
        final Context context = $this$toast.k1();
        if (context != null) {
            ContextUtilsKt.showToast(context, string, duration);
            return Unit.INSTANCE;
        }
        return null;
    }

    public static final Unit showToast(final Fragment $this$toast, final CharSequence text, final int duration) {
        Intrinsics.checkNotNullParameter($this$toast, "$this$toast");
        Intrinsics.checkNotNullParameter(text, "text");
        final Context context = $this$toast.k1();
        if (context == null) {
            return null;
        }
        ContextUtilsKt.showToast(context, text, duration);
        final Unit a = Unit.INSTANCE;
        return a;
    }

    public static Unit showToast$default(final Fragment fragment, final int string, final int duration, final int mask, final Object handler) {
        // Bit 2 set means the duration was omitted, so it becomes 0, the short toast length.
        return showToast(fragment, string, (mask & 2) != 0 ? 0 : duration);
    }

    public static Unit showToast$default(final Fragment fragment, final CharSequence text, final int duration, final int mask, final Object handler) {
        return showToast(fragment, text, (mask & 2) != 0 ? 0 : duration);
    }
}
