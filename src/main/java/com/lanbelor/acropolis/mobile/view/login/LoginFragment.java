/*
 * Runs the login form. submitLogin validates and trims the id and password, shows a progress
 * dialog and calls LoginViewModel.loginWithId, with results delivered on the main thread. Success
 * calls triggerRefresh on the view model shared with the host activity. An error whose code maps
 * to "200010" goes to showTermsDisagreeDialog, and any other error goes to showLoginError. The
 * find-id and find-password links open FindUserActivity with request code 1, and its result fills
 * in the id. All view lookups go through findCachedView, whose cache is cleared in onDestroyView.
 */
package com.lanbelor.acropolis.mobile.view.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;

import com.lanbelor.acropolis.mobile.R;
import com.lanbelor.acropolis.mobile.ViewIds;
import com.lanbelor.acropolis.mobile.model.data.FindUser;
import com.lanbelor.acropolis.mobile.model.data.Member;
import com.lanbelor.acropolis.mobile.util.DebugLog;
import com.lanbelor.acropolis.mobile.extensions.ErrorMapperKt;
import com.lanbelor.acropolis.mobile.extensions.FragmentUtilsKt;
import com.lanbelor.acropolis.mobile.extensions.ViewExtensionsKt;
import com.lanbelor.acropolis.mobile.view.common.ProgressDialogHelper;
import com.lanbelor.acropolis.mobile.view.finduser.FindUserActivity;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.HashMap;

public final class LoginFragment extends Fragment {

  private final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

  /**
   * Set in onAttach. Every read checks it for null and throws an uninitialized-property exception,
   * so it must not be used before the fragment is attached.
   */
  private LoginViewModel mViewModel;

  /**
   * Resolved by getProgressDialog. The first call builds the dialog with requireContext, so it
   * needs an attached fragment.
   */
  private final kotlin.Lazy progressDialog$delegate = kotlin.LazyKt.lazy(new ProgressDialogProvider());
  /**
   * Maps boxed Integer view ids to views. It is created on first use in findCachedView and emptied
   * in clearViewCache.
   */
  private HashMap viewCache;

  /**
   * Forwards to submitLogin and is called from the Done key handler and the login button.
   */
  public static final void onLoginSubmit(LoginFragment loginFragment) {
    loginFragment.submitLogin();
  }

  /**
   * Performs the same null check as the inline reads of mViewModel and is used by the remember
   * checkbox listener.
   */
  public static final LoginViewModel getViewModel(LoginFragment loginFragment) {
    LoginViewModel viewModel = loginFragment.mViewModel;
    if (viewModel == null) {
      Intrinsics.throwUninitializedPropertyAccessException("mViewModel");
    }
    return viewModel;
  }

  public static final void onLoginFailed(LoginFragment loginFragment, Throwable th) {
    loginFragment.showLoginError(th);}

  public static final void onLoginSuccess(LoginFragment loginFragment, Member member) {
    loginFragment.handleLoginSuccess(member);
  }

  public static final void onTermsDisagreeError(LoginFragment loginFragment, Throwable th) {
    loginFragment.showTermsDisagreeDialog(th);
  }

  /**
   * Returns early on a blank field, since validateInputs has already shown its toast. Otherwise it
   * reads both fields, hides the keyboard, turns on the progress dialog and subscribes. Each of
   * the three result handlers turns the progress dialog off again.
   */
  private final void submitLogin() {
    if (!validateInputs()) {
      return;
    }
    EditText idEditText = (EditText) findCachedView(ViewIds.idEditText);
    Intrinsics.checkNotNullExpressionValue(idEditText, "idEditText");
    Editable idText = idEditText.getText();
    Intrinsics.checkNotNullExpressionValue(idText, "idEditText.text");
    // Both values are trimmed, so leading and trailing spaces are dropped from the password too;
    // for example, "  user1 " becomes "user1".
    String loginId = kotlin.text.StringsKt.trim(idText).toString();
    EditText passwordEditText = (EditText) findCachedView(ViewIds.passwordEditText);
    Intrinsics.checkNotNullExpressionValue(passwordEditText, "passwordEditText");
    Editable passwordText = passwordEditText.getText();
    Intrinsics.checkNotNullExpressionValue(passwordText, "passwordEditText.text");
    String password = kotlin.text.StringsKt.trim(passwordText).toString();
    View rootView = getView();
    // With no root view the keyboard stays up, but the login still runs.
    if (rootView != null) {
      ViewExtensionsKt.hideKeyboard(rootView);
    }
    showProgress(true);
    LoginViewModel viewModel = mViewModel;
    if (viewModel == null) {
      Intrinsics.throwUninitializedPropertyAccessException("mViewModel");
    }
    // Results are observed on the main thread because the handlers update views and show dialogs.
    io.reactivex.disposables.Disposable disposable = viewModel.loginWithId(loginId, password)
        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe(member -> onLoginSuccess(LoginFragment.this, member), e -> {
          Intrinsics.checkNotNullExpressionValue(e, "it");
          // Only an error whose code maps to "200010" takes the terms dialog path. Every other
          // code, including an unrecognized one, goes to showLoginError.
          if (Intrinsics.areEqual(ErrorMapperKt.toErrorCode(e), "200010")) {
            onTermsDisagreeError(LoginFragment.this, e);
          } else {
            onLoginFailed(LoginFragment.this, e);
          }
        });
    // The subscription is held in disposables, which are disposed in onDestroy.
    disposables.add(disposable);
  }

  /**
   * Checks the id first and checks the password only when the id is not blank. Blank means empty
   * or whitespace only.
   */
  private final boolean validateInputs() {
    EditText editText = (EditText) findCachedView(ViewIds.idEditText);
    EditText idEditText = editText;
    Editable text = idEditText.getText();
    Intrinsics.checkNotNullExpressionValue(text, "text");
    if (!kotlin.text.StringsKt.isBlank(text)) {
      editText = (EditText) findCachedView(ViewIds.passwordEditText);
      EditText passwordEditText = editText;
      Editable passwordText = passwordEditText.getText();
      Intrinsics.checkNotNullExpressionValue(passwordText, "text");
      if (!kotlin.text.StringsKt.isBlank(passwordText)) {
        return true;
      }
    }
    // editText is now the field that failed: the id field when the id is blank, otherwise the
    // password field. For example, id "user1" with password "  " shows the password field's hint
    // as the toast and focuses that field.
    CharSequence hint = editText.getHint();
    Intrinsics.checkNotNullExpressionValue(hint, "hint");
    FragmentUtilsKt.showToast(this, hint);
    editText.requestFocus();
    return false;
  }

  private final AlertDialog getProgressDialog() {
    return (AlertDialog) progressDialog$delegate.getValue();
  }

  /**
   * resultCode is only logged, and whether the form changes depends solely on a FindUser extra
   * under extra.FIND_USER. A null intent, or an extra of another type, leaves the form unchanged.
   */
  private final void handleFindUserResult(int resultCode, Intent data) {
    DebugLog.INSTANCE.debug("LoginFragment", "onFindUserResult: resultCode=" + resultCode + ", data=" + data);
    Object extra = data != null ? data.getParcelableExtra("extra.FIND_USER") : null;
    if (!(extra instanceof FindUser)) {
      extra = null;
    }
    FindUser findUser = (FindUser) extra;
    // Fills in the found login id, then moves focus to the password field and calls
    // setSelectionFromLastIndex on it.
    if (findUser != null) {
      ((EditText) findCachedView(ViewIds.idEditText)).setText(findUser.getLoginId());
      int passwordEditTextId = ViewIds.passwordEditText;
      ((EditText) findCachedView(passwordEditTextId)).requestFocus();
      EditText editText = (EditText) findCachedView(passwordEditTextId);
      Intrinsics.checkNotNullExpressionValue(editText, "passwordEditText");
      ViewExtensionsKt.setSelectionFromLastIndex(editText);
    }
  }

  private final void showLoginError(Throwable th) {
    int errorMsgId;
    DebugLog.INSTANCE.warn("LoginFragment", "onLoginFail> Throwable: " + th);
    showProgress(false);
    String errorCode = ErrorMapperKt.toErrorCode(th);
    // Codes "200001" and "200002" both map to login_fail_alert. Any other code gets its message id
    // from toErrorMsgId.
    switch (errorCode) {
      case "200001":
        errorMsgId = R.string.login_fail_alert;
        break;
      case "200002":
        errorMsgId = R.string.login_fail_alert;
        break;
      default:
        errorMsgId = ErrorMapperKt.toErrorMsgId(th);
        break;
    }
    AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
    builder.setMessage(errorMsgId);
    builder.setPositiveButton(R.string.ok, null);
    // A Call button is added only for messages other than network_fail_try_again and
    // login_fail_alert. For example, code "200001" gives login_fail_alert and so only an OK
    // button.
    if (errorMsgId != R.string.network_fail_try_again
        && errorMsgId != R.string.login_fail_alert) {
      builder.setNegativeButton(R.string.call_label, new CallClickListener(builder, this, errorMsgId));
    }
    builder.show();
  }

  /**
   * triggerRefresh reaches the observer in LoginActivity, which then finishes the activity; the
   * fragment itself navigates nowhere.
   */
  private final void handleLoginSuccess(Member member) {
    DebugLog.INSTANCE.debug("LoginFragment", "Success login " + member);
    showProgress(false);
    LoginViewModel viewModel = mViewModel;
    if (viewModel == null) {
      Intrinsics.throwUninitializedPropertyAccessException("mViewModel");
    }
    viewModel.triggerRefresh();
  }

  /**
   * The message comes straight from toErrorMsgId with no special cases. OK runs
   * AppRequiredClickListener, while Cancel has no listener and only dismisses the dialog.
   */
  private final void showTermsDisagreeDialog(Throwable th) {
    DebugLog.INSTANCE.warn("LoginFragment", "onNewLmsTermsDisagree> Throwable: " + th);
    showProgress(false);
    int errorMsgId = ErrorMapperKt.toErrorMsgId(th);
    AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
    builder.setMessage(errorMsgId);
    builder.setPositiveButton(R.string.ok, new AppRequiredClickListener(builder, this, errorMsgId));
    builder.setNegativeButton(R.string.cancel, null);
    builder.show();
  }

  private final void showProgress(boolean show) {
    // While isAdded() is false the dialog is neither created nor shown.
    if (!isAdded()) {
      return;
    }
    if (show) {
      getProgressDialog().show();
    } else {
      getProgressDialog().dismiss();
    }
  }

  /**
   * Fills the form from values saved in the view model and wires each control. The close button
   * calls FragmentUtilsKt.finishActivity.
   */
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    Intrinsics.checkNotNullParameter(view, "view");
    ((ImageButton) findCachedView(ViewIds.closeButton)).setOnClickListener(v -> FragmentUtilsKt.finishActivity(LoginFragment.this));
    EditText editText = (EditText) findCachedView(ViewIds.idEditText);
    LoginViewModel viewModel = mViewModel;
    if (viewModel == null) {
      Intrinsics.throwUninitializedPropertyAccessException("mViewModel");
    }
    editText.setText(viewModel.getSavedLoginId());
    EditText passwordEditText = (EditText) findCachedView(ViewIds.passwordEditText);
    viewModel = mViewModel;
    if (viewModel == null) {
      Intrinsics.throwUninitializedPropertyAccessException("mViewModel");
    }
    passwordEditText.setText(viewModel.getSavedCompanyCode());
    // Only the IME Done action submits. Returning false for other actions leaves them to the
    // default handling.
    passwordEditText.setOnEditorActionListener((v, actionId, event) -> {
      if (actionId == EditorInfo.IME_ACTION_DONE) {
        LoginFragment.onLoginSubmit(LoginFragment.this);
        return true;
      }
      return false;
    });
    ((AppCompatButton) findCachedView(ViewIds.loginButton)).setOnClickListener(e -> LoginFragment.onLoginSubmit(LoginFragment.this));
    CheckBox checkBox = (CheckBox) findCachedView(ViewIds.rememberCheckBox);
    viewModel = mViewModel;
    if (viewModel == null) {
      Intrinsics.throwUninitializedPropertyAccessException("mViewModel");
    }
    // The saved state is applied before the listener is attached, so this initial setChecked does
    // not call setRememberEnabled.
    checkBox.setChecked(viewModel.isRememberEnabled());
    checkBox.setOnCheckedChangeListener((compoundButton, isChecked) -> LoginFragment.getViewModel(LoginFragment.this).setRememberEnabled(isChecked));
    ((TextView) findCachedView(ViewIds.findIdTextView)).setOnClickListener(v -> {
      // Both links use request code 1 and differ only in the "id" or "password" value passed to
      // newMethodChoose.
      FindUser.Request newMethodChoose = FindUser.Request.Companion.newMethodChoose("id");
      FindUserActivity.IntentFactory intentFactory = FindUserActivity.factory;
      Context context = requireContext();
      Intrinsics.checkNotNullExpressionValue(context, "requireContext()");
      startActivityForResult(intentFactory.methodChooseIntent(context, newMethodChoose), 1);
    });
    ((TextView) findCachedView(ViewIds.findPasswordTextView)).setOnClickListener(v -> {
      FindUser.Request newMethodChoose = FindUser.Request.Companion.newMethodChoose("password");
      FindUserActivity.IntentFactory intentFactory = FindUserActivity.factory;
      Context context = requireContext();
      Intrinsics.checkNotNullExpressionValue(context, "requireContext()");
      startActivityForResult(intentFactory.methodChooseIntent(context, newMethodChoose), 1);
    });
  }

  public void clearViewCache() {
    HashMap hashMap = this.viewCache;
    if (hashMap != null) {
      hashMap.clear();
    }
  }

  /**
   * Views are cached by id until clearViewCache runs from onDestroyView, so views from an earlier view
   * hierarchy are not reused. Returns null when there is no root view yet.
   */
  public View findCachedView(int i) {
    if (viewCache == null) {
      this.viewCache = new HashMap();
    }
    View view = (View) viewCache.get(Integer.valueOf(i));
    if (view == null) {
      View rootView = getView();
      if (rootView == null) {
        return null;
      }
      view = rootView.findViewById(i);
      // A null result from findViewById is stored too, but because get then returns null, the
      // lookup simply repeats on the next call.
      viewCache.put(Integer.valueOf(i), view);
    }
    return view;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Results for any other request code are ignored.
    if (requestCode == 1) {
      handleFindUserResult(resultCode, data);
    }
  }

  @Override
  public void onAttach(Context context) {
    Intrinsics.checkNotNullParameter(context, "context");
    super.onAttach(context);
    // Obtained through requireActivity() rather than this fragment. triggerRefresh here has to reach the same
    // instance LoginActivity observes.
    ViewModel viewModel = ViewModelProviders.of(requireActivity()).get(LoginViewModel.class);
    Intrinsics.checkNotNullExpressionValue(viewModel, "ViewModelProviders.of(re\u2026ginViewModel::class.java)");
    this.mViewModel = (LoginViewModel) viewModel;
  }

  @Override
  public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
    Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
    // attachToRoot is false because the fragment manager adds the returned view to the container
    // itself.
    return layoutInflater.inflate(R.layout.fragment_login, viewGroup, false);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    disposables.dispose();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    clearViewCache();
  }

  // Creates the progress dialog lazily on first use.
  private final class ProgressDialogProvider extends Lambda<AlertDialog> implements kotlin.jvm.functions.Function0<AlertDialog> {

    ProgressDialogProvider() {
      super(0);
    }

    /**
     * requireContext throws if the fragment is not attached, which is why showProgress checks
     * isAdded before the first getProgressDialog call.
     */
    @Override
    public final AlertDialog invoke() {
      ProgressDialogHelper helper = ProgressDialogHelper.INSTANCE;
      Context context = LoginFragment.this.requireContext();
      Intrinsics.checkNotNullExpressionValue(context, "requireContext()");
      return helper.createDialogFromId(context, R.string.login_progress);
    }
  }

}
