/*
 * Holds the live screen's click stream and the call that marks live content. notifyClick pushes
 * Unit into a PublishSubject that getClicks exposes. Only subscribers present at that moment
 * receive the click, and nothing is replayed to later subscribers.
 */
package com.lanbelor.acropolis.mobile.view.live;

import android.app.Application;

import com.lanbelor.acropolis.mobile.repository.ContentMarkRepository;

import io.reactivex.Observable;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

public final class LiveViewModel extends androidx.lifecycle.AndroidViewModel {

	private final io.reactivex.subjects.PublishSubject<Unit> clickSubject;

	public final Observable<Unit> getClicks() {
		return clickSubject;
	}

	/**
	 * Items emitted by ContentMarkRepository.markContent are dropped, so the caller sees only its
	 * completion or error.
	 */
	public final io.reactivex.Completable setLiveContent(String contentId) {
		Intrinsics.checkNotNullParameter(contentId, "contentId");
		io.reactivex.Completable ignoreElements = ContentMarkRepository.INSTANCE.markContent(contentId)
				.ignoreElements();
		Intrinsics.checkNotNullExpressionValue(ignoreElements, "LiveRepository.setLiveMe\u2026ntentId).ignoreElements()");
		return ignoreElements;
	}

	public final void notifyClick() {
		clickSubject.onNext(Unit.INSTANCE);
	}

	public LiveViewModel(Application application) {
		super(application);
		Intrinsics.checkNotNullParameter(application, "application");
		io.reactivex.subjects.PublishSubject<Unit> subject = io.reactivex.subjects.PublishSubject.create();
		Intrinsics.checkNotNullExpressionValue(subject, "PublishSubject.create<Unit>()");
		this.clickSubject = subject;
	}
}
