/*
 * Adapter for a paged knowledge list that, for the Insight type only, puts a pick header row at
 * position 0 when a result carries pick content or pick hashtags. setResult settles header
 * visibility before passing the items to the base adapter. While the header shows, getItemCount,
 * getBaseItemViewType, toDataIndex and updateViewState all shift positions by one. The header
 * holder is built with a section id chosen from the type name and is kept so release can reset its
 * pager. Item rows get an ItemClickListener that reports the tapped Knowledge.
 */
package com.lanbelor.acropolis.mobile.view.knowledge;

import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;

import com.lanbelor.acropolis.mobile.model.data.AcroContent;
import com.lanbelor.acropolis.mobile.model.data.Knowledge;
import com.lanbelor.acropolis.mobile.model.data.KnowledgeViewState;
import com.lanbelor.acropolis.mobile.model.data.ListResult;
import com.lanbelor.acropolis.mobile.pick.PickHeaderHolder;
import com.lanbelor.acropolis.mobile.view.common.BaseViewHolder;
import com.lanbelor.acropolis.mobile.view.common.LoadMoreAdapter;

import java.util.Collection;
import java.util.Iterator;
import java.util.Objects;

import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.CollectionsKt;

public final class KnowledgeAdapter extends LoadMoreAdapter<Knowledge> {

  public static final Companion companion = new Companion();

  private final FragmentManager fragmentManager;
  private final KnowledgeSelectListener listener;
  private final AcroContent.TypeName typeName;
  /**
   * True only while the header occupies position 0; every adapter position is then one ahead of
   * its data index.
   */
  private boolean showHeader;
  /**
   * Most recently created header holder, kept so release can reset its pager; it stays null if no
   * header was ever created.
   */
  private PickHeaderHolder<Knowledge> headerHolder;

  public KnowledgeAdapter(FragmentManager fragmentManager, AcroContent.TypeName typeName, KnowledgeSelectListener listener) {
    super(listener);
    this.fragmentManager = fragmentManager;
    this.typeName = typeName;
    this.listener = listener;
  }

  /**
   * These static accessors let ItemClickListener reach the private index mapping and listener.
   */
  public static final int dataIndexFor(KnowledgeAdapter adapter, int position) {
    return adapter.toDataIndex(position);
  }

  public static final KnowledgeSelectListener listenerOf(KnowledgeAdapter adapter) {
    return adapter.listener;
  }

  private final int toDataIndex(int position) {
    // Example: with the header shown, adapter position 3 maps to data index 2; without it,
    // position 3 stays 3.
    return showHeader ? position - 1 : position;
  }

  private final void setHeaderVisible(boolean visible) {
    // Non-Insight types never show the header, whatever the result holds.
    boolean z = visible && typeName == AcroContent.TypeName.Insight;
    if (z != showHeader) {
      showHeader = z;
      // Notifications are sent only when visibility actually changes, so repeated results with the
      // same visibility insert or remove nothing.
      if (z)
        notifyItemInserted(0);
      else
        notifyItemRemoved(0);
    }
  }

  // View type 0 is the pick header at position 0, 1 is a regular item.
  @Override
  public int getBaseItemViewType(int position) {
    return showHeader && position == 0 ? 0 : 1;
  }

  @Override
  public void onBindItem(BaseViewHolder<Knowledge> holder, int position) {
    // A holder whose layout id is 0 receives the two pick lists; any other holder binds the item
    // at the header-shifted index.
    if (holder.getLayoutId() == 0)
      holder.onContentLoaded(getPickContentList(), getPickHashTagList());
    else
      holder.bind(getItem(toDataIndex(position)), position);
  }

  @Override
  public BaseViewHolder<Knowledge> onCreateItemViewHolder(ViewGroup parent, int viewType) {
    BaseViewHolder<Knowledge> holder;
    if (viewType == 0) {
      String sectionId;
      // Picks the section id handed to the header from the type name; a type not listed here
      // throws.
      switch (typeName) {
        case All:
          sectionId = "2";
          break;
        case Link:
          sectionId = "3";
          break;
        case Insight:
          sectionId = "4";
          break;
        case OpenSpace:
          sectionId = "5";
          break;
        case Cafe:
          sectionId = "6";
          break;
        case Contest:
          sectionId = "8";
          break;
        case MyCompany:
          sectionId = "10";
          break;
        default:
          throw new NoWhenBranchMatchedException();
      }

      final PickHeaderHolder<Knowledge> pickHolder =
          PickHeaderHolder.Companion.create(fragmentManager, parent, viewType, sectionId);
      holder = pickHolder;
      // Remembered for release; a later header creation replaces the reference.
      headerHolder = pickHolder;
      Objects.requireNonNull(holder);
    } else {
      final KnowledgeViewHolder viewHolder =
          KnowledgeViewHolder.Companion.create(parent, viewType);
      holder = viewHolder;
      viewHolder.itemView.setOnClickListener(new ItemClickListener(viewHolder, this));
    }

    return holder;
  }

  @Override
  public int getItemCount() {
    // Adds one row to the base count for the header, for example 20 becomes 21.
    return showHeader ? super.getItemCount() + 1 : super.getItemCount();
  }

  @Override
  public void setResult(ListResult<Knowledge> items) {
    final Collection pickContentList = items.getPickContentList();
    // The header is wanted when either pick list is non-empty; a null list counts as empty.
    boolean flag = pickContentList == null || pickContentList.isEmpty();
    final boolean hasPicks;
    if (!flag) {
      hasPicks = true;
    } else {
      final Collection pickHashTagList = items.getPickHashTagList();
      hasPicks = pickHashTagList != null && !pickHashTagList.isEmpty();
    }
    // Header visibility is settled, with its insert or remove at 0, before the base adapter
    // receives the new items.
    setHeaderVisible(hasPicks);
    super.setResult(items);
  }

  public final void release() {
    final PickHeaderHolder<Knowledge> header = headerHolder;
    if (header != null)
      header.resetPager();
  }

  public final void updateViewState(KnowledgeViewState state) {
    // Linear search for the first item whose content id equals the state's; position stays -1 when
    // none matches.
    final Iterator it = getItems().iterator();
    int index = 0;
    int position;
    while (true) {
      if (!it.hasNext()) {
        position = -1;
        break;
      }
      final Object next = it.next();
      // Entries that are not Knowledge compare with a null id.
      final Knowledge item = next instanceof Knowledge ? (Knowledge) next : null;
      if (Objects.equals(item != null ? item.getContentId() : null, state.getContentId())) {
        position = index;
        break;
      }

      ++index;
    }

    // getOrNull returns null for -1, so an unmatched state changes nothing and sends no
    // notification.
    final Knowledge knowledge = CollectionsKt.getOrNull(getItems(), position);
    if (knowledge != null) {
      knowledge.setCurrentEduTime(state.getCurrentEduTime());
      knowledge.setFirstEnd(state.getFirstEndYn());
      // The data index is shifted back to an adapter position, for example data index 4 refreshes
      // row 5 while the header shows.
      notifyItemChanged(showHeader ? position + 1 : position);
    }
  }

  public static final class Companion {

    private Companion() {
    }
  }
}
