/*
 * Lets the user search members by nickname and pick one to add. Each search runs
 * viewModel.searchMembers for one page and shows results through a NotificationMemberAdapter in
 * add-button mode. Page 1 drives the full-screen progress, empty and error states, while later
 * pages are appended through the adapter's load-more callback. Picking a member publishes it to
 * the activity-scoped OpenClassAuthoringViewModel and closes the screen with a back press. The
 * view model is set in onActivityCreated and the adapter in onViewCreated, so searching before
 * both have run would fail. Subscriptions are cleared when the view is destroyed and disposed with
 * the fragment.
 */
package com.lanbelor.acropolis.mobile.view.openclass.authoringtool;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanbelor.acropolis.mobile.R;
import com.lanbelor.acropolis.mobile.ViewIds;
import com.lanbelor.acropolis.mobile.extensions.RecyclerViewUtilsKt;
import com.lanbelor.acropolis.mobile.extensions.ViewExtensionsKt;
import com.lanbelor.acropolis.mobile.model.data.ListResult;
import com.lanbelor.acropolis.mobile.model.data.Member;
import com.lanbelor.acropolis.mobile.view.common.ProgressController;
import com.lanbelor.acropolis.mobile.view.common.ProgressView;
import com.lanbelor.acropolis.mobile.view.common.SearchView;

import java.util.HashMap;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.rxkotlin.DisposableKt;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class UserSearchFragment extends Fragment implements SearchView.OnSearchClickListener, NotificationMemberAdapter.MemberActionListener {

    /**
     * Created lazily on first lookup and cleared in onDestroyView so a new view hierarchy never
     * receives views from the old one.
     */
    private HashMap _$_findViewCache;
    /**
     * Obtained from the host activity, so other fragments of that activity see the same members
     * and titles.
     */
    private OpenClassAuthoringViewModel viewModel;
    /**
     * Null until the first onSearch; later pages reuse it so paging continues the same query.
     */
    private String lastNickname;

    @Override
    public void onLoadMore(final int page) {
        this.searchUsers(page);
    }

    public static final void retrySearch(UserSearchFragment fragment, final int page) {
        fragment.searchUsers(page);
    }

    private final CompositeDisposable disposables = new CompositeDisposable();
    private NotificationMemberAdapter adapter;

    private void searchUsers(final int page) {
        // Results are observed on the main thread because the callbacks touch views. Only page 1
        // switches the screen to full progress, leaving earlier results hidden while a new query
        // loads.
        Disposable disposable = viewModel.searchMembers(this.lastNickname, page).observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(new Consumer<Disposable>() {
            @Override
            public final void accept(Disposable it) {
                if (page == 1) {
                    ProgressController.Defaults.setProgressMode$default((ProgressView)UserSearchFragment.this._$_findCachedViewById(ViewIds.progressView), false, 1, null);
                }

            }
        }).subscribe(new Consumer<ListResult<Member>>() {
            @Override
            public final void accept(ListResult<Member> it) {
                ((ProgressView)UserSearchFragment.this._$_findCachedViewById(ViewIds.progressView)).showContent();
                if (page == 1) {
                    // A first page with no items shows an empty state naming the searched
                    // nickname.
                    if (it.getItems().isEmpty()) {
                        ProgressController.Defaults.setEmptyMode$default((ProgressView)UserSearchFragment.this._$_findCachedViewById(ViewIds.progressView), false, 1, null).setTitle(UserSearchFragment.this.getString(R.string.no_search_user, UserSearchFragment.access$getMLastNickname$p(UserSearchFragment.this))).setDescriptionRes(R.string.no_search_result_desc);
                    } else {
                        // A non-empty first page replaces whatever an earlier query had loaded.
                        UserSearchFragment.adapterOf( UserSearchFragment.this).setResult(it);
                    }
                } else {
                    // Pages after the first are appended to the rows already loaded.
                    UserSearchFragment.adapterOf( UserSearchFragment.this).appendResult(it);
                }

            }
        }, new SearchErrorConsumer<>(this, page));
        Intrinsics.checkNotNullExpressionValue(disposable, "mViewModel.searchUser(mL…     }\n                })");
        // Kept until onDestroyView clears all pending searches at once, or onDestroy disposes them.
        DisposableKt.addTo(disposable, this.disposables);
    }

    public void clearViewCache() {
        if (_$_findViewCache != null) {
            this._$_findViewCache.clear();
        }

    }

    @Override
    public void onViewCreated( View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        ((RecyclerView)this._$_findCachedViewById(ViewIds.recyclerView)).setLayoutManager(new LinearLayoutManager(((RecyclerView)this._$_findCachedViewById(ViewIds.recyclerView)).getContext()));
        // Mask 2 sets showAddButton to true, so rows show add buttons and taps arrive at
        // onMemberAddRequested.
        adapter = new NotificationMemberAdapter(this, false, 2, null);
        ((RecyclerView)this._$_findCachedViewById(ViewIds.recyclerView)).setAdapter(adapter);
        RecyclerViewUtilsKt.addGridDivider((RecyclerView)this._$_findCachedViewById(ViewIds.recyclerView), R.dimen.member_grid_margin, 1);
        ((SearchView)this._$_findCachedViewById(ViewIds.searchView)).setOnSearchClickListener(this);
        ((ProgressView)this._$_findCachedViewById(ViewIds.progressView)).showContent();
    }

    /**
     * Returns null once getView() is null. A view not found is cached as null, and a null entry is
     * looked up again on the next call.
     */
    public View _$_findCachedViewById(int id) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }

        View view = (View)this._$_findViewCache.get(id);
        if (view == null) {
            View root = this.getView();
            if (root == null) {
                return null;
            }

            view = root.findViewById(id);
            this._$_findViewCache.put(id, view);
        }

        return view;
    }

    @Override
    public void onMemberClicked( Member item) {
        Intrinsics.checkNotNullParameter(item, "item");
        // Row taps only happen when the add button is hidden, which this screen's adapter does not
        // do, so the default no-op is enough.
        NotificationMemberAdapter.MemberActionListener.MemberActionDefaults.onMemberClickedDefault(this, item);
    }

    @Override
    public void onMemberAddRequested( Member item) {
        Intrinsics.checkNotNullParameter(item, "item");
        // The member is published before leaving, so the previous screen can read it from the
        // shared view model.
        this.viewModel.publishMember(item);
        ComponentActivity activity = this.getActivity();
        if (activity != null) {
            // Going back closes this screen once a member is chosen.
            activity.onBackPressed();
        }

    }

    @Override
    public void onSearch( String searchText) {
        Intrinsics.checkNotNullParameter(searchText, "searchText");
        // A new query always starts again from page 1 and replaces the earlier results.
        this.lastNickname = searchText;
        this.searchUsers(1);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.setHasOptionsMenu(true);
        // Scoped to the activity, not the fragment, so the view model outlives this screen and is
        // shared with the screen it returns to.
        ViewModel model = ViewModelProviders.of(this.requireActivity()).get(OpenClassAuthoringViewModel.class);
        Intrinsics.checkNotNullExpressionValue(model, "ViewModelProviders.of(re…oolViewModel::class.java)");
        this.viewModel = (OpenClassAuthoringViewModel)model;
    }

    @Override
    public void onCreateOptionsMenu( Menu  menu,  MenuInflater  inflater) {
        Intrinsics.checkNotNullParameter(menu, "menu");
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // Removes the host's menu items while this screen is shown.
        menu.clear();
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        return inflater.inflate(R.layout.fragment_notification_user_search, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // dispose() makes the container drop any later additions at once, which fits here because
        // the fragment is finished.
        this.disposables.dispose();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // clear() disposes running searches but keeps the container usable, since the fragment may
        // create a new view and search again.
        this.disposables.clear();
        this.clearViewCache();
    }

    @Override
    public void onResume() {
        super.onResume();
        OpenClassAuthoringViewModel model = this.viewModel;
        // Each time the screen resumes, the shared title is set and the keyboard is hidden so the
        // list is visible.
        String title = this.getString(R.string.search_notification_user);
        Intrinsics.checkNotNullExpressionValue(title, "getString(R.string.search_notification_user)");
        model.publishTitle(title);
        View view = this.getView();
        if (view != null) {
            ViewExtensionsKt.hideKeyboard(view);
        }

    }

    /**
     * Throws if called before onViewCreated has created the adapter.
     */
    public static final NotificationMemberAdapter adapterOf(UserSearchFragment fragment) {
        NotificationMemberAdapter adapter = fragment.adapter;
        if (adapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mAdapter");
        }

        return adapter;
    }

    /**
     * Used only for the empty-state title, which runs after onSearch has set the nickname.
     */
    public static final String access$getMLastNickname$p(UserSearchFragment fragment) {
        String nickname = fragment.lastNickname;
        if (nickname == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mLastNickname");
        }

        return nickname;
    }
    /**
     * A shared factory that creates new instances of this fragment.
     */
    public static final UserSearchFragment.UserSearchFactory factory = new UserSearchFragment.UserSearchFactory(null);

    public static final class UserSearchFactory {
        private UserSearchFactory() {
        }

        public final UserSearchFragment create() {
            return new UserSearchFragment();
        }

        public UserSearchFactory(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
