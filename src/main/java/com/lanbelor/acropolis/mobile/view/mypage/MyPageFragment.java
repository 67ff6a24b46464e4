/*
 * Renders one member page and keeps it in step with the shared view model: loadPage fetches the
 * page, and bindPage fills the views, with the progress view showing loading or a retry error
 * meanwhile. The own page also subscribes to the view model's respect count and change streams,
 * and reloads when a respect changes elsewhere. Each edit (photo, achievement, profile, password)
 * goes through save, which shows a progress dialog, runs the request and reloads the page on
 * success. Every subscription goes into one CompositeDisposable that is cleared when the view is
 * destroyed. The respect button on another member's page depends on the nullable respected field.
 */
package com.lanbelor.acropolis.mobile.view.mypage;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanbelor.acropolis.mobile.R;
import com.lanbelor.acropolis.mobile.ViewIds;
import com.lanbelor.acropolis.mobile.extensions.ErrorMapperKt;
import com.lanbelor.acropolis.mobile.extensions.FragmentUtilsKt;
import com.lanbelor.acropolis.mobile.model.data.AcroContent;
import com.lanbelor.acropolis.mobile.model.data.Knowledge;
import com.lanbelor.acropolis.mobile.model.data.Member;
import com.lanbelor.acropolis.mobile.model.data.MemberCredit;
import com.lanbelor.acropolis.mobile.model.data.MemberInfo;
import com.lanbelor.acropolis.mobile.model.data.MemberPoint;
import com.lanbelor.acropolis.mobile.model.data.MyPage;
import com.lanbelor.acropolis.mobile.model.data.OpenClass;
import com.lanbelor.acropolis.mobile.model.data.ProfileEdit;
import com.lanbelor.acropolis.mobile.model.data.RespectUser;
import com.lanbelor.acropolis.mobile.model.data.Talk;
import com.lanbelor.acropolis.mobile.util.DebugLog;
import com.lanbelor.acropolis.mobile.view.common.AttachmentPicker;
import com.lanbelor.acropolis.mobile.view.common.ProgressController;
import com.lanbelor.acropolis.mobile.view.common.ProgressView;
import com.lanbelor.acropolis.mobile.view.common.UserLevelPointView;
import com.lanbelor.acropolis.mobile.view.common.UserProfileView;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.rxkotlin.DisposableKt;
import kotlin.Unit;

/**
 * The member page that MyPageActivity puts in R.id.content, for a user id (null: the signed-in
 * member's own page). It renders MyPageViewModel.fetchMyPage: the profile, level and points, and
 * the previews of the member's lists, each with its entry to the full list. The own page adds
 * the credits, the respect counts and rows, the achievements, the profile edit and the password
 * change; another member's page adds the respect button.
 */
public final class MyPageFragment extends Fragment implements RespectHandler {
    /**
     * Builds instances that carry the user id as the "user_id" argument, which getUserId reads
     * back.
     */
    public static final Factory companion = new Factory();

    /**
     * Cleared rather than disposed in onDestroyView, so the same container still accepts
     * subscriptions if the view is created again.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Both adapters get this fragment as their handler, so a tap on a row in either list reaches
     * onRespectClick.
     */
    private final RespectAdapter respectAdapter = new RespectAdapter(this);
    private final RespectAdapter respectForMeAdapter = new RespectAdapter(this);
    /**
     * Another member's respect status: null until isFollowing answers, and the button does nothing
     * while it is null.
     */
    private Boolean respected;
    /** The own page's photo change: a picked or taken photo is uploaded, delete removes the current one. */
    private final AttachmentPicker photoPicker = new AttachmentPicker(new AttachmentPicker.Listener() {
        @Override
        public void onFileSelected(Uri uri) {
        }

        @Override
        public void onFilesSelected(List<? extends Uri> files, boolean allowMultiple) {
            // Only the first picked file is uploaded; a success toasts and reloads the page
            // through save.
            save(getViewModel().uploadProfileImage(files.get(0)), R.string.my_page_saved);
        }

        @Override
        public void onDeleteRequested() {
            // A null uri asks uploadProfileImage to remove the current photo.
            save(getViewModel().uploadProfileImage(null), R.string.my_page_saved);
        }
    }) {
        @Override
        protected void launchIntent(Intent intent, int requestCode) {
            // Started from the fragment so that the result comes back to this fragment's
            // onActivityResult, which hands it to the picker.
            startActivityForResult(intent, requestCode);
        }

        @Override
        protected String[] getMimeTypes(int mimeTypes) {
            // The picker passes an array resource id, which is resolved here to the list of MIME
            // type strings.
            return getResources().getStringArray(mimeTypes);
        }
    };

    private String getUserId() {
        // A missing argument also gives null, so the page then shows the signed-in member.
        return requireArguments().getString("user_id");
    }

    private boolean isSelf() {
        return getUserId() == null;
    }

    /**
     * Scoped to the activity, like the profile sheet's, so a respect set in the sheet reaches this
     * page's counts.
     */
    private MyPageViewModel getViewModel() {
        // ViewModelProviders.of with the activity returns one instance for every fragment of that
        // activity, so getCurrentPage here holds the page last fetched for this screen.
        return ViewModelProviders.of(requireActivity()).get(MyPageViewModel.class);
    }

    private ProgressView getProgressView() {
        // Looked up on each call; requireView throws when the fragment has no view, so this can
        // only be used while the view exists.
        return (ProgressView) requireView().findViewById(ViewIds.progressView);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_page, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The progress view wraps the scroll view, and bindPage's showContent reveals that scroll
        // view again.
        getProgressView().attachView(view.findViewById(ViewIds.myPageScrollView));
        bindRespectList((RecyclerView) view.findViewById(ViewIds.respectRecyclerView), respectAdapter);
        bindRespectList((RecyclerView) view.findViewById(ViewIds.respectForMeRecyclerView), respectForMeAdapter);
        Context context = requireContext();
        MyPageContentListActivity.IntentFactory lists = MyPageContentListActivity.companion;
        // getUserId is read at click time, so each list opens for the same member this page shows,
        // and null again means the own lists.
        view.findViewById(ViewIds.authoringMoreButton).setOnClickListener(v -> startActivity(lists.createCreatedContentIntent(context, getUserId())));
        view.findViewById(ViewIds.watchingMoreButton).setOnClickListener(v -> startActivity(lists.createWatchingIntent(context, getUserId())));
        view.findViewById(ViewIds.bookmarkMoreButton).setOnClickListener(v -> startActivity(lists.createFavoritesIntent(context, getUserId())));
        view.findViewById(ViewIds.talkMoreButton).setOnClickListener(v -> startActivity(lists.createTalksIntent(context, getUserId())));
        view.findViewById(ViewIds.creditMoreButton).setOnClickListener(v -> startActivity(lists.createCreditWatchingIntent(context, getUserId())));
        view.findViewById(ViewIds.commentMoreButton).setOnClickListener(v -> startActivity(MyPageCommentListActivity.companion.createIntent(context, getUserId())));
        // toggleRespect does nothing until isFollowing has answered.
        view.findViewById(ViewIds.respectButton).setOnClickListener(v -> toggleRespect());
        view.findViewById(ViewIds.achievementButton).setOnClickListener(v -> showAchievements());
        view.findViewById(ViewIds.editProfileButton).setOnClickListener(v -> showProfileEdit());
        view.findViewById(ViewIds.changePasswordButton).setOnClickListener(v -> showPasswordChange());
        view.findViewById(ViewIds.selfLayout).setVisibility(isSelf() ? View.VISIBLE : View.GONE);
        view.findViewById(ViewIds.selfListLayout).setVisibility(isSelf() ? View.VISIBLE : View.GONE);
        // Hidden on both kinds of page at first; bindRespectButton shows it once another member's
        // status is known.
        view.findViewById(ViewIds.respectButton).setVisibility(View.GONE);
        if (isSelf()) {
            // The last argument tells the picker whether the member already has a photo; it reads
            // the last fetched page, not a fresh one.
            view.findViewById(ViewIds.userProfileImageView).setOnClickListener(v -> photoPicker.showUploadDialog(requireContext(), getChildFragmentManager(),
                getViewModel().getCurrentPage().getMemberInfo().getMember().getProfilePath() != null));
            // Subscribed before loadPage runs, so the counts that loadPage's page-1 respect
            // fetches produce reach these text views.
            DisposableKt.addTo(getViewModel().getRespectCounts().observeOn(AndroidSchedulers.mainThread())
                .subscribe(count -> setText(ViewIds.respectCountTextView, getString(R.string.my_page_respect_count_format, count))), disposables);
            DisposableKt.addTo(getViewModel().getRespectForMeCounts().observeOn(AndroidSchedulers.mainThread())
                .subscribe(count -> setText(ViewIds.respectForMeCountTextView, getString(R.string.my_page_respect_for_me_count_format, count))), disposables);
            // A respect set or removed elsewhere (the profile sheet) changes the rows and counts; the
            // change the stream replays at once is an old one.
            boolean[] watching = {false};
            // The flag is still false while subscribe runs, so anything the stream emits
            // synchronously during subscription is filtered out. Setting it before subscribing
            // would trigger a second loadPage next to the one below.
            DisposableKt.addTo(getViewModel().getRespectChanges().filter(change -> watching[0])
                .observeOn(AndroidSchedulers.mainThread()).subscribe(change -> loadPage()), disposables);
            watching[0] = true;
        }
        loadPage();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the picker, which decides whether the request code is its own.
        photoPicker.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops pending fetches and saves, so their callbacks do not reach views that are gone.
        disposables.clear();
    }

    private void bindRespectList(RecyclerView recyclerView, RespectAdapter adapter) {
        // Respect rows scroll sideways in one line.
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(), RecyclerView.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);
    }

    /**
     * The page, and on the own page the two respect totals (page 1 of each list carries the count
     * that the view model's count streams emit).
     */
    private void loadPage() {
        // Puts the progress view in its loading state before each fetch, including retries and
        // reloads after a save.
        ProgressController.Defaults.setProgressMode$default(getProgressView(), false, 1, null);
        DisposableKt.addTo(getViewModel().fetchMyPage(getUserId()).observeOn(AndroidSchedulers.mainThread()).subscribe(this::bindPage, error -> {
            DebugLog.instance.errorWithThrowable("MyPageFragment", "Failed fetch my page.", error);
            // The error state shows a message mapped from the throwable, and its action runs
            // loadPage again. A retry can fail and offer the retry again.
            ProgressController.Defaults.setErrorMode$default(getProgressView(), ErrorMapperKt.toErrorMsgId(error), false, 2, null)
                .setActionBlock(true, () -> {
                    loadPage();
                    return Unit.INSTANCE;
                });
        }), disposables);
        if (isSelf()) {
            // The false pass fetches the member's own respects and the true pass the respects for
            // the member. Each result is dropped, and on failure the count text views keep
            // whatever they last showed.
            for (boolean respectForMe : new boolean[]{false, true}) {
                // There is no main-thread hop here because the result touches no view.
                DisposableKt.addTo(getViewModel().fetchRespectUsers(null, "", 1, respectForMe).subscribe(result -> {
                }, error -> DebugLog.instance.errorWithThrowable("MyPageFragment", "Failed fetch respect count.", error)), disposables);
            }
        } else {
            DisposableKt.addTo(getViewModel().isFollowing(getUserId()).observeOn(AndroidSchedulers.mainThread()).subscribe(isRespected -> {
                // Set only from the server's answer, so it stays null, and the button hidden, if
                // this call fails.
                respected = isRespected;
                bindRespectButton();
            }, error -> DebugLog.instance.errorWithThrowable("MyPageFragment", "Failed fetch respect status.", error)), disposables);
        }
    }

    private void bindPage(MyPage page) {
        getProgressView().showContent();
        MemberInfo memberInfo = page.getMemberInfo();
        Member member = memberInfo.getMember();
        ((UserProfileView) requireView().findViewById(ViewIds.userProfileView)).bindMember(member.getDisplay(), false);
        MemberPoint point = memberInfo.getCurrentPoint();
        // One string that combines the level with the view, favorite and appraisal points.
        setText(ViewIds.pointTextView, getString(R.string.my_page_points_format, member.getDisplay().getUserLevel(),
            point.getViewPoint(), point.getFavoritePoint(), point.getAppraisalPoint()));
        setPreview(ViewIds.authoringPreviewTextView, page.getAuthorings());
        setPreview(ViewIds.watchingPreviewTextView, page.getWatchings());
        if (isSelf()) {
            ((UserLevelPointView) requireView().findViewById(ViewIds.userLevelPointView)).updateProgressBars();
            MemberCredit credit = memberInfo.getCredit();
            // A member without credit data gets an empty line instead of the format.
            setText(ViewIds.creditTextView, credit == null ? "" : getString(R.string.my_page_credit_format, credit.getCompletionCredit(), credit.getTotalCredit()));
            respectAdapter.setItems(page.getRespects());
            respectForMeAdapter.setItems(page.getRespectsForMe());
            setPreview(ViewIds.bookmarkPreviewTextView, page.getBookmarks());
            setPreview(ViewIds.talkPreviewTextView, page.getTalks());
            StringBuilder comments = new StringBuilder();
            List<MyPage.Comment> items = page.getComments();
            // A null comment list is treated as empty, and a null comment text still gives a
            // bullet with nothing after it. For example, comments "a" and null give "· a\n· ".
            if (items != null) {
                for (MyPage.Comment comment : items) {
                    comments.append(comments.length() == 0 ? "" : "\n").append("· ").append(comment.getComment() == null ? "" : comment.getComment());
                }
            }
            // The placeholder appears only when there is no row at all.
            setText(ViewIds.commentPreviewTextView, comments.length() == 0 ? getString(R.string.my_page_preview_empty) : comments.toString());
        }
    }

    private void setText(int viewId, String text) {
        // Skips the update when the fragment has no view, since this is called from asynchronous
        // callbacks.
        View view = getView();
        if (view != null) {
            ((TextView) view.findViewById(viewId)).setText(text);
        }
    }

    /**
     * One title a line; the page carries at most two of each list.
     */
    private void setPreview(int viewId, List<AcroContent> contents) {
        StringBuilder text = new StringBuilder();
        for (AcroContent content : contents) {
            // Only these three types give a title; any other content still gets a bullet line with
            // an empty title.
            String title = content instanceof Knowledge ? ((Knowledge) content).getTitle()
                : content instanceof OpenClass ? ((OpenClass) content).getTitle()
                : content instanceof Talk ? ((Talk) content).getTitle() : "";
            // The newline goes only between entries. For example, titles A and B give "· A\n· B".
            text.append(text.length() == 0 ? "" : "\n").append("· ").append(title);
        }
        setText(viewId, text.length() == 0 ? getString(R.string.my_page_preview_empty) : text.toString());
    }

    private void bindRespectButton() {
        Button respectButton = (Button) requireView().findViewById(ViewIds.respectButton);
        // A null status keeps the button hidden, so tapping it can never start a request with an
        // unknown direction.
        respectButton.setVisibility(respected != null ? View.VISIBLE : View.GONE);
        // When the member is already respected, the label offers removal; otherwise it offers
        // adding.
        respectButton.setText(Boolean.TRUE.equals(respected) ? R.string.delete_respect : R.string.add_respect);
    }

    /**
     * Another member's page: adds or removes the respect as the profile sheet does.
     */
    private void toggleRespect() {
        if (respected == null) {
            return;
        }
        // The opposite of the current status is sent. The field changes only after the server
        // confirms, so the button keeps its state if the request fails.
        boolean shouldRespect = !respected;
        // Read from the view before the request, so the toast names the member exactly as the page
        // shows them.
        String nickname = ((TextView) requireView().findViewById(ViewIds.userNicknameTextView)).getText().toString();
        DisposableKt.addTo(getViewModel().setRespectUser(getUserId(), shouldRespect).observeOn(AndroidSchedulers.mainThread()).subscribe(() -> {
            respected = shouldRespect;
            bindRespectButton();
            FragmentUtilsKt.showToast(this, getString(shouldRespect ? R.string.respect_added : R.string.respect_removed, nickname));
        }, new ToggleErrorHandler(requireContext())), disposables);
    }

    /**
     * The member's achievements; the chosen obtained one becomes the one shown with the nickname.
     */
    private void showAchievements() {
        AchievementAdapter adapter = new AchievementAdapter();
        // Inflated with no parent, because the dialog is its container.
        RecyclerView recyclerView = (RecyclerView) LayoutInflater.from(requireContext()).inflate(R.layout.dialog_my_page_achievement, null);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setAdapter(adapter);
        AlertDialog dialog = new AlertDialog.Builder(requireContext()).setTitle(R.string.user_achievement_setting).setView(recyclerView)
            .setNegativeButton(android.R.string.cancel, null)
            .setPositiveButton(android.R.string.ok, (d, which) -> {
                // Pressing OK without choosing an achievement closes the dialog without a request.
                if (adapter.getSelectedAchievement() != null) {
                    save(getViewModel().activateAchievement(adapter.getSelectedAchievement()), R.string.my_page_saved);
                }
            }).show();
        // The dialog opens empty, and the list fills when the fetch returns. A failure toasts the
        // mapped error and closes the dialog.
        DisposableKt.addTo(getViewModel().fetchAchievements().observeOn(AndroidSchedulers.mainThread()).subscribe(adapter::replaceItems, error -> {
            FragmentUtilsKt.showToast(this, ErrorMapperKt.toErrorMsgId(error));
            dialog.dismiss();
        }), disposables);
    }

    private void showProfileEdit() {
        View form = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_my_page_profile_edit, null);
        // The form starts from the last fetched page, so it is empty of changes made since then.
        Member member = getViewModel().getCurrentPage().getMemberInfo().getMember();
        EditText nicknameEditText = (EditText) form.findViewById(ViewIds.nicknameEditText);
        CheckBox publicCompanyCheckBox = (CheckBox) form.findViewById(ViewIds.publicCompanyCheckBox);
        nicknameEditText.setText(member.getUserNickname());
        publicCompanyCheckBox.setChecked(member.getPublicCompYn());
        new AlertDialog.Builder(requireContext()).setTitle(R.string.my_page_edit_profile).setView(form)
            .setNegativeButton(android.R.string.cancel, null)
            .setPositiveButton(android.R.string.ok, (d, which) -> save(getViewModel().updateProfile(
                new ProfileEdit(nicknameEditText.getText().toString().trim(), publicCompanyCheckBox.isChecked())), R.string.my_page_saved))
            .show();
    }

    private void showPasswordChange() {
        View form = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_my_page_password, null);
        EditText currentPasswordEditText = (EditText) form.findViewById(ViewIds.currentPasswordEditText);
        EditText newPasswordEditText = (EditText) form.findViewById(ViewIds.newPasswordEditText);
        new AlertDialog.Builder(requireContext()).setTitle(R.string.my_page_change_password).setView(form)
            .setNegativeButton(android.R.string.cancel, null)
            .setPositiveButton(android.R.string.ok, (d, which) -> save(getViewModel().changePassword(
                currentPasswordEditText.getText().toString(), newPasswordEditText.getText().toString()), R.string.my_page_password_changed))
            .show();
    }

    /**
     * A saved change reloads the page; an error is a toast.
     */
    private void save(io.reactivex.Completable request, int doneMessageId) {
        // The progress dialog blocks the screen until the request finishes.
        AlertDialog progress = com.lanbelor.acropolis.mobile.view.common.ProgressDialogHelper.INSTANCE.showDialogFromId(requireContext(), R.string.check_in_progress);
        // doFinally dismisses the dialog on success and on error alike, before the toast and any
        // reload.
        DisposableKt.addTo(request.observeOn(AndroidSchedulers.mainThread()).doFinally(new FunctionAction(() -> {
            progress.dismiss();
            return Unit.INSTANCE;
        })).subscribe(() -> {
            FragmentUtilsKt.showToast(this, doneMessageId);
            // A reload after a successful save brings the page up to date with the saved change.
            loadPage();
        }, error -> FragmentUtilsKt.showToast(this, ErrorMapperKt.toErrorMsgId(error))), disposables);
    }

    /**
     * A respect row opens the member's profile sheet.
     */
    @Override
    public void onRespectClick(RespectUser respectUser) {
        // Uses the child fragment manager, so the sheet belongs to this fragment.
        MyPageNavigator.FACTORY.show(getChildFragmentManager(), respectUser.getTargetMember());
    }

    @Override
    public void onItemClick(int page) {
        // The handling is left to RespectHandlerDefaults.emptyHandle.
        RespectHandlerDefaults.emptyHandle(this, page);
    }

    @Override
    public void onCommentSelected(MyPage.Comment item) {
    }

    @Override
    public void onLoadMore(int nextPage) {
        // The handling is left to RespectHandlerDefaults.handleDefault.
        RespectHandlerDefaults.handleDefault(this, nextPage);
    }

    public static final class Factory {
        private Factory() {
        }

        public final MyPageFragment newInstance(String userId) {
            MyPageFragment fragment = new MyPageFragment();
            Bundle arguments = new Bundle();
            // A null userId is stored as well, and it produces the own page.
            arguments.putString("user_id", userId);
            fragment.setArguments(arguments);
            return fragment;
        }
    }
}
