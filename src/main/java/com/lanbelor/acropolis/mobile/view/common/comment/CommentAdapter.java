/*
 * Binds Comment items into rows of a load-more list. Each row shows author details, text, time, an
 * optional image thumbnail, non-image attachments in a nested list and a like button, and rows for
 * deleted comments collapse to placeholder text. Click listeners are attached once per holder and
 * look up the current item from the adapter position at click time before calling CommentListener.
 * The public mutators change the shared items list in place and notify only the affected position,
 * so only that row rebinds. Replies are inserted after the last item of their thread, and removal
 * marks an item unused rather than taking it out, so positions stay stable.
 */
package com.lanbelor.acropolis.mobile.view.common.comment;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lanbelor.acropolis.mobile.GlideApp;
import com.lanbelor.acropolis.mobile.R;
import com.lanbelor.acropolis.mobile.model.data.Comment;
import com.lanbelor.acropolis.mobile.model.data.ContentType;
import com.lanbelor.acropolis.mobile.util.DateFormats;
import com.lanbelor.acropolis.mobile.util.DisplayUtils;
import com.lanbelor.acropolis.mobile.extensions.GlideExtensionsKt;
import com.lanbelor.acropolis.mobile.extensions.RecyclerViewUtilsKt;
import com.lanbelor.acropolis.mobile.extensions.TextViewUtilsKt;
import com.lanbelor.acropolis.mobile.view.common.BaseViewHolder;
import com.lanbelor.acropolis.mobile.view.common.LoadMoreAdapter;
import com.lanbelor.acropolis.mobile.view.ideas.AttachmentAdapter;
import com.lanbelor.acropolis.mobile.view.talk.listener.ResourceListener;

import kotlin.collections.CollectionsKt;
import kotlin.Unit;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public final class CommentAdapter extends LoadMoreAdapter<Comment> {

    /**
     * Callbacks raised from row clicks; extending LoadMoreListener lets the same object also be
     * passed to the base class for paging.
     */
    public interface CommentListener extends LoadMoreAdapter.LoadMoreListener {
        void onReplyClick(String userId, String commentId, boolean isReply);
        void onMoreClick(String userId, String commentId);
        void onImageClick(Comment comment);
        void onGoodClick(String userId, String commentId, ContentType contentType, int position, boolean isGood);
    }

    /**
     * Same object given to super, kept here with its CommentListener type so row clicks can reach
     * the comment callbacks.
     */
    private final CommentListener listener;
    /**
     * Handed to every nested AttachmentAdapter created in onBindItem.
     */
    private final ResourceListener talkListener;
    /**
     * Only consulted for the reply button on top-level comments.
     */
    private final boolean hideReply;
    /**
     * Besides the reply button, also hides the more and good buttons.
     */
    private final boolean readOnly;
    /**
     * Created once per adapter and reused for every row's time text.
     */
    private final SimpleDateFormat dateFormat = DateFormats.INSTANCE.dateTimeFormat();

    public CommentAdapter(
        CommentListener listener,
        ResourceListener talkListener,
        boolean hideReply,
        boolean readOnly
    ) {
        super(listener);
        this.listener = listener;
        this.talkListener = talkListener;
        this.hideReply = hideReply;
        this.readOnly = readOnly;
    }

    @Override
    public void onBindItem(BaseViewHolder<Comment> holder, int position) {
        Comment item = getItem(position);

        // INVISIBLE rather than GONE keeps the reply button's space in the layout. Top-level
        // comments hide the thread line and show the button only when neither hideReply nor
        // readOnly is set, while replies always show the line and never their own reply button.
        if (item.getContentType() == ContentType.COMMENT) {
            holder.findCachedView(R.id.replyLineImageView).setVisibility(View.GONE);
            holder.findCachedView(R.id.replyButton).setVisibility(!hideReply && !readOnly ? View.VISIBLE : View.INVISIBLE);
        } else if (item.getContentType() == ContentType.REPLY) {
            holder.findCachedView(R.id.replyLineImageView).setVisibility(View.VISIBLE);
            holder.findCachedView(R.id.replyButton).setVisibility(View.INVISIBLE);
        }

        // An unused comment (see removeComment) keeps its row but shows only the deleted-content
        // text, so the positions of later items do not shift.
        if (!item.isUse()) {
            holder.findCachedView(R.id.moreImageButton).setVisibility(View.GONE);
            holder.findCachedView(R.id.userNicknameTextView).setVisibility(View.GONE);
            holder.findCachedView(R.id.userCompanyTextView).setVisibility(View.GONE);
            holder.findCachedView(R.id.userLevelTextView).setVisibility(View.GONE);
            holder.findCachedView(R.id.userAchievementTextView).setVisibility(View.GONE);
            holder.findCachedView(R.id.commentImageView).setVisibility(View.GONE);
            holder.findCachedView(R.id.timeTextView).setVisibility(View.GONE);
            holder.findCachedView(R.id.goodButton).setVisibility(View.GONE);
            holder.findCachedView(R.id.goodCountTextView).setVisibility(View.GONE);
            holder.findCachedView(R.id.replyButton).setVisibility(View.GONE);
            ((TextView) holder.findCachedView(R.id.contentTextView)).setText(R.string.deleted_content);
        } else {
            // Each view hidden in the deleted branch is made visible again here, because holders
            // are recycled between deleted and live rows.
            holder.findCachedView(R.id.moreImageButton).setVisibility(readOnly ? View.GONE : View.VISIBLE);
            holder.findCachedView(R.id.userNicknameTextView).setVisibility(View.VISIBLE);
            holder.findCachedView(R.id.userCompanyTextView).setVisibility(View.VISIBLE);
            holder.findCachedView(R.id.userLevelTextView).setVisibility(View.VISIBLE);
            holder.findCachedView(R.id.userAchievementTextView).setVisibility(View.VISIBLE);
            holder.findCachedView(R.id.timeTextView).setVisibility(View.VISIBLE);
            holder.findCachedView(R.id.goodButton).setVisibility(readOnly ? View.GONE : View.VISIBLE);
            // When isSelf is true the button is disabled and drawn at half opacity.
            holder.findCachedView(R.id.goodButton).setEnabled(!item.isSelf());
            holder.findCachedView(R.id.goodButton).setAlpha(item.isSelf()? 0.5f : 1f);

            holder.findCachedView(R.id.goodCountTextView).setVisibility(View.VISIBLE);

            ((TextView) holder.findCachedView(R.id.userNicknameTextView)).setText(item.getUserNickName());
            ((TextView) holder.findCachedView(R.id.userCompanyTextView)).setText(item.isPublicCompany() ? item.getCompany() : "");
            ((TextView) holder.findCachedView(R.id.userLevelTextView)).setText(String.valueOf(item.getUserLevel()));
            ((TextView) holder.findCachedView(R.id.userAchievementTextView)).setText(item.getAchievementName());

            ((TextView) holder.findCachedView(R.id.contentTextView)).setText(item.getComment());
            // Empty text collapses the content view; getComment must not return null here, or
            // length() throws.
            holder.findCachedView(R.id.contentTextView).setVisibility(item.getComment().length() > 0 ? View.VISIBLE : View.GONE);

            ((TextView) holder.findCachedView(R.id.timeTextView)).setText(dateFormat.format(item.getCreateDate()));

            // A new attachment adapter is built on every bind, and its onChanged hook shows the
            // nested list only while it holds items. For example, three resources of which one is
            // an image leave two attachments and a visible list.
            final AttachmentAdapter<Comment.Resource> adapter = new AttachmentAdapter<>(talkListener);
            RecyclerViewUtilsKt.onChanged(adapter, it -> {
                holder.findCachedView(R.id.attachRecyclerView).setVisibility(it.getItemCount() != 0 ? View.VISIBLE : View.GONE);
                return Unit.INSTANCE;
            });

            Iterable<Comment.Resource> resources = item.getResource();
            if (resources == null) {
                resources = Collections.emptyList();
            }

            // Image resources are shown in the comment image view, not in the attachment list
            List<Comment.Resource> attachments = new ArrayList<>();
            for (Comment.Resource resource : resources) {
                if (!resource.isImageType()) {
                    attachments.add(resource);
                }
            }
            adapter.replaceItems(attachments);

            RecyclerView attachRecyclerView = (RecyclerView) holder.findCachedView(R.id.attachRecyclerView);
            // A fresh layout manager and adapter are set on each bind, replacing whatever the
            // recycled holder carried from an earlier row.
            attachRecyclerView.setLayoutManager(new LinearLayoutManager(attachRecyclerView.getContext()));
            attachRecyclerView.setAdapter(adapter);

            ImageView commentImageView = (ImageView) holder.findCachedView(R.id.commentImageView);
            // The thumbnail shows only when there is an image path and the item itself is flagged
            // as image type; otherwise it is hidden so a recycled view does not keep an old
            // picture visible.
            if (TextUtils.isEmpty(item.getImagePath())) {
                commentImageView.setVisibility(View.GONE);
            } else if (!item.isImageType()) {
                commentImageView.setVisibility(View.GONE);
            } else {
                commentImageView.setVisibility(View.VISIBLE);

                // The thumbnail box is half the screen width on each side. For example, a
                // 1080-pixel-wide display gives 540 by 540, which is passed both as the bound to
                // resizeViewFixedSize and to override, so the loaded drawable is no larger.
                int thumbnailSize = DisplayUtils.INSTANCE.getDisplayMetrics(commentImageView.getContext()).widthPixels / 2;
                GlideExtensionsKt.resizeViewFixedSize(
                                GlideExtensionsKt.loadDrawableWithBaseUrl(
                                        GlideApp.with(commentImageView.getContext()),
                                        item.getImagePath())
                                        .placeholder(R.drawable.icon_notfile),
                                (ImageView) holder.findCachedView(R.id.commentImageView),
                                item.getImageWidth(),
                                item.getImageHeight(),
                                thumbnailSize,
                                thumbnailSize)
                        .override(thumbnailSize, thumbnailSize)
                        .into(new DrawableImageViewTarget(commentImageView) {
                            @Override
                            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                super.onResourceReady(resource, transition);
                                // Applied once the image is ready, stretching the drawable to the
                                // bounds that resizeViewFixedSize set on the view.
                                commentImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                            }
                        });
            }

            ((ImageButton) holder.findCachedView(R.id.goodButton)).setImageResource(item.isGood() ? R.drawable.comm_sub_ic_good_b_o : R.drawable.comm_sub_ic_good_b);

            ((TextView) holder.findCachedView(R.id.goodCountTextView)).setText(TextViewUtilsKt.toNumberFormatString(item.getGoodCount()));
        }
    }

    @NonNull
    @Override
    public BaseViewHolder<Comment> onCreateItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Listeners are set once here instead of in onBindItem, so each one reads the holder's
        // position at click time rather than capturing a stale item.
        BaseViewHolder<Comment> holder = BaseViewHolder.Companion.create$default(BaseViewHolder.Companion, R.layout.item_reply, parent, 0, null, 12, null);

        holder.findCachedView(R.id.moreImageButton).setOnClickListener(it -> {
            // getAdapterPosition returns NO_POSITION while the row is being removed or before
            // layout; the click is then dropped instead of reading a wrong index.
            int position = holder.getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            Comment item = getItem(position);
            listener.onReplyClick(item.getUserId(), item.getCommentId(), item.getContentType() == ContentType.REPLY);
        });

        holder.findCachedView(R.id.goodButton).setOnClickListener(it -> {
            int position = holder.getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            Comment item = getItem(position);
            // The position is passed along so the caller can later hand it to toggleGood, and
            // isGood is the state before any toggle.
            listener.onGoodClick(item.getUserId(), item.getCommentId(), item.getContentType(), position, item.isGood());
        });

        holder.findCachedView(R.id.replyButton).setOnClickListener(it -> {
            int position = holder.getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            Comment item = getItem(position);
            listener.onMoreClick(item.getUserId(), item.getCommentId());
        });

        // The whole Comment is passed, so the listener gets the image path and size without
        // another lookup.
        holder.findCachedView(R.id.commentImageView).setOnClickListener(it -> {
            int position = holder.getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            Comment item = getItem(position);
            listener.onImageClick(item);
        });

        return holder;
    }

    /**
     * A comment with an empty refId is appended at the end. A reply gathers the item whose
     * commentId equals its refId plus every item sharing that refId, then goes after the last one
     * in list order. For example, with [A, A1, A2, B] and a reply to A, the matches are [A, A1,
     * A2], indexOf(A2) is 2, and the reply lands at 3, before B.
     */
    public final void addComment(Comment comment) {
        if (TextUtils.isEmpty(comment.getRefId())) {
            getItems().add(comment);
            notifyItemInserted(getItems().size() - 1);
        } else {
            // A reply goes right after the last item of its thread
            List<Comment> parent = new ArrayList<>();
            for (Comment it : getItems()) {
                if (Objects.equals(it.getCommentId(), comment.getRefId()) || Objects.equals(it.getRefId(), comment.getRefId())) {
                    parent.add(it);
                }
            }
            // A thread that is not in this list (a later page, another content) brings the reply
            // itself when it loads.
            if (parent.isEmpty()) {
                return;
            }
            int targetIndex = getItems().indexOf(CollectionsKt.last(parent));
            getItems().add(targetIndex + 1, comment);
            notifyItemInserted(targetIndex + 1);
        }
    }

    /**
     * Marks the first item with this id unused instead of removing it, so the row rebinds as
     * deleted text and other positions stay valid. An unknown id is ignored.
     */
    public final void removeComment(String commentId) {
        int targetIndex = -1;
        for (int i = 0; i < getItems().size(); i++) {
            if (Objects.equals(getItems().get(i).getCommentId(), commentId)) {
                targetIndex = i;
                break;
            }
        }

        if (targetIndex < 0) {
            return;
        }
        this.<Comment>getItem(targetIndex).setUse(false);
        notifyItemChanged(targetIndex);
    }

    /**
     * Linear scan that returns the first item with this id, or null when none matches.
     */
    public final Comment findComment(String commentId) {
        for (Comment it : getItems()) {
            if (Objects.equals(it.getCommentId(), commentId)) {
                return it;
            }
        }
        return null;
    }

    /**
     * Copies only the text and image fields from edit onto the existing item, keeping author, like
     * state and thread position. Nothing happens when the id is not in the list.
     */
    public final void updateComment(Comment edit) {
        int targetIndex = -1;
        for (int i = 0; i < getItems().size(); i++) {
            if (Objects.equals(getItems().get(i).getCommentId(), edit.getCommentId())) {
                targetIndex = i;
                break;
            }
        }

        if (targetIndex < 0) {
            return;
        }
        Comment item = getItem(targetIndex);
        item.setComment(edit.getComment());
        item.setImagePath(edit.getImagePath());
        item.setImageWidth(edit.getImageWidth());
        item.setImageHeight(edit.getImageHeight());
        notifyItemChanged(targetIndex);
    }

    /**
     * Flips the like state and moves the count to match. For example, count 4 and not liked
     * becomes 5 and liked, and the next call returns it to 4. targetIndex must be a valid position
     * in the items list.
     */
    public final void toggleGood(int targetIndex) {
        Comment item = getItem(targetIndex);
        item.setGood(!item.isGood());
        item.setGoodCount(item.isGood() ? item.getGoodCount() + 1 : item.getGoodCount() - 1);
        notifyItemChanged(targetIndex);
    }

    /**
     * Id-based lookup for callers that hold no position; the first match is toggled, and an absent
     * id does nothing.
     */
    public final void toggleGoodById(String commentId) {
        int targetIndex = -1;
        for (int i = 0; i < getItems().size(); i++) {
            if (Objects.equals(getItems().get(i).getCommentId(), commentId)) {
                targetIndex = i;
                break;
            }
        }

        if (targetIndex >= 0) {
            toggleGood(targetIndex);
        }
    }
}
