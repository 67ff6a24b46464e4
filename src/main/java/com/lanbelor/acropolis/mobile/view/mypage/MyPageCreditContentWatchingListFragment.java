/*
 * Shows the content a user has been watching, drawn page by page from the activity-scoped
 * MyPageViewModel through the base class's fetch cycle. It supplies a titled empty message, picks
 * tracking parameters by whether a user id is present, and keeps its own view-lookup cache in
 * place of the base one. Instances come from Companion.newInstance, which stores the user id where
 * the base class reads it.
 */
package com.lanbelor.acropolis.mobile.view.mypage;

import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.ViewModelProviders;

import com.lanbelor.acropolis.mobile.R;
import com.lanbelor.acropolis.mobile.model.data.AcroContent;
import com.lanbelor.acropolis.mobile.model.data.ListResult;
import com.lanbelor.acropolis.mobile.query.SplunkParams;
import com.lanbelor.acropolis.mobile.util.DebugLog;

import java.util.HashMap;

import io.reactivex.Observable;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class MyPageCreditContentWatchingListFragment extends MyPageContentListFragment {
    public static final Companion Companion = new Companion(null);
    /**
     * Activity-scoped, so this list shares its MyPageViewModel with other fragments in the same
     * activity.
     */
    private final Lazy viewModelLazy = LazyKt.lazy(new Function0<MyPageViewModel>() {
        public final MyPageViewModel invoke() {
            return ViewModelProviders.of(requireActivity()).get(MyPageViewModel.class);
        }
    });
    private HashMap viewCache10;

    private final MyPageViewModel getCreditViewModel() {
        return (MyPageViewModel) this.viewModelLazy.getValue();
    }

    @Override
    protected String emptyMessage() {
        return getString(R.string.no_watching_content);
    }

    @Override
    public Observable<ListResult<AcroContent>> fetchContentList(String userId, int pageNo) {
        StringBuilder sb = new StringBuilder();
        sb.append("Observable credit content watching content list. userId=");
        sb.append(userId);
        sb.append(", pageNo=");
        sb.append(pageNo);
        DebugLog.instance.debug("MyPageCreditContentWatchingListFragment", sb.toString());
        return getCreditViewModel().fetchRecentContents(userId, pageNo);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    @Override
    protected SplunkParams getSplunkPage() {
        // Anonymous viewers, meaning no user id argument, get different page parameters from
        // signed-in ones. Both are used on every detail screen opened from this list.
        return isAnonymousUser() ? new SplunkParams("11") : new SplunkParams("14");
    }

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * A null id gives an anonymous list, because the base class reads a missing or null
         * "extra.USER_ID" as anonymous.
         */
        public final MyPageCreditContentWatchingListFragment newInstance(String str) {
            MyPageCreditContentWatchingListFragment myPageCreditContentWatchingListFragment = new MyPageCreditContentWatchingListFragment();
            Bundle bundle = new Bundle();
            bundle.putString("extra.USER_ID", str);
            Unit unit = Unit.INSTANCE;
            myPageCreditContentWatchingListFragment.setArguments(bundle);
            return myPageCreditContentWatchingListFragment;
        }
    }

    @Override
    public void clearViewCache() {
        HashMap hashMap = this.viewCache10;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    @Override
    public View findCachedView(int i) {
        if (this.viewCache10 == null) {
            this.viewCache10 = new HashMap();
        }
        View view = (View) this.viewCache10.get(Integer.valueOf(i));
        if (view == null) {
            View view2 = getView();
            if (view2 == null) {
                return null;
            }
            view = view2.findViewById(i);
            this.viewCache10.put(Integer.valueOf(i), view);
        }
        return view;
    }
}
