/*
 * Hosts the login screen and finishes it once a login succeeds. In onCreate it subscribes on the
 * main thread to LoginViewModel.observeRefresh. LoginFragment uses the same activity-scoped view
 * model and calls triggerRefresh after a successful login, which lands in onLoginCompleted. The
 * subscription is kept in disposables and disposed in onDestroy.
 */
package com.lanbelor.acropolis.mobile.view.login;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;

import com.lanbelor.acropolis.mobile.R;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class LoginActivity extends AppCompatActivity {

	public static final Companion companion = new Companion(null);

	private final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		ViewModel viewModel = ViewModelProviders.of(this).get(LoginViewModel.class);
		Intrinsics.checkNotNullExpressionValue(viewModel, "ViewModelProviders.of(th\u2026ginViewModel::class.java)");
		LoginViewModel loginViewModel = (LoginViewModel) viewModel;
		io.reactivex.disposables.Disposable disposable = loginViewModel.observeRefresh()
				.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
				.subscribe(e -> LoginActivity.this.onLoginCompleted());
		Intrinsics.checkNotNullExpressionValue(disposable, "loginViewModel.getLoginC\u2026be { onLoginCompleted() }");
		io.reactivex.rxkotlin.DisposableKt.addTo(disposable, disposables);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		disposables.dispose();
	}

	/**
	 * Always sets RESULT_OK and finishes. Before that, it starts the intent from extra.NEXT_INTENT
	 * only if the intent is present and resolves to an activity of this package. For example, a
	 * next intent resolving to another app's activity, or to no activity at all, is not started,
	 * yet the caller still gets RESULT_OK.
	 */
	private final void onLoginCompleted() {
		setResult(Activity.RESULT_OK);
		Intent parcelableExtra = (Intent) getIntent()
				.getParcelableExtra("extra.NEXT_INTENT");
		if (parcelableExtra != null && isOwnActivity(parcelableExtra)) {
			// Clearing these flags keeps the forwarded intent from granting URI read, write,
			// persistable or prefix permissions to the started activity.
			parcelableExtra.removeFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
					| Intent.FLAG_GRANT_WRITE_URI_PERMISSION
					| Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
					| Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
			parcelableExtra.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(parcelableExtra);
		}
		finish();
	}

	private boolean isOwnActivity(Intent intent) {
		ComponentName component = intent.resolveActivity(getPackageManager());
		return component != null && getPackageName().equals(component.getPackageName());
	}
  public static final class Companion {

    private Companion() {
    }

    public Companion(DefaultConstructorMarker marker) {
      this();
    }

	}

}
