/*
 * Holds one on-screen visibility flag, starting as true, in a BehaviorSubject so each new
 * subscriber gets the current value at once. toggleVisibility flips it and emits the new value.
 * The PDF viewer calls it on every tap.
 */
package com.lanbelor.acropolis.mobile.view.viewer;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

import kotlin.jvm.internal.Intrinsics;

public final class PdfVisibilityViewModel extends AndroidViewModel {
    private final BehaviorSubject<Boolean> visibilitySubject;

    public PdfVisibilityViewModel(Application application) {
        super(application);
        this.visibilitySubject = BehaviorSubject.createDefault(Boolean.TRUE);
    }

    public final Observable<Boolean> getVisibility() {
        return this.visibilitySubject;
    }

    public final void toggleVisibility() {
        BehaviorSubject<Boolean> subject = this.visibilitySubject;
        Boolean current = subject.getValue();
        // The subject starts with a default and only ever receives non-null booleans, so this
        // check passes.
        Intrinsics.checkNotNull(current);
        subject.onNext(Boolean.valueOf(true ^ current.booleanValue()));
    }
}
