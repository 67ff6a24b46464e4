package com.lanbelor.acropolis.mobile.extensions;

import android.app.Activity;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lanbelor.acropolis.mobile.repository.UserRepository;
import com.lanbelor.acropolis.mobile.view.common.dialog.LoginRequiredDialog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class ActivityUtilsKt {

    /**
     * [AppCompatActivity]의 Fragment를 추가할 fragment managing utility,
     *
     * @param fragment 추가될 [Fragment]
     * @param frameId 추가될 곳
     * @param addToBackStack [Fragment]추가가 완료 되면 BackStack에 추가할지 체크
     */
    public static final void addFragmentToActivity(final AppCompatActivity $this$addFragmentToActivity, Fragment fragment, final int frameId, final boolean addToBackStack) {
        // Adds the fragment into the container with id frameId, which must already exist in this
        // activity's layout.
        Intrinsics.checkNotNullParameter($this$addFragmentToActivity, "$this$addFragmentToActivity");
        Intrinsics.checkNotNullParameter(fragment, "fragment");
        FragmentManager fragmentManager = $this$addFragmentToActivity.getSupportFragmentManager();
        Intrinsics.checkNotNullExpressionValue(fragmentManager, "supportFragmentManager");
        final FragmentTransaction fragmentTransaction = fragmentManager.j();
        fragmentTransaction.b(frameId, fragment);
        // Only this flag decides the extra step below; it runs before the final call on the
        // transaction.
        if (addToBackStack) {
            fragmentTransaction.g(null);
        }
        fragmentTransaction.j();
    }

    public static void addFragmentToActivity$default(final AppCompatActivity activity, final Fragment fragment, final int frameId, final boolean addToBackStack, final int mask, final Object handler) {
        // Kotlin default-argument bridge: bit 4 set means the caller left addToBackStack out, so
        // it becomes false.
        addFragmentToActivity(activity, fragment, frameId, (mask & 4) != 0 ? false : addToBackStack);
    }

    /**
     * [AppCompatActivity]의 fragment를 교체할 fragment managing utility,
     * 이때 android:id를 가진 컨테이너 뷰가 존재해야 함
     *
     * @param fragment 추가될 [Fragment]
     * @param frameId 추가될 곳
     */
    public static final void replaceFragmentInActivity(final AppCompatActivity $this$replaceFragmentInActivity, final Fragment fragment, final int frameId) {
        Intrinsics.checkNotNullParameter($this$replaceFragmentInActivity, "$this$replaceFragmentInActivity");
        Intrinsics.checkNotNullParameter(fragment, "fragment");
        final FragmentManager fragmentManager = $this$replaceFragmentInActivity.getSupportFragmentManager();
        Intrinsics.checkNotNullExpressionValue(fragmentManager, "supportFragmentManager");
        final FragmentTransaction fragmentTransaction = fragmentManager.j();
        fragmentTransaction.r(frameId, fragment);
        fragmentTransaction.j();
    }

    /**
     * [AppCompatActivity]의 fragment를 교체할 fragment managing utility,
     * 이때 android:id를 가진 컨테이너 뷰가 존재해야 함
     *
     * @param fragment 추가될 [Fragment]
     * @param frameId 추가될 곳
     * @param tag [Fragment]의 태그
     */
    public static final void replaceFragmentInActivity(final AppCompatActivity $this$replaceFragmentInActivity, final Fragment fragment, final int frameId, final String tag) {
        // Unlike fragment, tag is not null-checked here, so a null tag reaches the transaction as
        // is.
        Intrinsics.checkNotNullParameter($this$replaceFragmentInActivity, "$this$replaceFragmentInActivity");
        Intrinsics.checkNotNullParameter(fragment, "fragment");
        final FragmentManager fragmentManager = $this$replaceFragmentInActivity.getSupportFragmentManager();
        Intrinsics.checkNotNullExpressionValue(fragmentManager, "supportFragmentManager");
        final FragmentTransaction fragmentTransaction = fragmentManager.j();
        fragmentTransaction.s(frameId, fragment, tag);
        fragmentTransaction.j();
    }

    /**
     * Sets toolbar as the support action bar, then lets action configure it. Nothing else runs if
     * no action bar results.
     */
    public static final void setupActionBar(final AppCompatActivity $this$setupActionBar, final Toolbar toolbar, final boolean centered, final Function1<? super ActionBar, Unit> action) {
        Intrinsics.checkNotNullParameter($this$setupActionBar, "$this$setupActionBar");
        Intrinsics.checkNotNullParameter(toolbar, "toolbar");
        Intrinsics.checkNotNullParameter(action, "action");
        $this$setupActionBar.setSupportActionBar(toolbar);
        final ActionBar actionBar = $this$setupActionBar.getSupportActionBar();
        if (actionBar == null) {
            return;
        }
        // action runs before the centered step so that whatever it sets on the action bar is
        // already there when that step reads from it.
        action.invoke(actionBar);
        if (centered) {
            ToolbarKt.setCenterTitle(toolbar, actionBar.l());
            actionBar.A((CharSequence) null);
        }
    }

    public static void setupActionBar$default(final AppCompatActivity activity, final Toolbar toolbar, final boolean centered, final Function1 action, final int mask, final Object handler) {
        // Bit 2 set makes centered default to true; bit 4 set replaces action with a no-op.
        setupActionBar(activity, toolbar, (mask & 2) != 0 ? true : centered, (mask & 4) != 0 ? NoOpActivityAction.INSTANCE : action);
    }

    /**
     * Login을 필요로 하는 action을 수행하는 utility 함수,
     * [UserRepository]에 logined된 userId가 없을 경우 login dialog를 보임
     */
    public static final void runIfLoggedIn(final FragmentActivity $this$runIfLoggedIn, final Function0<Unit> successAction) {
        Intrinsics.checkNotNullParameter(successAction, "successAction");
        // A null activity runs nothing and shows no dialog.
        if ($this$runIfLoggedIn == null) {
            return;
        }
        // An empty login user id counts as logged out: the dialog is shown and successAction is
        // skipped.
        if (UserRepository.INSTANCE.getLoginUserId().length() == 0) {
            final LoginRequiredDialog.Companion companion = LoginRequiredDialog.Companion;
            final FragmentManager fragmentManager = $this$runIfLoggedIn.getSupportFragmentManager();
            Intrinsics.checkNotNullExpressionValue(fragmentManager, "supportFragmentManager");
            companion.show(fragmentManager);
            return;
        }
        successAction.invoke();
    }

    /**
     * Same check as runIfLoggedIn, but the logged-out path also runs onLoginRequested, after the
     * dialog has been asked to show.
     */
    public static final void runIfLoggedInElse(final FragmentActivity $this$runIfLoggedInElse, final Function0<Unit> onLogined, final Function0<Unit> onLoginRequested) {
        Intrinsics.checkNotNullParameter(onLogined, "onLogined");
        Intrinsics.checkNotNullParameter(onLoginRequested, "onLoginRequested");
        if ($this$runIfLoggedInElse == null) {
            return;
        }
        if (UserRepository.INSTANCE.getLoginUserId().length() == 0) {
            final LoginRequiredDialog.Companion companion = LoginRequiredDialog.Companion;
            final FragmentManager fragmentManager = $this$runIfLoggedInElse.getSupportFragmentManager();
            Intrinsics.checkNotNullExpressionValue(fragmentManager, "supportFragmentManager");
            companion.show(fragmentManager);
            onLoginRequested.invoke();
            return;
        }
        onLogined.invoke();
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must be called on a thread that
     * has one, normally the main thread. The activity stays referenced until the delay ends.
     */
    public static final void finishDelayed(final AppCompatActivity $this$finishDelayed, final long delayedTime) {
        Intrinsics.checkNotNullParameter($this$finishDelayed, "$this$finishDelayed");
        new Handler().postDelayed(new Runnable() {
            @Override
            public final void run() {
                $this$finishDelayed.finish();
            }
        }, delayedTime);
    }

    public static void finishDelayed$default(final AppCompatActivity activity, final long delayedTime, final int mask, final Object handler) {
        // The default delay is 500 ms.
        finishDelayed(activity, (mask & 1) != 0 ? 500L : delayedTime);
    }

    /**
     * Each subscription registers its own layout listener on the content root, and cancelling
     * removes it. Nothing is emitted until the first layout pass.
     */
    public static final Observable<KeyboardStatus> observeKeyboardStatus(final Activity $this$getKeyboardStatus) {
        Intrinsics.checkNotNullParameter($this$getKeyboardStatus, "$this$getKeyboardStatus");
        final Observable<KeyboardStatus> distinctUntilChanged = Observable.create(new ObservableOnSubscribe<KeyboardStatus>() {
            @Override
            public final void subscribe(final ObservableEmitter<KeyboardStatus> emitter) {
                Intrinsics.checkNotNullParameter(emitter, "emitter");
                final View rootView = $this$getKeyboardStatus.findViewById(16908290);
                final DisplayMetrics metrics = new DisplayMetrics();
                final WindowManager windowManager = $this$getKeyboardStatus.getWindowManager();
                Intrinsics.checkNotNullExpressionValue(windowManager, "windowManager");
                windowManager.getDefaultDisplay().getMetrics(metrics);
                // The full display height is read once per subscription and is not updated if the
                // display changes while subscribed.
                final int height = metrics.heightPixels;
                final KeyboardLayoutListener listener = new KeyboardLayoutListener(rootView, height, emitter);
                Intrinsics.checkNotNullExpressionValue(rootView, "rootView");
                rootView.getViewTreeObserver().addOnGlobalLayoutListener(listener);
                emitter.setCancellable(new KeyboardObserverDisposable(rootView, listener));
            }
        }).distinctUntilChanged();
        Intrinsics.checkNotNullExpressionValue(distinctUntilChanged, "Observable.create<Keyboa\u2026 }.distinctUntilChanged()");
        return distinctUntilChanged;
    }
}
