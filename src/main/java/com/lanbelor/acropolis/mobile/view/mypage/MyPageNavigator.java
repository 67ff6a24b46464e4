/*
 * Shows a bottom sheet of actions for another member's profile: opening their my-page, sending a
 * note, and toggling respect. The member arrives as a parcelable argument set by Companion.show
 * and is read lazily. Respect state comes from an activity-scoped MyPageViewModel and is written
 * back onto that same MemberDisplay. onViewCreated sends logged-out users to a login dialog and
 * the viewer's own profile to their own my-page. Otherwise it wires the buttons, binds the member,
 * then fetches respect status. Views come from an id cache that onDestroyView empties along with
 * pending fetches.
 */
package com.lanbelor.acropolis.mobile.view.mypage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.lanbelor.acropolis.mobile.R;
import com.lanbelor.acropolis.mobile.ViewIds;
import com.lanbelor.acropolis.mobile.model.data.MemberDisplay;
import com.lanbelor.acropolis.mobile.repository.UserRepository;
import com.lanbelor.acropolis.mobile.util.DebugLog;
import com.lanbelor.acropolis.mobile.view.common.dialog.LoginRequiredDialog;
import com.lanbelor.acropolis.mobile.view.note.NoteSendActivity;

import java.util.HashMap;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.rxkotlin.DisposableKt;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Lambda;

/**
 * 다른 회원의 프로필 메뉴 바텀시트.
 */
public final class MyPageNavigator extends BottomSheetDialogFragment {
  /**
   * Read on first access from the "arg.MEMBER_DISPLAY" argument; requireArguments() throws when no
   * arguments were set, so the sheet is built through Companion.show. setRespected later mutates
   * this cached object, so it always carries the latest known respect state.
   */
  private final Lazy memberDisplay$delegate = LazyKt.lazy(new MemberDisplayInitializer());
  /**
   * Scoped to the hosting activity, so every fragment of that activity asking for MyPageViewModel
   * gets the same instance.
   */
  private final Lazy viewModel$delegate = LazyKt.lazy(new ViewModelInitializer());
  /**
   * Holds the respect-status fetch so onDestroyView can cancel it with the view.
   */
  private final CompositeDisposable disposables = new CompositeDisposable();
  /**
   * Maps view ids to views found under getView(); created on the first lookup.
   */
  private HashMap viewCache;

  /**
   * Static forwarders that the anonymous listeners and callbacks below call to reach this class's
   * private members.
   */
  public static final void updateMemberViews(MyPageNavigator navigator, MemberDisplay memberDisplay) {
    navigator.bindMember(memberDisplay);
  }

  public static final void runFetchRespect(MyPageNavigator navigator) {
    navigator.fetchRespectStatus();
  }

  public static final MemberDisplay getMember(MyPageNavigator navigator) {
    return navigator.getMemberDisplay();
  }

  public static final void toggleRespectFromButton(MyPageNavigator navigator) {
    navigator.toggleRespect();
  }

  /**
   * Called once when the view is created and again each time the respect state changes, so every
   * field is overwritten rather than appended.
   */
  private final void bindMember(MemberDisplay memberDisplay) {
    TextView levelTextView = (TextView) this.getChildView(ViewIds.levelTextView);
    levelTextView.setText((CharSequence) String.valueOf(memberDisplay.getUserLevel()));
    TextView nameTextView = (TextView) this.getChildView(ViewIds.nameTextView);
    nameTextView.setText((CharSequence) memberDisplay.getNickname());
    // The company is shown only when the member's public flag is set; otherwise the field is set
    // to an empty string so no earlier text remains.
    String companyName = memberDisplay.getPublicCompYn() ? memberDisplay.getCompName() : "";
    TextView companyTextView = (TextView) this.getChildView(ViewIds.companyTextView);
    companyTextView.setText((CharSequence) companyName);
    // 존경 상태를 모르면 버튼을 숨긴다.
    Button respectButton = (Button) this.getChildView(ViewIds.respectButton);
    respectButton.setVisibility(memberDisplay.isRespected() != null ? View.VISIBLE : View.GONE);
    // Boolean.TRUE.equals treats null as not respected without unboxing; true shows the remove
    // label, false the add label.
    respectButton.setText(Boolean.TRUE.equals(memberDisplay.isRespected()) ? R.string.delete_respect : R.string.add_respect);
  }

  private final void fetchRespectStatus() {
    DebugLog.instance.debug("ProfileMenuDialogFragment", "Fetch respect status. userId=" + this.getMemberDisplay().getUserId());
    // Swaps the respect button for its progress bar until the fetch ends.
    final RespectLoadingCallback loadingCallback = new RespectLoadingCallback(this);
    loadingCallback.setRespectLoading(true);
    // Results are observed on the main thread because the callbacks touch views. doFinally
    // restores the button on success, error or disposal, and an error is only logged, leaving the
    // member as bound before the fetch.
    Disposable disposable = this.getRespectViewModel().isFollowing(this.getMemberDisplay().getUserId()).observeOn(AndroidSchedulers.mainThread()).doFinally(new RespectCompleteAction(loadingCallback)).subscribe(new Consumer<Boolean>() {
      @Override
      public final void accept(Boolean isRespected) {
        DebugLog.instance.debug("ProfileMenuDialogFragment", "Fetched respect status. isRespected=" + isRespected);
        // Stores the fetched state on the shared MemberDisplay and rebinds, which shows the button
        // that a null state had hidden.
        MyPageNavigator.getMember(MyPageNavigator.this).setRespected(isRespected);
        MyPageNavigator.updateMemberViews(MyPageNavigator.this, MyPageNavigator.getMember(MyPageNavigator.this));
      }
    }, RespectErrorHandler.INSTANCE);
    DisposableKt.addTo(disposable, this.disposables);
  }

  private final MemberDisplay getMemberDisplay() {
    Lazy delegate = this.memberDisplay$delegate;
    return (MemberDisplay) delegate.getValue();
  }

  /**
   * Supplies memberDisplay$delegate by casting the parcelable argument stored under
   * "arg.MEMBER_DISPLAY".
   */
  final class MemberDisplayInitializer extends Lambda<MemberDisplay> implements Function0<MemberDisplay> {

    MemberDisplayInitializer() {
      super(0);
    }

    @Override
    public final MemberDisplay invoke() {
      Parcelable parcelable = MyPageNavigator.this.requireArguments().getParcelable("arg.MEMBER_DISPLAY");
      return (MemberDisplay) parcelable;
    }
  }

  final class ViewModelInitializer extends Lambda<MyPageViewModel> implements Function0<MyPageViewModel> {

    ViewModelInitializer() {
      super(0);
    }

    @Override
    public final MyPageViewModel invoke() {
      return ViewModelProviders.of(MyPageNavigator.this.requireActivity()).get(MyPageViewModel.class);
    }
  }

  private MyPageViewModel getRespectViewModel() {
    Lazy delegate = viewModel$delegate;
    return (MyPageViewModel) delegate.getValue();
  }


  /**
   * Flips respect and closes the sheet at once, without waiting for the save. While the state is
   * still unknown (null) it does nothing, which is also when bindMember hides the button. Example:
   * isRespected() false gives shouldRespect true, so setRespectUser(userId, true) is sent.
   */
  private final void toggleRespect() {
    Boolean respected = this.getMemberDisplay().isRespected();
    if (respected != null) {
      final boolean shouldRespect = !respected;
      DebugLog.instance.debug("ProfileMenuDialogFragment", "Toggle respect userId=" + this.getMemberDisplay().getUserId() + ", set=" + shouldRespect);
      Activity activity = getActivity();
      final Context context;
      if (activity != null) {
        // The application context outlives this fragment, so the success toast and
        // ToggleErrorHandler can still use it after dismiss().
        context = activity.getApplicationContext();
      } else {
        context = null;
      }

      // This subscription is not added to disposables, so clearing them in onDestroyView after
      // dismiss() does not cancel the save.
      this.getRespectViewModel().setRespectUser(this.getMemberDisplay().getUserId(), shouldRespect).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action() {
        @Override
        public final void run() {
          DebugLog.instance.debug("ProfileMenuDialogFragment", "Success toggle respect. isRespect=" + shouldRespect);
          // Updates the shared MemberDisplay before branching, so any later rebind shows the new
          // state.
          MyPageNavigator.getMember(MyPageNavigator.this).setRespected(shouldRespect);
          // If isAdded() holds, the views are rebound; otherwise the outcome is reported by a toast
          // naming the member.
          if (MyPageNavigator.this.isAdded()) {
            MyPageNavigator.updateMemberViews(MyPageNavigator.this, MyPageNavigator.getMember(MyPageNavigator.this));
          } else {
            String message = shouldRespect ? context.getString(R.string.respect_added, MyPageNavigator.getMember(MyPageNavigator.this).getNickname()) : context.getString(R.string.respect_removed, MyPageNavigator.getMember(MyPageNavigator.this).getNickname());
            Toast.makeText(context, (CharSequence) message, Toast.LENGTH_SHORT).show();
          }

        }
      }, new ToggleErrorHandler(context));
      // Runs right after subscribing, so the success handler can run after the fragment is
      // removed, which is the case the isAdded() check covers.
      dismiss();
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // An empty login id counts as logged out; the login dialog goes on the parent fragment manager
    // because this sheet dismisses itself right after.
    if (UserRepository.INSTANCE.getLoginUserId().length() == 0) {
      // 로그인하지 않은 경우 로그인 안내를 띄운다.
      LoginRequiredDialog.Companion loginDialog = LoginRequiredDialog.Companion;
      FragmentManager fragmentManager = this.getParentFragmentManager();
      loginDialog.show(fragmentManager);
      this.dismiss();
    } else if (UserRepository.INSTANCE.getLoginUserId().equals(this.getMemberDisplay().getUserId())) {
      // 자기 자신이면 내 마이페이지로 이동한다.
      MyPageActivity.IntentFactory intentFactory = MyPageActivity.companion;
      Context context = this.requireContext();
      // For the viewer's own profile the default my-page intent is used, with no member id or
      // nickname passed.
      Intent intent = intentFactory.createDefaultIntent(context);
      this.startActivity(intent);
      this.dismiss();
    } else {
      ((Button) this.getChildView(ViewIds.myPageButton)).setOnClickListener(new View.OnClickListener() {
        @Override
        public final void onClick(View it) {
          // Opens the member's my-page with their id and nickname, then closes the sheet.
          MyPageActivity.IntentFactory intentFactory = MyPageActivity.companion;
          Context context = MyPageNavigator.this.requireContext();
          MemberDisplay member = MyPageNavigator.getMember(MyPageNavigator.this);
          String userId = member.getUserId();
          member = MyPageNavigator.getMember(MyPageNavigator.this);
          String nickname = member.getNickname();
          Intent intent = intentFactory.createIntent(context, userId, nickname);
          MyPageNavigator.this.startActivity(intent);
          MyPageNavigator.this.dismiss();
        }
      });
      ((Button) this.getChildView(ViewIds.respectButton)).setOnClickListener(new View.OnClickListener() {
        @Override
        public final void onClick(View it) {
          MyPageNavigator.toggleRespectFromButton(MyPageNavigator.this);
        }
      });
      ((Button) this.getChildView(ViewIds.noteButton)).setOnClickListener(new View.OnClickListener() {
        @Override
        public final void onClick(View it) {
          NoteSendActivity.Launcher launcher = NoteSendActivity.launcher;
          Context context = MyPageNavigator.this.requireContext();
          MemberDisplay member = MyPageNavigator.getMember(MyPageNavigator.this);
          Intent intent = launcher.createIntent(context, member);
          // FLAG_ACTIVITY_SINGLE_TOP reuses a NoteSendActivity already at the top of the task
          // instead of stacking a second one.
          intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
          MyPageNavigator.this.startActivity(intent);
          MyPageNavigator.this.dismiss();
        }
      });
      ((Button) this.getChildView(ViewIds.closeButton)).setOnClickListener(new View.OnClickListener() {
        @Override
        public final void onClick(View it) {
          MyPageNavigator.this.dismiss();
        }
      });
      MemberDisplay member = this.getMemberDisplay();
      // Binds before fetching, so level, name and company show at once while the respect button
      // waits for a known state.
      this.bindMember(member);
      // post queues the fetch on the view's message queue, so it runs on the main thread after
      // onViewCreated returns.
      view.post(new Runnable() {
        @Override
        public final void run() {
          MyPageNavigator.runFetchRespect(MyPageNavigator.this);
        }
      });
    }
  }

  /**
   * Empties the view cache so lookups after the view is recreated reach the new hierarchy.
   */
  public void clearViewCache() {
    HashMap cache;
    if (this.viewCache != null) {
      cache = this.viewCache;
      cache.clear();
    }

  }

  // id로 찾은 뷰를 캐시해 두고 재사용한다.
  public View getChildView(int viewId) {
    if (this.viewCache == null) {
      this.viewCache = new HashMap();
    }

    // Returns null without caching while the fragment has no view; a found view is reused until
    // clearViewCache, and a null result is looked up again on the next call.
    View view = (View) this.viewCache.get(viewId);
    if (view == null) {
      View root = this.getView();
      if (root == null) {
        return null;
      }

      view = root.findViewById(viewId);
      this.viewCache.put(viewId, view);
    }

    return view;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
    return inflater.inflate(R.layout.fragment_profile_menu_dialog, container, false);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // clear, unlike dispose, keeps the CompositeDisposable usable, so a fetch added for the next
    // view stays active.
    this.disposables.clear();
    // Drops views of the destroyed hierarchy so getChildView cannot hand them out later.
    this.clearViewCache();
  }

  public static final class Companion {
    public final void show(FragmentManager manager, MemberDisplay memberDisplay) {
      MyPageNavigator navigator = new MyPageNavigator();
      Bundle args = new Bundle();
      args.putParcelable("arg.MEMBER_DISPLAY", (Parcelable) memberDisplay);
      navigator.setArguments(args);
      // The tag includes the user id, so sheets for different members get distinct tags.
      navigator.show(manager, "profile_menu_dialog_" + memberDisplay.getUserId());
    }

    private Companion() {
    }

    public Companion(DefaultConstructorMarker $constructor_marker) {
      this();
    }
  }

  /**
   * Entry point for callers: FACTORY.show(manager, member) creates the sheet with its argument and
   * shows it.
   */
  public static final Companion FACTORY = new Companion(null);
}
