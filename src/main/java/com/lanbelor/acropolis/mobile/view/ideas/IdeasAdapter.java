/*
 * Builds one scrolling list for an idea: an optional detail header at the top, an optional
 * add-entry row after it, and then the loaded entries. Whether each header row exists depends on
 * the detail and canJoin fields. entryAt, getBaseItemViewType, getItemCount and removeEntry all
 * shift between adapter positions and entry indexes by the same header count, so they must stay in
 * step. The header embeds two nested lists whose adapters are created lazily and refilled on every
 * header bind. Taps on entries, the open button and the add button are passed to the IdeasView
 * handler.
 */
package com.lanbelor.acropolis.mobile.view.ideas;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.lanbelor.acropolis.mobile.GlideApp;
import com.lanbelor.acropolis.mobile.R;
import com.lanbelor.acropolis.mobile.ViewIds;
import com.lanbelor.acropolis.mobile.model.data.Ideas;
import com.lanbelor.acropolis.mobile.util.DateFormats;
import com.lanbelor.acropolis.mobile.extensions.DateUtilsKt;
import com.lanbelor.acropolis.mobile.extensions.GlideExtensionsKt;
import com.lanbelor.acropolis.mobile.extensions.RecyclerViewUtilsKt;
import com.lanbelor.acropolis.mobile.view.common.BaseViewHolder;
import com.lanbelor.acropolis.mobile.view.common.LoadMoreAdapter;
import com.lanbelor.acropolis.mobile.view.common.UserProfileView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Iterator;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class IdeasAdapter extends LoadMoreAdapter<Ideas.Entry> {

    /**
     * Formats entry dates in the entry rows; it is set once in the constructor.
     */
    private final SimpleDateFormat dateFormat;
    /**
     * Formats the open and close dates shown as the idea's period in the detail header.
     */
    private final SimpleDateFormat periodFormat;

    /**
     * Created on first access and then reused, so every detail header holder shares this one
     * extras adapter instance.
     */
    private final Lazy<ExtrasAdapter> extrasAdapter = LazyKt.lazy(new Function0<ExtrasAdapter>() {
        @Override
        public final ExtrasAdapter invoke() {
            return new ExtrasAdapter(getHandler());
        }
    });

    /**
     * Uses the same lazy, single-instance pattern as the extras adapter; its item count also
     * drives the attachment section visibility set up in onCreateItemViewHolder.
     */
    private final Lazy<AttachmentAdapter<Ideas.Attachment>> attachmentsAdapter = LazyKt.lazy(new Function0<AttachmentAdapter<Ideas.Attachment>>() {
        @Override
        public final AttachmentAdapter<Ideas.Attachment> invoke() {
            return new AttachmentAdapter<>(getHandler());
        }
    });

    /**
     * Converts an adapter position to an entry index by skipping the header rows. For example,
     * with both a detail and canJoin present, adapter position 2 maps to entry 0. A position that
     * lands on a header gives an index below zero, so this must only be called for entry rows.
     */
    private final Ideas.Entry entryAt(int position) {
        if (detail != null) position--;
        if (canJoin) position--;

        return getItems().get(position);
    }

    private final AttachmentAdapter<Ideas.Attachment> getAttachmentsAdapter() {
        return attachmentsAdapter.getValue();
    }

    private final ExtrasAdapter getExtrasAdapter() {
        return extrasAdapter.getValue();
    }

    private final IdeasView handler;

    /**
     * Null until setDetail is called; while it is null there is no detail header row.
     */
    private Ideas.Detail detail;

    /**
     * When true, the add-entry row is added to the list; it is set directly by setCanJoin or
     * derived inside setDetail.
     */
    private boolean canJoin;


    public final IdeasView getHandler() {
        return handler;
    }

    // View types: 1 = detail header, 2 = entry, 3 = add-entry row
    @Override
    public int getBaseItemViewType(int position) {
        // Only positions 0 and 1 can be header rows. With detail null and canJoin true, position 0
        // is the add row (3) and position 1 is already an entry. With both present, 0 is the
        // header (1) and 1 is the add row (3). Every other position is an entry.
        switch (position) {
            case 0:
                if (detail != null) return 1;
                if (canJoin) return 3;
                break;
            case 1:
                if (detail != null) {
                    if (canJoin) return 3;
                }
                break;
        }
        return 2;
    }

    @Override
    public void onBindItem(BaseViewHolder<Ideas.Entry> holder, int position) {
        boolean openable;

        switch (holder.getLayoutId()) {
            case 1:
                // Groups thousands, so a view count of 12345 shows as 12,345.
                final DecimalFormat countFormat = new DecimalFormat("#,###");

                final View itemView = holder.itemView;
                final Resources resources = itemView.getResources();

                if (detail != null) {
                    final Ideas info = detail.getInfo();
                    TextView titleTextView = (TextView) holder.findCachedView(ViewIds.titleTextView);
                    titleTextView.setText(info.getTitle());

                    TextView dateTextView = (TextView) holder.findCachedView(ViewIds.dateTextView);
                    dateTextView.setText(DateFormats.INSTANCE.dotDateFormat().format(info.getCreateDate()));

                    TextView viewCountTextView = (TextView) itemView.findViewById(ViewIds.viewCountTextView);
                    viewCountTextView.setText(countFormat.format(info.getViewCount()));

                    TextView joinCountTextView = (TextView) itemView.findViewById(ViewIds.joinCountTextView);
                    joinCountTextView.setText(resources.getString(R.string.join_count_format,
                            countFormat.format(info.getJoinCount())));

                    ImageView photoView = (ImageView) itemView.findViewById(ViewIds.photoImageView);
                    GlideExtensionsKt.loadDrawableWithBaseUrl(GlideApp.with(photoView), info.getPhotoPath())
                            .placeholder(R.drawable.icon_notfile)
                            .into(photoView);

                    // The photo request above is still made, but the view is hidden when the path
                    // is null or only whitespace.
                    boolean photoVisible = !(info.getPhotoPath() == null || StringsKt.isBlank(info.getPhotoPath()));
                    photoView.setVisibility(photoVisible ? View.VISIBLE : View.GONE);

                    TextView contentTextView = (TextView) itemView.findViewById(ViewIds.contentTextView);
                    contentTextView.setText(info.getContent());

                    TextView periodTextView = (TextView) itemView.findViewById(ViewIds.periodTextView);
                    periodTextView.setText(resources.getString(R.string.period_format,
                            DateUtilsKt.formatDate(info.getOpenDate(), periodFormat),
                            DateUtilsKt.formatDate(info.getCloseDate(), periodFormat)));

                    Button openButton = (Button) itemView.findViewById(ViewIds.openButton);
                    // The open button shows only when the status code is "4" and there is at least
                    // one result file; a null or empty result file list hides it.
                    openable = Intrinsics.areEqual(info.getStatusCode(), "4")
                            && !(detail.getResultFiles() == null || detail.getResultFiles().isEmpty());

                    openButton.setVisibility(openable ? View.VISIBLE : View.GONE);
                    openButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getHandler().onOpenFirstAttachment();
                        }
                    });

                    // The nested lists are refilled from the current detail each time the header
                    // binds, with null lists treated as empty.
                    getExtrasAdapter().replaceItems(detail.getExtras() == null ? CollectionsKt.emptyList() : detail.getExtras());
                    getAttachmentsAdapter().replaceItems(detail.getAttachments() == null ? CollectionsKt.emptyList() : detail.getAttachments());
                }

                break;
            case 2:
                final Ideas.Entry entry = entryAt(position);
                // An entry's content is shown only when it is public or marked as self; otherwise
                // the row shows a placeholder title and is not clickable.
                final boolean visible = entry.isPublic() || entry.isSelf();

                final View cardView = holder.itemView;
                final Resources resources1 = cardView.getResources();

                // Own entries are drawn activated and with a lavender stroke, which sets them
                // apart from other entries.
                cardView.setActivated(entry.isSelf());
                cardView.setClickable(visible);

                MaterialCardView itemCardView = (MaterialCardView) holder.findCachedView(ViewIds.itemCardView);
                itemCardView.setStrokeColor(ResourcesCompat.getColor(resources1, entry.isSelf() ?
                        R.color.lavender : R.color.white_twelve, null));

                TextView titleTextView = (TextView) holder.findCachedView(ViewIds.titleTextView);
                titleTextView.setText(visible ? entry.getTitle() : resources1.getString(R.string.open_private));

                TextView dateTextView = (TextView) holder.findCachedView(ViewIds.dateTextView);
                dateTextView.setText(DateUtilsKt.formatDate(entry.getDate(), dateFormat));

                UserProfileView userProfileView = (UserProfileView) holder.findCachedView(ViewIds.userProfileView);
                UserProfileView.bindMemberDefault(userProfileView, entry.getWriter(), false, 2, null);

                ImageView iconView = (ImageView) holder.findCachedView(ViewIds.iconImageView);
                int iconResource;
                // Private entries get a lock icon. Public ones show an attach icon only when they
                // have an attachment. Resource 0 clears the image, so a recycled row does not keep
                // an old icon.
                if (!entry.isPublic()) iconResource = R.drawable.icon_lock;
                else iconResource = (entry.getAttachment() != null) ? R.drawable.icon_attach : 0;

                iconView.setImageResource(iconResource);

                break;
        }
    }

    @Override
    public BaseViewHolder<Ideas.Entry> onCreateItemViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder<Ideas.Entry> holder;

        switch (viewType) {
            case 1:
                holder = BaseViewHolder.Companion.create$default(BaseViewHolder.Companion, R.layout.item_ideas_detail, parent, viewType, null, 8, null);

                // Both nested lists use the lazily created shared adapters, so they show whatever
                // the last header bind put into them.
                RecyclerView extrasRecyclerView = holder.itemView.findViewById(ViewIds.extraRecyclerView);
                extrasRecyclerView.setLayoutManager(new LinearLayoutManager(extrasRecyclerView.getContext()));
                extrasRecyclerView.setAdapter(getExtrasAdapter());

                RecyclerView attachmentsRecyclerView = holder.itemView.findViewById(ViewIds.attachRecyclerView);
                attachmentsRecyclerView.setLayoutManager(new LinearLayoutManager(attachmentsRecyclerView.getContext()));
                attachmentsRecyclerView.setAdapter(getAttachmentsAdapter());

                // Registers a listener on the attachments adapter that hides the attachment label
                // and list whenever the adapter has no items and shows them otherwise. The
                // listener looks up those views through this holder's itemView.
                RecyclerViewUtilsKt.onChanged(getAttachmentsAdapter(), new Function1<RecyclerView.Adapter<?>, Unit>() {
                    public final void updateAttachVisibility(RecyclerView.Adapter<?> receiver) {
                        boolean visible = receiver.getItemCount() != 0;

                        final View itemView = holder.itemView;

                        TextView attachLabelView = itemView.findViewById(ViewIds.attachLabelTextView);
                        attachLabelView.setVisibility(visible ? View.VISIBLE : View.GONE);

                        RecyclerView attachRecyclerView = itemView.findViewById(ViewIds.attachRecyclerView);
                        attachRecyclerView.setVisibility(!visible ? View.GONE : View.VISIBLE);
                    }

                    @Override
                    public Unit invoke(RecyclerView.Adapter<?> p1) {
                        updateAttachVisibility(p1);
                        return Unit.INSTANCE;
                    }
                });

                break;
            case 2:
                holder = BaseViewHolder.Companion.create$default(BaseViewHolder.Companion, R.layout.item_ideas_entry, parent, viewType, null, 8, null);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A position of -1 means the holder is not currently tied to an adapter
                        // position, for example during a removal, so the tap is ignored.
                        int position = holder.getAdapterPosition();
                        if (position == -1) {
                            return;
                        }
                        // The adapter position still includes the header rows; getEntry maps it to
                        // the right entry through entryAt.
                        getHandler().onEntryClicked(getEntry(IdeasAdapter.this, position));
                    }
                });

                break;
            case 3:
                holder = BaseViewHolder.Companion.create$default(BaseViewHolder.Companion, R.layout.item_ideas_entry_add, parent, viewType, null, 8, null);

                Button addButton = (Button) holder.findCachedView(ViewIds.addButton);
                addButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The add row only forwards the tap to the handler.
                        getHandler().onOpenIdeasDetail();
                    }
                });

                break;
            default:
                throw new IllegalStateException("Must be implement view type holder. actual=" + viewType);
        }
        return holder;
    }

    @Override
    public int getItemCount() {
        // Adds one row for the detail header and one for the add row on top of the base count; for
        // example, a base count of 5 with both present gives 7.
        int count = super.getItemCount();
        if (detail != null) count += 1;
        if (canJoin) count += 1;

        return count;
    }

    public final void removeEntry(String entryId) {
        Iterator<Ideas.Entry> iterator = getItems().iterator();

        int position = -1;
        int index = 0;

        // Scans for the first entry whose id equals entryId. Kotlin's null-aware equality is used,
        // so a null entryId matches an entry with a null id.
        while (iterator.hasNext()) {
            Ideas.Entry entry = iterator.next();
            if (Intrinsics.areEqual(entry.getEntryId(), entryId)) {
                position = index;
                break;
            }
            index++;
        }

        // An unknown id leaves the list unchanged and sends no notification.
        if (position != -1) {
            getItems().remove(position);
            // Adapter positions are shifted by the header rows
            int headerCount = (detail != null ? 1 : 0) + (canJoin ? 1 : 0);
            // For example, removing entry index 0 while both header rows are present notifies
            // adapter position 2.
            notifyItemRemoved(position + headerCount);
        }
    }

    public final void setDetail(Ideas.Detail detail) {
        this.detail = detail;
        // canJoin is recomputed from the detail and overrides any earlier setCanJoin value. It is
        // true only when the user has not joined and the status code is "2". A null detail throws
        // here.
        this.canJoin = !this.detail.getInfo().isJoined() && Intrinsics.areEqual(
                this.detail.getInfo().getStatusCode(), "2");

        // A full refresh is used because header rows may appear or disappear, which shifts every
        // entry position.
        notifyDataSetChanged();
    }

    public final void setCanJoin(boolean canJoin) {
        // This value holds until the next setDetail call, which recomputes it.
        this.canJoin = canJoin;
        notifyDataSetChanged();
    }

    public IdeasAdapter(IdeasView mHandler) {
        super(mHandler);

        this.handler = mHandler;
        this.dateFormat = DateFormats.INSTANCE.dateTimeFormat();
        this.periodFormat = DateFormats.INSTANCE.weekdayDateFormat();
    }

    /**
     * Static entry point that the entry click listener uses to reach the private entryAt mapping.
     */
    public static final Ideas.Entry getEntry(IdeasAdapter ideasAdapter, int position) {
        return ideasAdapter.entryAt(position);
    }
}
