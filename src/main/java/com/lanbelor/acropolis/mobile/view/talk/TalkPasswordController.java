/*
 * Gates entry into a talk that may be password-locked. checkPasswordSaved asks the view model
 * whether a password is saved, then enters, opens a password dialog or shows a message.
 * confirmPassword verifies a password typed into that dialog. Both calls bracket their request
 * with the listener's start and stop processing callbacks, deliver results on the Android main
 * thread, and keep their subscriptions in one CompositeDisposable that dispose cancels. The dialog
 * reference set by checkPasswordSaved is what confirmPassword uses to show or hide the error.
 */
package com.lanbelor.acropolis.mobile.view.talk;

import android.app.Dialog;

import androidx.fragment.app.FragmentManager;

import com.lanbelor.acropolis.mobile.R;
import com.lanbelor.acropolis.mobile.query.SplunkParams;
import com.lanbelor.acropolis.mobile.extensions.ErrorMapperKt;
import com.lanbelor.acropolis.mobile.view.talk.dialog.PasswordConfirmDialogFragment;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class TalkPasswordController{

    private final TalkViewModel talkViewModel;
    private final FragmentManager fragmentManager;
    private final String contentId;
    private final EnterListener enterListener;
    private final SplunkParams splunkParam;
    private final boolean autoJoin;
    /**
     * Set when checkPasswordSaved opens the dialog and null otherwise, in which case
     * confirmPassword skips the error display.
     */
    private PasswordConfirmDialogFragment talkView;
    /**
     * After dispose, CompositeDisposable disposes anything added to it right away, so the
     * controller cannot be reused.
     */
    private final CompositeDisposable disposables;


    public final void checkPasswordSaved() {
        final EnterListener listener = this.enterListener;
        // onStartProcessing runs at subscription time, before the request is made.
        Single<Boolean> request = this.talkViewModel.observeTalkLocked(this.contentId).doOnSubscribe( (Consumer)(new Consumer<Disposable>() {

            @Override
            public final void accept( Disposable t) {
                listener.onStartProcessing();
            }
        }));

        StopProcessingSaveCallback stopCallback = new StopProcessingSaveCallback(this.enterListener);

        // doFinally calls onStopProcessing after success, error or disposal. It sits before
        // observeOn, so it may run on the thread that delivered the result rather than the main
        // thread.
        Disposable disposable = request.doFinally( new InvokeAction((Function0)stopCallback)).observeOn(AndroidSchedulers.mainThread()).subscribe( (Consumer)(new Consumer<Boolean>(){

            @Override
            public final void accept(Boolean isPasswordSaved) {
                Intrinsics.checkNotNullExpressionValue(isPasswordSaved, "isPasswordSaved");
                // true enters directly. false opens the password dialog when autoJoin is set and
                // otherwise shows the talk_leaved_status message.
                if( isPasswordSaved) {
                    enterListener.onEnter( contentId,  splunkParam);
                } else if(autoJoin) {
                    // mask 2: the dialog's second argument takes its default value
                    talkView = PasswordConfirmDialogFragment.Companion.newInstance(fragmentManager, true);
                } else {
                    enterListener.showMessage(R.string.talk_leaved_status);
                }

            }
        }), (Consumer)(new Consumer<Throwable>() {

            @Override
            public final void accept( Throwable t) {
                // Any failure of the check gets the same retry message, and no dialog is opened.
                enterListener.showMessage(R.string.network_fail_try_again);
            }
        }));
        this.disposables.add(disposable);
    }

    public final void confirmPassword( String password,  Dialog dialog) {
        Intrinsics.checkNotNullParameter(password, "password");
        Intrinsics.checkNotNullParameter(dialog, "dialog");

        // Also clears any earlier password error on the dialog as the new check starts.
        final Single<Boolean> verify = this.talkViewModel.verifyTalkLock(contentId, password).doOnSubscribe( (Consumer)(new Consumer<Disposable>() {

            @Override
            public final void accept( Disposable t) {
                enterListener.onStartProcessing();
                PasswordConfirmDialogFragment dialogFragment = talkView;
                if( dialogFragment != null) {
                    dialogFragment.hidePasswordError();
                }

            }
        }));

        StopProcessingCallback stopCallback = new StopProcessingCallback(this.enterListener);
         Disposable disposable = verify.doFinally( new InvokeAction((Function0)stopCallback)).observeOn(AndroidSchedulers.mainThread()).subscribe((Consumer)(new Consumer<Boolean>() {

            @Override
            public final void accept( Boolean isPasswordConfirmed) {

                    Intrinsics.checkNotNullExpressionValue(isPasswordConfirmed, "isPasswordConfirmed");
                    // Only a confirmed password dismisses the dialog, and a wrong one keeps it
                    // open with the error shown.
                    if(isPasswordConfirmed) {
                        dialog.dismiss();
                        enterListener.onEnter( contentId,  splunkParam);
                    } else {
                        PasswordConfirmDialogFragment dialogFragment = talkView;
                        if( dialogFragment != null) {
                            dialogFragment.showPasswordError();
                        }
                    }
                }

        }), (Consumer)(new Consumer<Throwable>() {

            @Override
            public final void accept(Throwable it) {
                    // Errors close the dialog and map the throwable to a message id through
                    // toErrorMsgId.
                    dialog.dismiss();
                    EnterListener listener = enterListener;
                    Intrinsics.checkNotNullExpressionValue(it, "error");
                    listener.showMessage(ErrorMapperKt.toErrorMsgId(it));
                }
        }));
        this.disposables.add(disposable);
    }

    public final void dispose() {
        // Cancels pending checks. Their doFinally still calls onStopProcessing, but no result or
        // error callback runs.
        this.disposables.dispose();
    }

    /**
     * Receives the controller's progress, entry and message events. onEnter and showMessage are
     * called on the main thread, while the processing callbacks run where subscription or
     * completion happens.
     */
    public interface EnterListener {
        void onStartProcessing();

        void onStopProcessing();

        void onEnter( final String contentId,  SplunkParams splunkParams);

        void showMessage(int messageId);
    }

    /**
     * splunkParam may be null and is passed to onEnter unchanged, while the other references are
     * required.
     */
    public TalkPasswordController(TalkViewModel talkViewModel, FragmentManager fragmentManager, String contentId, EnterListener enterListener, SplunkParams splunkParam, boolean autoJoin) {
        super();
        Intrinsics.checkNotNullParameter(talkViewModel, "talkViewModel");
        Intrinsics.checkNotNullParameter(fragmentManager, "fragmentManager");
        Intrinsics.checkNotNullParameter(contentId, "contentId");
        Intrinsics.checkNotNullParameter(enterListener, "enterListener");
        this.talkViewModel = talkViewModel;
        this.fragmentManager = fragmentManager;
        this.contentId = contentId;
        this.enterListener = enterListener;
        this.splunkParam = splunkParam;
        this.autoJoin = autoJoin;
        this.disposables = new CompositeDisposable();
    }

    // Default-argument constructor: bit 0x20 of mask means autoJoin falls back to false.
    public TalkPasswordController( TalkViewModel talkViewModel,  FragmentManager fragmentManager,  String contentId,  EnterListener enterListener,  SplunkParams param, boolean password, int mask, DefaultConstructorMarker $constructor_marker) {
        // For example, mask 32 with password true still yields autoJoin false, and mask 0 keeps
        // the given value.
        this(talkViewModel, fragmentManager, contentId, enterListener, param, (mask & 32) != 0 ? false : password);
    }
}
