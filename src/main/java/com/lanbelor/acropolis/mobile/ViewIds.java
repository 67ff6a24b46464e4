package com.lanbelor.acropolis.mobile;

/**
 * View ids that the code looks up by name: each one is the aapt-generated R.id value of the same
 * name, so the ids declared in res/ are the only source.
 */
public final class ViewIds {
    public static final int authCodeEditText = R.id.authCodeEditText;
    public static final int authGroup = R.id.authGroup;
    public static final int btnGrantPermission = R.id.btnGrantPermission;
    public static final int closeButton = R.id.closeButton;
    public static final int confirmButton = R.id.confirmButton;
    public static final int confirmPasswordEditText = R.id.confirmPasswordEditText;
    public static final int contextTextView = R.id.contextTextView;
    public static final int continueButton = R.id.continueButton;
    public static final int emailLayout = R.id.emailLayout;
    public static final int errorTextView = R.id.errorTextView;
    public static final int findIdTextView = R.id.findIdTextView;
    public static final int findPasswordTextView = R.id.findPasswordTextView;
    public static final int guideImageView = R.id.guideImageView;
    public static final int guideRecyclerView = R.id.guideRecyclerView;
    public static final int idEditText = R.id.idEditText;
    public static final int introImageView = R.id.introImageView;
    public static final int IV_ICON = R.id.IV_ICON;
    public static final int loginButton = R.id.loginButton;
    public static final int loginIdEditText = R.id.loginIdEditText;
    public static final int messageTextView = R.id.messageTextView;
    public static final int newPasswordEditText = R.id.newPasswordEditText;
    public static final int pageIndicatorView = R.id.pageIndicatorView;
    public static final int passwordEditText = R.id.passwordEditText;
    public static final int passwordResetButton = R.id.passwordResetButton;
    public static final int rememberCheckBox = R.id.rememberCheckBox;
    public static final int requestAuthCodeButton = R.id.requestAuthCodeButton;
    public static final int resultGroup = R.id.resultGroup;
    public static final int rvMiceAndAlarm = R.id.rvMiceAndAlarm;
    public static final int rvPhoneAndStorage = R.id.rvPhoneAndStorage;
    public static final int smsLayout = R.id.smsLayout;
    public static final int submitButton = R.id.submitButton;
    public static final int titleTextView = R.id.titleTextView;
    public static final int toolbar = R.id.toolbar;
    public static final int TV_CONTENT = R.id.TV_CONTENT;
    public static final int TV_TITLE = R.id.TV_TITLE;
    public static final int validateButton = R.id.validateButton;

    private ViewIds() {
    }
}
