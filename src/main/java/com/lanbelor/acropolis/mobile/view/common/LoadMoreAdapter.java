/*
 * Keeps a growing list of items for a RecyclerView. While the paging data says another page
 * exists, it adds one extra row at the end with view type 100, which stands for loading more.
 * Results arrive through setResult or appendResult, which store the paging data and the optional
 * pick lists and clear the loading flag. A scroll listener registered on attach watches for that
 * last row coming into view and calls requestNextPage, which sets the loading flag and asks the
 * listener for the next page number. Subclasses create and bind the real item rows.
 */
package com.lanbelor.acropolis.mobile.view.common;

import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanbelor.acropolis.mobile.model.data.AcroContent;
import com.lanbelor.acropolis.mobile.model.data.HashTag;
import com.lanbelor.acropolis.mobile.model.data.ListResult;
import com.lanbelor.acropolis.mobile.model.data.ListResultKt;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * 페이징 가능한 [RecyclerView.Adapter]
 */
public abstract class LoadMoreAdapter<T> extends RecyclerView.Adapter<BaseViewHolder<T>> {
    /**
     * 페이징을 위한 Listener
     */
    public interface LoadMoreListener {
        void onLoadMore(int nextPage);

        final class LoadMoreListenerDefaults {
            public static void onLoadMore(LoadMoreListener loadMoreListener, int nextPage) {
            }
        }
    }

    public static final Companion companion = new Companion(null);
    private List<? extends AcroContent> pickContentList;
    private List<HashTag> pickHashTagList;
    private RecyclerView recyclerView;
    private final List<T> items;
    private boolean loadMoreEnabled = true;
    /**
     * Added on attach and removed on detach. Its findLastVisiblePosition is also used by
     * isLastItemVisible.
     */
    private final LoadMoreAdapter<T>.ScrollListener scrollListener = new ScrollListener();
    private ListResult.Paging paging;
    private final LoadMoreListener loadMoreListener;

    /**
     * True from requestNextPage until a result is appended, loadMoreWithDelay runs or setLoading
     * clears it. While true, it blocks repeat page requests.
     */
    private boolean loading;

    public LoadMoreAdapter(final LoadMoreListener loadMoreListener) {
        super();
        this.items = new ArrayList<>();
        this.loadMoreListener = loadMoreListener;
    }

    public LoadMoreAdapter() {
        this(null);
    }

    // loadMoreListener defaults to null when bit 0 of the mask is set
    public LoadMoreAdapter(LoadMoreListener loadMoreListener, int i, DefaultConstructorMarker marker) {
        this((i & 1) != 0 ? null : loadMoreListener);
    }

    /**
     * True only for the last row while paging is on. For example, 20 items with a next page give a
     * count of 21, so position 20 is the load-more row.
     */
    private final boolean isLoadMorePosition(int position) {
        return loadMoreEnabled && hasNextPage() && getItemCount() == position + 1;
    }

    public void addItems(List<? extends T> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Pick lists are replaced only when the result carries them, so a page without them keeps the
     * earlier ones. Paging is always replaced.
     */
    public void appendResult(ListResult<T> items) {
        loading = false;
        paging = items.getPaging();
        List<AcroContent> pickContentList = items.getPickContentList();
        if (pickContentList != null)
            this.pickContentList = pickContentList;
        List<HashTag> pickHashTagList = items.getPickHashTagList();
        if (pickHashTagList != null)
            this.pickHashTagList = pickHashTagList;
        this.items.addAll(items.getItems());
        notifyDataSetChanged();
    }

    public final void appendResultWithoutNotify(ListResult<T> items) {
        loading = false;
        paging = items.getPaging();
        List<AcroContent> pickContentList = items.getPickContentList();
        if (pickContentList != null)
            this.pickContentList = pickContentList;
        List<HashTag> pickHashTagList = items.getPickHashTagList();
        if (pickHashTagList != null)
            this.pickHashTagList = pickHashTagList;
        this.items.addAll(items.getItems());
    }

    public void clear() {
        items.clear();
        paging = null;
        pickContentList = null;
        pickHashTagList = null;
        notifyDataSetChanged();
    }

    public final void requestNextPage() {
        // Fires only when the last row is the load-more row. Loading is set before the callback so
        // later scroll events are ignored, and it stays set even when there is no listener.
        if (loading || !isLoadMorePosition(getItemCount() - 1)) {
            return;
        }
        loading = true;
        if (loadMoreListener != null) {
            loadMoreListener.onLoadMore(getNextPage());
        }
    }

    /**
     * Unchecked cast to whatever type the caller expects. Only positions below the item count, not
     * counting the extra row, are valid.
     */
    public final <ITEM> ITEM getItem(int position) {
        return (ITEM) items.get(position);
    }

    public final int indexOfItem(T item) {
        return items.indexOf(item);
    }

    public abstract void onBindItem(BaseViewHolder<T> holder, int position);

    public int getBaseItemViewType(int position) {
        return super.getItemViewType(position);
    }

    protected final List<T> getItems() {
        return items;
    }

    public abstract BaseViewHolder<T> onCreateItemViewHolder(ViewGroup parent, int viewType);

    public final List<AcroContent> getPickContentList() {
        return (List<AcroContent>) pickContentList;
    }

    public final List<HashTag> getPickHashTagList() {
        return pickHashTagList;
    }

    public final boolean hasNextPage() {
        return ListResultKt.getHasNextPage(paging);
    }

    /**
     * When the load-more row is showing, this turns paging off so the count drops by one and the
     * row is removed. After 1000 ms it turns paging back on and reinserts the row at the same
     * position. The delayed step is posted only on the attached RecyclerView.
     */
    public final void loadMoreWithDelay() {
        if (loadMoreEnabled) {
            loading = false;
            final int lastPosition = getItemCount() - 1;
            if (isLoadMorePosition(lastPosition)) {
                loadMoreEnabled = false;
                notifyItemRemoved(lastPosition);
                ViewGroup recyclerView = this.recyclerView;
                if (recyclerView != null) {
                    recyclerView.postDelayed(new Runnable() {
                        @Override
                        public final void run() {
                            loadMoreEnabled = true;
                            notifyItemInserted(lastPosition);
                        }
                    }, 1000L);
                }
            }
        }
    }

    /**
     * A lookup result of -1 gives false. Otherwise this returns true when the last visible row is
     * the load-more row, using the same test as isLoadMorePosition.
     */
    public final boolean isLastItemVisible() {
        RecyclerView recyclerView = this.recyclerView;
        if (recyclerView != null) {
            int lastVisiblePosition = scrollListener.findLastVisiblePosition(recyclerView);
            if (lastVisiblePosition < 0) {
                return false;
            }
            if (loadMoreEnabled && hasNextPage() && getItemCount() == lastVisiblePosition + 1) {
                return true;
            }
        }
        return false;
    }

    public final int getNextPage() {
        return ListResultKt.getNextPage(paging);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder<T> holder, int position) {
        // Layout id 100 matches the load-more view type, so that holder is never passed to
        // onBindItem.
        if (holder.getLayoutId() != 100) {
            onBindItem(holder, position);
        }
    }

    @Override
    public BaseViewHolder<T> onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 100) {
            return LoadMoreViewHolder.FACTORY.create(parent, viewType);
        }
        return onCreateItemViewHolder(parent, viewType);
    }

    public void replaceItems(List<? extends T> items) {
        this.items.clear();
        addItems(items);
    }

    protected final void setLoading(boolean loading) {
        this.loading = loading;
    }

    /**
     * Clears items and pick lists first, so the result replaces the content rather than extending
     * it.
     */
    public void setResult(ListResult<T> items) {
        this.items.clear();
        pickContentList = null;
        pickHashTagList = null;
        appendResult(items);
    }

    public final void setResultWithoutNotify(ListResult<T> items) {
        this.items.clear();
        pickContentList = null;
        pickHashTagList = null;
        appendResultWithoutNotify(items);
    }

    @Override
    public int getItemCount() {
        int size = items.size();
        // The extra row exists only while there is a next page and loadMoreEnabled is true.
        return hasNextPage() && loadMoreEnabled ? size + 1 : size;
    }

    @Override
    public int getItemViewType(int position) {
        return isLoadMorePosition(position) ? 100 : getBaseItemViewType(position);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // The stored view is what loadMoreWithDelay posts its delayed step on.
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(this.scrollListener);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = null;
        recyclerView.removeOnScrollListener(this.scrollListener);
    }

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * 스크롤 리스너
     */
    private final class ScrollListener extends RecyclerView.OnScrollListener {
        public ScrollListener() {
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int i, int i2) {
            super.onScrolled(recyclerView, i, i2);

            // With no scroll distance, a layout pass that already shows the last row still
            // triggers a request when nested scrolling is on.
            if (i2 == 0 && recyclerView.isNestedScrollingEnabled() &&
                    findLastVisiblePosition(recyclerView) == getItemCount() - 1) {
                requestNextPage();
            }

            // Any vertical scroll that brings the last row into view asks for the next page, and
            // requestNextPage filters out repeats.
            if (i2 != 0 && (getItemCount() - 1 == findLastVisiblePosition(recyclerView))){
                    requestNextPage();
                }
            }

        /**
         * Returns -1 for layout managers other than these two, and isLastItemVisible treats that
         * as not visible.
         */
        public final int findLastVisiblePosition(RecyclerView recyclerView) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                return ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
            }
            if (layoutManager instanceof GridLayoutManager) {
                return ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
            }
            return -1;
        }
    }
}
