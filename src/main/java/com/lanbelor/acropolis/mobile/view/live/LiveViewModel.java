package com.lanbelor.acropolis.mobile.view.live;

import android.app.Application;

import com.lanbelor.acropolis.mobile.repository.LiveRepository;

import d.a.j_2;

import g.t;
import g.z.d.k_2;

public final class LiveViewModel extends androidx.lifecycle.a_2 {

	/**
	 * Emits one item per notifyClick call. It is created once in the constructor and returned by
	 * getClicks.
	 */
	private final d.a.c0.b_2<t> clickSubject;

	public final j_2<t> getClicks() {
		return clickSubject;
	}

	public final d.a.b_2 setLiveContent(String contentId) {
		// contentId must not be null.
		k_2.e(contentId, "contentId");
		d.a.b_2 ignoreElements = LiveRepository.INSTANCE.markContent(contentId)
				.S();
		k_2.d(ignoreElements, "LiveRepository.setLiveMe\u2026ntentId).ignoreElements()");
		return ignoreElements;
	}

	public final void notifyClick() {
		clickSubject.c(t.a);
	}

	public LiveViewModel(Application application) {
		super(application);
		k_2.e(application, "application");
		d.a.c0.b_2<t> subject = d.a.c0.b_2.H0();
		k_2.d(subject, "PublishSubject.create<Unit>()");
		this.clickSubject = subject;
	}
}
