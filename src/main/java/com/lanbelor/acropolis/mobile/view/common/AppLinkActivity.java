/*
 * Receives a link URI and closes itself at once; if the URI matches the detail pattern, it
 * forwards each query parameter as a string extra to the main screen when the application reports
 * it open, or to the intro screen otherwise.
 */
package com.lanbelor.acropolis.mobile.view.common;

import android.content.Intent;
import android.content.UriMatcher;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.lanbelor.acropolis.mobile.AcropolisApplication;
import com.lanbelor.acropolis.mobile.util.DebugLog;
import com.lanbelor.acropolis.mobile.view.intro.IntroActivity;
import com.lanbelor.acropolis.mobile.view.main.MainActivity;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * 앱 링크 URI 의 쿼리 파라미터를 메인 또는 인트로 화면으로 넘긴다.
 */
public final class AppLinkActivity extends AppCompatActivity {
	public static final Companion Companion = new Companion(null);
	private static final UriMatcher uriMatcher;

	static {
		UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
		matcher.addURI("content", "detail", 1);
		uriMatcher = matcher;
	}

	public static final class Companion {
		private Companion() {
		}

		public Companion(DefaultConstructorMarker marker) {
			this();
		}
	}

	private final void handleDeepLink(Uri data) {
		//Intent 실행
		Intent intent = null;
		if (AcropolisApplication.Companion.isMainActivityOpen()) {
			intent = new Intent(this, MainActivity.class);
		} else {
			intent = new Intent(this, IntroActivity.class);
		}

		// Each distinct name is added once with its first value: a=1&a=2 gives a=1.
		for (String name : data.getQueryParameterNames()) {
			intent.putExtra(name, data.getQueryParameter(name));
		}
		// Set after the loop, so it replaces a query parameter with the same name.
		intent.putExtra("extra.REFERRER", "ref.APP_LINK");

		startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		DebugLog.INSTANCE.debug(getClass().getSimpleName(), "onHandleIntent: data=" + getIntent().getData());

		//일단 종료시킨다.
		finish();

		Uri data = getIntent().getData();
		if (data != null && uriMatcher.match(data) == 1) {
			handleDeepLink(data);
		}
	}
}
