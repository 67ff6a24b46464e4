package com.lanbelor.acropolis.mobile;

/**
 * View ids that the code looks up by name: each one is the aapt-generated R.id value of the same
 * name, so the ids declared in res/ are the only source.
 */
public final class ViewIds {
    public static final int authCodeEditText = R.id.authCodeEditText;
    public static final int authGroup = R.id.authGroup;
    public static final int btnGrantPermission = R.id.btnGrantPermission;
    public static final int classNameTextView = R.id.classNameTextView;
    public static final int clearButton = R.id.clearButton;
    public static final int closeButton = R.id.closeButton;
    public static final int closeImageButton = R.id.closeImageButton;
    public static final int companyTextView = R.id.companyTextView;
    public static final int confirmButton = R.id.confirmButton;
    public static final int confirmPasswordEditText = R.id.confirmPasswordEditText;
    public static final int content = R.id.content;
    public static final int contentProfileView = R.id.contentProfileView;
    public static final int contextTextView = R.id.contextTextView;
    public static final int continueButton = R.id.continueButton;
    public static final int dateTextView = R.id.dateTextView;
    public static final int dividerImageView1 = R.id.dividerImageView1;
    public static final int dots_indicator = R.id.dots_indicator;
    public static final int emailLayout = R.id.emailLayout;
    public static final int errorTextView = R.id.errorTextView;
    public static final int expandButton = R.id.expandButton;
    public static final int favoriteCountTextView = R.id.favoriteCountTextView;
    public static final int findIdTextView = R.id.findIdTextView;
    public static final int findPasswordTextView = R.id.findPasswordTextView;
    public static final int guideImageView = R.id.guideImageView;
    public static final int guideRecyclerView = R.id.guideRecyclerView;
    public static final int hashTagDeleteImageButton = R.id.hashTagDeleteImageButton;
    public static final int hashTagImageView = R.id.hashTagImageView;
    public static final int hashTagLayout = R.id.hashTagLayout;
    public static final int hashTagParent = R.id.hashTagParent;
    public static final int hashTagTextView = R.id.hashTagTextView;
    public static final int honorableImageView = R.id.honorableImageView;
    public static final int idEditText = R.id.idEditText;
    public static final int introImageView = R.id.introImageView;
    public static final int IV_ICON = R.id.IV_ICON;
    public static final int knowledgeRecyclerView = R.id.knowledgeRecyclerView;
    public static final int knowledgeSwipeRefreshLayout = R.id.knowledgeSwipeRefreshLayout;
    public static final int levelTextView = R.id.levelTextView;
    public static final int liveBannerViewPager = R.id.liveBannerViewPager;
    public static final int liveDescriptionTextView = R.id.liveDescriptionTextView;
    public static final int livePlayerFrameLayout = R.id.livePlayerFrameLayout;
    public static final int liveQuizBannerTimeTextView = R.id.liveQuizBannerTimeTextView;
    public static final int liveStartTimeTextView = R.id.liveStartTimeTextView;
    public static final int liveTimeTextView = R.id.liveTimeTextView;
    public static final int liveTitleTextView = R.id.liveTitleTextView;
    public static final int liveTvBannerTimeTextView = R.id.liveTvBannerTimeTextView;
    public static final int liveTvBannerTitleTextView = R.id.liveTvBannerTitleTextView;
    public static final int liveWaitingLayout = R.id.liveWaitingLayout;
    public static final int loginButton = R.id.loginButton;
    public static final int loginIdEditText = R.id.loginIdEditText;
    public static final int mainSwipeRefreshLayout = R.id.mainSwipeRefreshLayout;
    public static final int mainTabLayout = R.id.mainTabLayout;
    public static final int messageTextView = R.id.messageTextView;
    public static final int myPageButton = R.id.myPageButton;
    public static final int nameTextView = R.id.nameTextView;
    public static final int newPasswordEditText = R.id.newPasswordEditText;
    public static final int noteButton = R.id.noteButton;
    public static final int pageIndicatorView = R.id.pageIndicatorView;
    public static final int passwordEditText = R.id.passwordEditText;
    public static final int passwordResetButton = R.id.passwordResetButton;
    public static final int pickContentLayout = R.id.pickContentLayout;
    public static final int pickPager = R.id.pickPager;
    public static final int profileImageView = R.id.profileImageView;
    public static final int queryEditText = R.id.queryEditText;
    public static final int queryTextView = R.id.queryTextView;
    public static final int queryToolbarLayout = R.id.queryToolbarLayout;
    public static final int rememberCheckBox = R.id.rememberCheckBox;
    public static final int removeButton = R.id.removeButton;
    public static final int requestAuthCodeButton = R.id.requestAuthCodeButton;
    public static final int respectButton = R.id.respectButton;
    public static final int respectProgressBar = R.id.respectProgressBar;
    public static final int resultGroup = R.id.resultGroup;
    public static final int resultToolbarLayout = R.id.resultToolbarLayout;
    public static final int rvMiceAndAlarm = R.id.rvMiceAndAlarm;
    public static final int rvPhoneAndStorage = R.id.rvPhoneAndStorage;
    public static final int searchButton = R.id.searchButton;
    public static final int searchCategorySpinner = R.id.searchCategorySpinner;
    public static final int smsLayout = R.id.smsLayout;
    public static final int submitButton = R.id.submitButton;
    public static final int thumbnailImageView = R.id.thumbnailImageView;
    public static final int titleTextView = R.id.titleTextView;
    public static final int toolbar = R.id.toolbar;
    public static final int TV_CONTENT = R.id.TV_CONTENT;
    public static final int TV_TITLE = R.id.TV_TITLE;
    public static final int userAchievementTextView = R.id.userAchievementTextView;
    public static final int userCompanyTextView = R.id.userCompanyTextView;
    public static final int userHonorImageView = R.id.userHonorImageView;
    public static final int userLevelTextView = R.id.userLevelTextView;
    public static final int userNicknameTextView = R.id.userNicknameTextView;
    public static final int userProfileImageView = R.id.userProfileImageView;
    public static final int validateButton = R.id.validateButton;
    public static final int viewCountTextView = R.id.viewCountTextView;
    public static final int writerNickNameTextView = R.id.writerNickNameTextView;

    private ViewIds() {
    }
}
