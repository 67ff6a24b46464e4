/*
 * Lists saved search queries, each row showing the query text and its date in a dot-style date
 * format. SearchHistoryFragment pushes each new list through setItems, which replaces the items
 * and redraws every row. At creation, each row's body and delete button get click listeners that
 * send the tapped item back to the SearchHistoryListener given to the constructor. A null list
 * shows as empty.
 */
package com.lanbelor.acropolis.mobile.view.search;

import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanbelor.acropolis.mobile.R;
import com.lanbelor.acropolis.mobile.ViewIds;
import com.lanbelor.acropolis.mobile.model.data.SearchHistory;
import com.lanbelor.acropolis.mobile.util.DateFormats;
import com.lanbelor.acropolis.mobile.extensions.DateUtilsKt;
import com.lanbelor.acropolis.mobile.view.common.BaseViewHolder;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.text.SimpleDateFormat;
import java.util.List;

public final class SearchHistoryAdapter extends RecyclerView.Adapter<BaseViewHolder<SearchHistory>> {

    @NotNull
    private final SimpleDateFormat dateFormat;
    /**
     * Null until the first setItems call. It is replaced as a whole and never edited in place
     * here.
     */
    private List<SearchHistory> items;

    @Nullable
    public final List<SearchHistory> getItems() {
        return this.items;
    }

    public final void setItems(@Nullable List<SearchHistory> value) {
        this.items = value;
        // Every row is rebound, because no difference between the old and new lists is worked out.
        this.notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NotNull BaseViewHolder<SearchHistory> holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");

        List<SearchHistory> items = this.items;
        // Binding only happens for positions below getItemCount, which is 0 when items is null, so
        // this check holds whenever rows are bound.
        Intrinsics.checkNotNull(items);
        SearchHistory item = items.get(position);
        TextView searchKeywordTextView = (TextView)holder.findCachedView(ViewIds.searchKeywordTextView);
        Intrinsics.checkNotNullExpressionValue(searchKeywordTextView, "holder.searchKeywordTextView");
        searchKeywordTextView.setText((CharSequence)item.getQuery());
        TextView dateTextView = (TextView)holder.findCachedView(ViewIds.dateTextView);
        Intrinsics.checkNotNullExpressionValue(dateTextView, "holder.dateTextView");
        // The one dateFormat built in the constructor is reused for every row rather than created
        // per bind.
        dateTextView.setText((CharSequence) DateUtilsKt.formatDate(item.getDate(), this.dateFormat)); // 날짜 세팅
        
    }

    @NotNull
    public final SearchHistoryListener getListener() {
        return this.listener;
    }

    @NotNull
    @Override
    public BaseViewHolder<SearchHistory> onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");

        BaseViewHolder viewHolder = BaseViewHolder.Companion.create$default(BaseViewHolder.Companion, R.layout.item_search_history, parent, 0, null, 12, null);

        // Listeners are attached once per holder and look up the item by adapter position at click
        // time, so they stay correct after the holder is recycled for another row.
        viewHolder.getContainerView().setOnClickListener((OnClickListener)(new HistoryItemClickListener(viewHolder, this)));

        ((ImageButton)viewHolder.findCachedView(ViewIds.deleteButton)).setOnClickListener((OnClickListener)(new HistoryDeleteClickListener(viewHolder, this)));

        return viewHolder;
    }

    @Override
    public int getItemCount() {
        List<SearchHistory> items = this.items;
        // A null list counts as 0 rows.
        return items != null ? items.size() : 0;
    }

    public SearchHistoryAdapter(@NotNull SearchHistoryListener mHandler) {
        Intrinsics.checkNotNullParameter(mHandler, "mHandler");
        this.listener = mHandler;
        // The format is created once per adapter and shared by all rows.
        this.dateFormat = DateFormats.INSTANCE.dotDateFormat();
    }

    private final SearchHistoryListener listener;
}
