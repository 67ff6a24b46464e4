/*
 * Shows one ranking tab as a RecyclerView whose adapter comes from a Single. The tab index in the
 * arguments picks which view model requests run and how their results become rows. Members get
 * RankingUserAdapter, with this fragment as its RankingEventListener. Companies and contents are
 * turned into title and detail string pairs for the private RowAdapter. show subscribes on the
 * main thread, sets the adapter and toggles the empty text, and onDestroyView clears the
 * subscriptions.
 */
package com.lanbelor.acropolis.mobile.view.ranking;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanbelor.acropolis.mobile.R;
import com.lanbelor.acropolis.mobile.ViewIds;
import com.lanbelor.acropolis.mobile.model.data.Ranking;
import com.lanbelor.acropolis.mobile.view.mypage.MyPageNavigator;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

/**
 * One tab of RankingPagerAdapter: members (fetchUserRanking), companies (fetchCompanyRanking) or
 * contents (fetchContentRanking, then fetchPopularContents). A member row opens the profile sheet.
 */
public final class RankingFragment extends Fragment implements RankingEventListener {
    /**
     * The factory methods store tab index 0, 1 or 2 in the arguments, so the tab survives
     * recreation.
     */
    public static final Factory FACTORY = new Factory();
    private static final String ARG_TAB = "arg.RANKING_TAB";

    private final CompositeDisposable disposables = new CompositeDisposable();

    public static final class Factory {
        private Factory() {
        }

        private RankingFragment newInstance(int tab) {
            RankingFragment fragment = new RankingFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_TAB, tab);
            fragment.setArguments(args);
            return fragment;
        }

        public RankingFragment newFirstTabInstance() {
            return newInstance(0);
        }

        public RankingFragment newSecondTabInstance() {
            return newInstance(1);
        }

        public RankingFragment newThirdTabInstance() {
            return newInstance(2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ranking, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView list = view.findViewById(ViewIds.rankingRecyclerView);
        list.setLayoutManager(new LinearLayoutManager(list.getContext()));
        // Scoped to this fragment, so each tab gets its own RankingViewModel.
        RankingViewModel model = ViewModelProviders.of(this).get(RankingViewModel.class);
        // Any index other than 0 or 1 falls through to the contents tab.
        switch (requireArguments().getInt(ARG_TAB)) {
            case 0:
                show(model.fetchUserRanking().map(it -> new RankingUserAdapter(this, it.getItems())));
                break;
            case 1:
                show(model.fetchCompanyRanking().map(it -> {
                    List<String[]> rows = new ArrayList<>();
                    for (Ranking.Company company : it.getItems()) {
                        // Example: a company ranked 3 that is the member's own reads "3. " plus
                        // its name, a space and the my-company label; the detail line formats its
                        // points.
                        rows.add(new String[]{company.getRanking() + ". " + company.getCompName()
                            + (company.isMyCompany() ? " " + getString(R.string.ranking_my_company) : ""),
                            getString(R.string.ranking_point_format, company.getPoint())});
                    }
                    return new RowAdapter(rows);
                }));
                break;
            default:
                // zip waits for both requests and fails if either fails, so the tab shows ranked
                // contents, a heading row and popular contents, or else only the load error.
                show(Single.zip(model.fetchContentRanking(), model.fetchPopularContents("A"), (ranked, popular) -> {
                    List<String[]> rows = new ArrayList<>();
                    for (Ranking.Content content : ranked.getItems()) {
                        rows.add(new String[]{content.getRanking() + ". " + content.getTitle(), content.getNickname()});
                    }
                    // A heading row with an empty detail separates the two lists; because of it
                    // this adapter always has at least one row, so the empty text stays hidden
                    // even when both lists are empty.
                    rows.add(new String[]{getString(R.string.ranking_popular_contents), ""});
                    for (Ranking.PopularContent content : popular) {
                        rows.add(new String[]{content.getRanking() + ". " + content.getTitle(), content.getNickname()});
                    }
                    return new RowAdapter(rows);
                }));
        }
    }

    private void show(Single<? extends RecyclerView.Adapter<?>> adapter) {
        // Views are looked up at subscribe time, so this needs a created view; results arrive on
        // the main thread.
        RecyclerView list = requireView().findViewById(ViewIds.rankingRecyclerView);
        TextView empty = requireView().findViewById(ViewIds.emptyTextView);
        disposables.add(adapter.observeOn(AndroidSchedulers.mainThread()).subscribe(it -> {
            list.setAdapter(it);
            // The empty text shows only for an adapter with no rows; an error replaces its text
            // with the failure message.
            empty.setVisibility(it.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        }, error -> {
            empty.setText(R.string.ranking_load_failed);
            empty.setVisibility(View.VISIBLE);
        }));
    }

    @Override
    public void onUserClick(Ranking.User user) {
        // The child fragment manager ties the profile sheet to this tab.
        MyPageNavigator.FACTORY.show(getChildFragmentManager(), user.getDisplay());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // clear, not dispose, keeps the composite usable when the pager creates this fragment's
        // view again.
        disposables.clear();
    }

    /** Two-line rows: title, then detail. */
    private static final class RowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Each entry is a pair: index 0 goes to text1 and index 1 to text2.
         */
        private final List<String[]> rows;

        RowAdapter(List<String[]> rows) {
            this.rows = rows;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View row = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
            // An anonymous holder is enough because binding looks up both text views each time.
            return new RecyclerView.ViewHolder(row) { };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView.findViewById(android.R.id.text1)).setText(rows.get(position)[0]);
            ((TextView) holder.itemView.findViewById(android.R.id.text2)).setText(rows.get(position)[1]);
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }
    }
}
