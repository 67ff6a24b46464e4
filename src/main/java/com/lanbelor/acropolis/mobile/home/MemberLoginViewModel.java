/*
 * Tracks the signed-in member from the user repository's stream and turns each change into
 * login-state events for the UI. It also passes live broadcast data through from the live
 * repository. The constructor subscribes on the main thread and keeps the last seen member in
 * currentMember, so each event is judged against the previous one. The subscription lasts until
 * onCleared. Observers of getLoginStateObservable get false whenever either the old or the new
 * member is missing or the user id changes, and true only when the same member's level rises.
 */
package com.lanbelor.acropolis.mobile.home;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import com.lanbelor.acropolis.mobile.model.data.Live;
import com.lanbelor.acropolis.mobile.model.data.Member;
import com.lanbelor.acropolis.mobile.model.data.MemberInfo;
import com.lanbelor.acropolis.mobile.repository.LiveRepository;
import com.lanbelor.acropolis.mobile.repository.UserRepository;
import com.lanbelor.acropolis.mobile.util.Optional;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.rxkotlin.DisposableKt;
import io.reactivex.subjects.BehaviorSubject;

import java.util.Objects;

public final class MemberLoginViewModel extends AndroidViewModel {
    /**
     * Member from the previous stream event; it is null before the first event, so the first event
     * always yields false.
     */
    private Member currentMember;
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * A BehaviorSubject, so a new subscriber at once receives the most recent login state, if one
     * was emitted.
     */
    private BehaviorSubject<Boolean> loginState;

    public MemberLoginViewModel(Application application) {
        super(application);
        loginState = BehaviorSubject.create();
        Disposable disposable = UserRepository.INSTANCE.getMemberInfoStream()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Optional<MemberInfo>>() {
                    @Override
                    public void accept(Optional<MemberInfo> optMemberInfo) {
                        Member currMember = currentMember;
                        MemberInfo info = optMemberInfo.getValue();
                        Member newMember = info != null ? info.getMember() : null;
                        if (currMember == null || newMember == null) {
                            loginState.onNext(false);
                        } else if (Objects.equals(currMember.getUserId(), newMember.getUserId())) {
                            // same member: emit only when the level went up
                            Integer currLevel = currMember.getUserLevel();
                            Integer newLevel = newMember.getUserLevel();
                            // A missing level counts as 1. With current 2 and new null, the test
                            // is 2 < 1, so nothing is emitted; with current null and new 3, it is
                            // 1 < 3, so true is emitted. An equal or lower level emits nothing at
                            // all.
                            if ((currLevel != null ? currLevel : 1) < (newLevel != null ? newLevel : 1)) {
                                loginState.onNext(true);
                            }
                        } else {
                            loginState.onNext(false);
                        }

                        // Updated after the comparison whichever branch ran, so the next event is
                        // compared against this member, including a null one.
                        currentMember = newMember;
                    }
                });
        // Added to disposables so that onCleared stops the stream subscription together with the
        // ViewModel.
        DisposableKt.addTo(disposable, disposables);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        disposables.dispose();
    }

    public final Observable<Live> getLive() {
        return LiveRepository.INSTANCE.getLiveInfo();
    }

    /**
     * Reads the repository's current live snapshot rather than the stream; returns null when no
     * live is held.
     */
    public final Live.QuizInfo getQuizInfo() {
        Live live = LiveRepository.INSTANCE.getLive();
        return live != null ? live.getQuizInfo() : null;
    }

    /**
     * Same snapshot read as getQuizInfo; returns null when no live is held.
     */
    public final Live.TvInfo getTvInfo() {
        Live live = LiveRepository.INSTANCE.getLive();
        return live != null ? live.getTvInfo() : null;
    }

    public final Observable<Boolean> getLoginStateObservable() {
        return loginState;
    }
}
