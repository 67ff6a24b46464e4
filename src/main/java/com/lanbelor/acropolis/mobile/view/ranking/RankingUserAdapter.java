/*
 * Shows ranked users in a RecyclerView, with each row displaying the user's rank number and
 * profile. onCreateViewHolder inflates a row and attaches an ItemClickListener to it. That
 * listener reads the users list and the event listener back through the static getters to report
 * the tapped user. The list is fixed at construction and may be null, which shows as zero rows.
 */
package com.lanbelor.acropolis.mobile.view.ranking;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanbelor.acropolis.mobile.R;
import com.lanbelor.acropolis.mobile.ViewIds;
import com.lanbelor.acropolis.mobile.model.data.Ranking;
import com.lanbelor.acropolis.mobile.view.common.BaseViewHolder;
import com.lanbelor.acropolis.mobile.view.common.UserProfileView;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class RankingUserAdapter extends RecyclerView.Adapter<BaseViewHolder<Ranking.User>> {

    private final RankingEventListener listener;
    /**
     * Kept exactly as passed in; a null list is treated as empty by getItemCount.
     */
    private final List<Ranking.User> users;

    public RankingUserAdapter(@NotNull RankingEventListener mListener, List<Ranking.User> users) {
        Intrinsics.checkNotNullParameter(mListener, "mListener");
        this.listener = mListener;
        this.users = users;
    }

    /**
     * Static accessors let ItemClickListener read the private fields from outside the class.
     */
    public static final List getUsers(RankingUserAdapter adapter) {
        return adapter.users;
    }

    public static final RankingEventListener getListener(RankingUserAdapter adapter) {
        return adapter.listener;
    }

    @Override
    public void onBindViewHolder(@NotNull BaseViewHolder<Ranking.User> holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        List<Ranking.User> users = this.users;
        Intrinsics.checkNotNull(users);
        
        // RecyclerView binds only positions below getItemCount, which is 0 for a null list, so the
        // list is non-null whenever this runs.
        Ranking.User user = users.get(position);
        
        // 유저의 랭킹 텍스트 넣기
        TextView rankingTextView = (TextView) holder.findCachedView(ViewIds.rankingTextView);
        Intrinsics.checkNotNullExpressionValue(rankingTextView, "rankingTextView");
        rankingTextView.setText(String.valueOf(user.getRanking()));
        
        // 유저의 이미지와 이름 등등의 세팅
        UserProfileView userProfileView = (UserProfileView) holder.findCachedView(ViewIds.userProfileView);
        UserProfileView.bindMemberDefault(userProfileView, user.getDisplay(), false, 2, null);
    }

    @NotNull
    @Override
    public BaseViewHolder<Ranking.User> onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        
        // Inflates item_ranking_user under parent through the BaseViewHolder factory.
        BaseViewHolder viewHolder = BaseViewHolder.Companion.create$default(BaseViewHolder.Companion, R.layout.item_ranking_user, parent, 0, null, 12, null);
        
        // The click listener is attached once per holder at creation rather than on each bind. It
        // finds the user from the holder's adapter position at click time, so recycled holders
        // still report the right row.
        viewHolder.getContainerView().setOnClickListener(new ItemClickListener(viewHolder, this));
        
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        List<Ranking.User> users = this.users;
        // A null list gives 0 rows instead of throwing.
        return users != null ? users.size() : 0;
    }
    
}
