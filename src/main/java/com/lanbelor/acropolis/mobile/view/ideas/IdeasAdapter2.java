/*
 * Binds a paged list of Ideas items to one row layout and keeps each row's view and join counts in
 * step with changes made after loading. onCreateItemViewHolder builds the row and attaches a click
 * listener that looks up the item at click time and passes it to the IdeasView2 handler.
 * onBindItem fills the row from its item, using one shared DecimalFormat for counts and one shared
 * date format for the open/close period. addJoinCount and incrementViewCount find an item by
 * ideasId, change it in place and call notifyItemChanged so that only that row is bound again.
 */
package com.lanbelor.acropolis.mobile.view.ideas;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbelor.acropolis.mobile.GlideApp;
import com.lanbelor.acropolis.mobile.GlideRequests;
import com.lanbelor.acropolis.mobile.R;
import com.lanbelor.acropolis.mobile.ViewIds;
import com.lanbelor.acropolis.mobile.model.data.Ideas;
import com.lanbelor.acropolis.mobile.util.DateFormats;
import com.lanbelor.acropolis.mobile.extensions.DateUtilsKt;
import com.lanbelor.acropolis.mobile.extensions.GlideExtensionsKt;
import com.lanbelor.acropolis.mobile.extensions.TextViewUtilsKt;
import com.lanbelor.acropolis.mobile.view.common.BaseViewHolder;
import com.lanbelor.acropolis.mobile.view.common.LoadMoreAdapter;

import kotlin.jvm.internal.Intrinsics;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Iterator;

/**
 * 아이디어 항목 목록에 대한 어댑터.
 */
public final class IdeasAdapter2 extends LoadMoreAdapter<Ideas> {

    /**
     * The same object goes to the LoadMoreAdapter superclass in the constructor, so it receives
     * both row clicks and load-more requests.
     */
    private final IdeasView2 handler;
    private final SimpleDateFormat dateFormat;
    /**
     * Built once and reused for every bind; "#,###" groups thousands, e.g. 1234567 becomes
     * "1,234,567" where the grouping separator is a comma.
     */
    private final DecimalFormat countFormat;

    /**
     * Codes "1", "2" and "4" each set a label, a background and a text colour and return early.
     * Code "3", any other code and null all fall through to the shared tail below. An unknown code
     * is shown as its raw text, e.g. "7" displays "7".
     */
    private void bindStatus(TextView textView, String statusCode) {
        if (statusCode != null) {
            switch (statusCode) {
                case "1":
                    textView.setText(R.string.ideas_status_pending);
                    textView.setBackgroundResource(R.drawable.background_ideas_status_pending_close);
                    TextViewUtilsKt.setTextColorFromId(textView,R.color.black);
                    return;
                case "2":
                    textView.setText(R.string.ideas_status_open);
                    textView.setBackgroundResource(R.drawable.background_ideas_status_open);
                    TextViewUtilsKt.setTextColorFromId(textView,R.color.purpley);
                    return;
                case "4":
                    textView.setText(R.string.ideas_status_completed);
                    textView.setBackgroundResource(R.drawable.background_ideas_status_completed);
                    TextViewUtilsKt.setTextColorFromId(textView,R.color.squash);
                    return;
                case "3":
                    textView.setText(R.string.ideas_status_close);
                    break;
                default:
                    textView.setText(statusCode);
                    break;
            }
        } else {
            // A null code still reaches the shared tail, so a recycled row does not keep the
            // previous item's background or colour.
            textView.setText((CharSequence)statusCode);
        }
        // Every path that does not return early resets both the background and the colour here,
        // because the TextView may still carry the style of another status from an earlier bind.
        textView.setBackgroundResource(R.drawable.background_ideas_status_pending_close);
        TextViewUtilsKt.setTextColorFromId(textView, R.color.pinkish_grey_five);
    }

    @Override
    public int getBaseItemViewType(int position) {
        // Every item row uses type 1; onCreateItemViewHolder throws for any other type.
        return 1;
    }

    @Override
    public void onBindItem(BaseViewHolder<Ideas> holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        // Only holders whose getLayoutId() returns 1 are filled; any other holder is left as it
        // is.
        if (holder.getLayoutId() == 1) {
            Ideas item = this.getItems().get(position);
            View itemView = holder.itemView;
            Intrinsics.checkNotNullExpressionValue(itemView, "itemView");
            Resources resources = itemView.getResources();
            ImageView photoImageView = (ImageView)holder.findCachedView(ViewIds.photoImageView);
            Intrinsics.checkNotNullExpressionValue(photoImageView, "photoImageView");
            CharSequence photoPath = item.getPhotoPath();
            // The image view is hidden when photoPath is null or empty, but the Glide load below
            // still runs, and it always uses getThumbnailPath rather than photoPath.
            boolean gone = photoPath == null || photoPath.length() == 0;
            photoImageView.setVisibility(gone ? View.GONE : View.VISIBLE);
            GlideRequests requests = GlideApp.with((ImageView)holder.findCachedView(ViewIds.photoImageView));
            Intrinsics.checkNotNullExpressionValue(requests, "GlideApp.with(photoImageView)");
            GlideExtensionsKt.loadDrawableWithBaseUrl(requests, item.getThumbnailPath()).centerCrop().into((ImageView)holder.findCachedView(ViewIds.photoImageView));
            TextView statusTextView = (TextView)holder.findCachedView(ViewIds.statusTextView);
            Intrinsics.checkNotNullExpressionValue(statusTextView, "statusTextView");
            this.bindStatus(statusTextView, item.getStatusCode());
            // The local statusTextView is reused for each of the following text views once the
            // status is bound.
            statusTextView = (TextView)holder.findCachedView(ViewIds.viewCountTextView);
            Intrinsics.checkNotNullExpressionValue(statusTextView, "viewCountTextView");
            statusTextView.setText((CharSequence)this.countFormat.format((long)item.getViewCount()));
            statusTextView = (TextView)holder.findCachedView(ViewIds.joinCountTextView);
            Intrinsics.checkNotNullExpressionValue(statusTextView, "joinCountTextView");
            // The formatted join count is the only argument to the join_count_format string, e.g.
            // 1500 is inserted as "1,500".
            statusTextView.setText((CharSequence)resources.getString(R.string.join_count_format, new Object[]{this.countFormat.format((long)item.getJoinCount())}));
            statusTextView = (TextView)holder.findCachedView(ViewIds.titleTextView);
            Intrinsics.checkNotNullExpressionValue(statusTextView, "titleTextView");
            statusTextView.setText((CharSequence)item.getTitle());
            statusTextView = (TextView)holder.findCachedView(ViewIds.periodTextView);
            Intrinsics.checkNotNullExpressionValue(statusTextView, "periodTextView");
            // Both the open and the close date go through the same weekday date format and become
            // the two arguments of period_format.
            statusTextView.setText((CharSequence)resources.getString(R.string.period_format, new Object[]{DateUtilsKt.formatDate(item.getOpenDate(), this.dateFormat), DateUtilsKt.formatDate(item.getCloseDate(), this.dateFormat)}));
        }

    }

    @Override
    public BaseViewHolder<Ideas> onCreateItemViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        // Any view type other than 1 throws IllegalStateException instead of falling back to the
        // item layout.
        if (viewType != 1) {
            throw new IllegalStateException("Must be implement view type holder. actual=" + viewType);
        } else {
            BaseViewHolder holder = BaseViewHolder.Companion.create$default(BaseViewHolder.Companion, R.layout.item_ideas, parent, viewType, null, 8, null);
            // The listener is attached once per created holder rather than on every bind, and it
            // reads the position only when clicked, so it stays correct after the holder is
            // rebound to another item.
            holder.itemView.setOnClickListener(new ItemClickListener(holder, this));
            return holder;
        }
    }

    /**
     * Scans the items in order, counting the index until ideasId equals an item's id, where
     * Intrinsics.areEqual also treats two nulls as equal. If the iterator runs out, the index
     * becomes -1 and nothing changes. Only the first match is updated. count may be negative: with
     * joinCount 5 and count -1 the row then shows 4.
     */
    public final void addJoinCount(String ideasId, int count) {
        Intrinsics.checkNotNullParameter(ideasId, "ideasId");
        Iterator<Ideas> iterator = this.getItems().iterator();
        int index = 0;
        while (true) {
            if (!iterator.hasNext()) {
                index = -1;
                break;
            }
            if (Intrinsics.areEqual(ideasId, iterator.next().getIdeasId())) {
                break;
            }
            index++;
        }

        if (index != -1) {
            Ideas item = this.getItems().get(index);
            item.setJoinCount(item.getJoinCount() + count);
            // Rebinding only this row makes onBindItem format the new count with countFormat.
            this.notifyItemChanged(index);
        }

    }

    /**
     * Uses the same first-match lookup as addJoinCount but always adds exactly one to the view
     * count; an unknown id changes nothing.
     */
    public final void incrementViewCount(String ideasId) {
        Intrinsics.checkNotNullParameter(ideasId, "ideasId");
        Iterator<Ideas> iterator = this.getItems().iterator();
        int index = 0;
        while (true) {
            if (!iterator.hasNext()) {
                index = -1;
                break;
            }
            if (Intrinsics.areEqual(ideasId, iterator.next().getIdeasId())) {
                break;
            }
            index++;
        }

        if (index != -1) {
            Ideas item = this.getItems().get(index);
            item.setViewCount(item.getViewCount() + 1);
            this.notifyItemChanged(index);
        }

    }

    /**
     * Keeps the holder and the adapter rather than an item, so the item is resolved from the
     * holder's position when the click happens.
     */
    static final class ItemClickListener implements View.OnClickListener {
        final BaseViewHolder<Ideas> viewHolder;
        final IdeasAdapter2 adapter;

        ItemClickListener(BaseViewHolder<Ideas> viewHolder, IdeasAdapter2 adapter) {
            this.viewHolder = viewHolder;
            this.adapter = adapter;
        }

        @Override
        public final void onClick(View it) {
            IdeasView2 handler = this.adapter.handler;
            int position = this.viewHolder.getAdapterPosition();
            // getAdapterPosition returns -1 (RecyclerView.NO_POSITION) when the holder no longer
            // has a position in the adapter, for example while it is being removed, and the click
            // is then ignored.
            if (position == -1) {
                return;
            }
            Ideas item = this.adapter.getItems().get(position);
            handler.onIdeasClicked(item);
        }
    }

    public IdeasAdapter2(IdeasView2 mHandler){
        super(mHandler);
        Intrinsics.checkNotNullParameter(mHandler, "mHandler");
        this.handler = mHandler;
        this.dateFormat = DateFormats.INSTANCE.weekdayDateFormat();
        this.countFormat = new DecimalFormat("#,###");
    }
}
