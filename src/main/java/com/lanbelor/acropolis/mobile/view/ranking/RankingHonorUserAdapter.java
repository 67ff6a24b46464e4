/*
 * Binds rows of three ranking users, each held as a Triple, to a layout with three profile views,
 * and attaches a separate click listener to each view when the holder is created. The listeners
 * read the row back through itemsOf and pass the chosen user to the listener given at
 * construction. That listener also serves as the base adapter's load-more listener. findSelfIndex
 * lets the owner find the current user's row so it can scroll there.
 */
package com.lanbelor.acropolis.mobile.view.ranking;

import android.view.View;
import android.view.ViewGroup;

import com.lanbelor.acropolis.mobile.R;
import com.lanbelor.acropolis.mobile.ViewIds;
import com.lanbelor.acropolis.mobile.model.data.Ranking;
import com.lanbelor.acropolis.mobile.view.common.BaseViewHolder;
import com.lanbelor.acropolis.mobile.view.common.UserProfileView;
import com.lanbelor.acropolis.mobile.view.common.LoadMoreAdapter;

import java.util.Iterator;
import java.util.List;

import kotlin.Triple;

public final class RankingHonorUserAdapter extends LoadMoreAdapter {
  private final RankingHonorUserListener listener;

  public RankingHonorUserAdapter(RankingHonorUserListener mHandler) {
    super(mHandler);
    listener = mHandler;
  }

  /**
   * These static accessors let the per-slot click listener classes reach the listener and the
   * items list.
   */
  public static final RankingHonorUserListener listenerOf(RankingHonorUserAdapter adapter) {
    return adapter.listener;
  }

  public static final List itemsOf(RankingHonorUserAdapter adapter) {
    return adapter.getItems();
  }

  /**
   * There is only one item type. onCreateItemViewHolder rejects every other value, so the two must
   * change together.
   */
  @Override
  public int getBaseItemViewType(int i) {
    return 1;
  }

  @Override
  public void onBindItem(BaseViewHolder holder, int position) {
    Triple my_Triple = null;
    // Binding happens only for holders whose layout id is 1. Other holders are left unbound.
    if (holder.getLayoutId() == 1) {
      my_Triple = (Triple)getItems().get(position);
      UserProfileView UserProfileView = (UserProfileView)holder.findCachedView(ViewIds.firstUserProfileView);
      boolean flag;
      // An empty slot hides its profile view. Such slots occur in the last row when the list size
      // is not a multiple of three. Because the slot is hidden, a recycled holder never shows a
      // previous row's user there.
      if (my_Triple.getFirst() == null) {
        flag = true;
      } else {
        flag = false;
      }
      byte byte0;
      Ranking.User user;
      if (flag) {
        // INVISIBLE rather than GONE keeps the empty slot's space, so the remaining profiles
        // do not shift.
        byte0 = View.INVISIBLE;
      } else {
        byte0 = View.VISIBLE;
      }
      UserProfileView.setVisibility(byte0);
      user = (Ranking.User)my_Triple.getFirst();
      if (user != null) {
        com.lanbelor.acropolis.mobile.view.common.UserProfileView.bindMemberDefault(UserProfileView, user.getDisplay(), false, 2, null);
      }
      // The second and third slots repeat the same steps: show or hide the view, then bind the
      // user if there is one.
      UserProfileView = (UserProfileView)holder.findCachedView(ViewIds.secondUserProfileView);
      if (my_Triple.getSecond() == null) {
        flag = true;
      } else {
        flag = false;
      }
      if (flag) {
        byte0 = View.INVISIBLE;
      } else {
        byte0 = View.VISIBLE;
      }
      UserProfileView.setVisibility(byte0);
      user = (Ranking.User)my_Triple.getSecond();
      if (user != null) {
        com.lanbelor.acropolis.mobile.view.common.UserProfileView.bindMemberDefault(UserProfileView, user.getDisplay(), false, 2, null);
      }
      UserProfileView = (UserProfileView)holder.findCachedView(ViewIds.thirdUserProfileView);
      if (my_Triple.getThird() != null) {
        flag = true;
      } else {
        flag = false;
      }
      if (flag) {
        byte0 = View.VISIBLE;
      } else {
        byte0 = View.INVISIBLE;
      }
      UserProfileView.setVisibility(byte0);
      user = (Ranking.User)my_Triple.getThird();
      if (user != null) {
        com.lanbelor.acropolis.mobile.view.common.UserProfileView.bindMemberDefault(UserProfileView, user.getDisplay(), false, 2, null);
      }
    }
  }

  @Override
  public BaseViewHolder<Triple<Ranking.User, Ranking.User, Ranking.User>> onCreateItemViewHolder(ViewGroup parent, int viewType) {
    if (viewType != 1) {
      throw new IllegalStateException((new StringBuilder("Must be implement view type holder. actual=")).append(viewType).toString());
    }
    // Click listeners are attached once per holder, not on every bind. They look up the row by the
    // holder's position at tap time, so they stay correct after the holder is recycled.
    BaseViewHolder basevh = BaseViewHolder.Companion.create$default(BaseViewHolder.Companion, R.layout.item_ranking_honor_user, parent, viewType, null, 8, null);
    ((UserProfileView)basevh.itemView.findViewById(ViewIds.firstUserProfileView)).setOnClickListener(new FirstUserClickListener(basevh, this));
    ((UserProfileView)basevh.itemView.findViewById(ViewIds.secondUserProfileView)).setOnClickListener(new SecondUserClickListener(basevh, this));
    ((UserProfileView)basevh.itemView.findViewById(ViewIds.thirdUserProfileView)).setOnClickListener(new ThirdUserClickListener(basevh, this));
    return basevh;
  }

  // Index of the first row that holds the current user, or -1 if there is none.
  public final int findSelfIndex() {
    int i = 0;
    Iterator iterator = getItems().iterator();
    while (iterator.hasNext()) {
      Triple my_Triple = (Triple) iterator.next();
      // flag2 stays true while no checked slot holds the current user, and empty slots count as
      // not the user. Example: rows (a,b,c), (d,self,null) give 1. Row 0 passes all three checks
      // and increments i; row 1 fails on its second slot and returns.
      boolean flag2 = true;
      Ranking.User first = (Ranking.User) my_Triple.getFirst();
      if (first != null) {
        flag2 = !first.isSelf();
      }
      if (flag2) {
        Ranking.User second = (Ranking.User) my_Triple.getSecond();
        if (second != null) {
          flag2 = !second.isSelf();
        }
        if (flag2) {
          Ranking.User third = (Ranking.User) my_Triple.getThird();
          if (third != null) {
            flag2 = !third.isSelf();
          }
          if (flag2) {
            ++i;
            continue;
          }
        }
      }
      return i;
    }
    return -1;
  }
}
