/*
 * Adapts a list of talk comments for a RecyclerView, where comments that share a box id form a
 * group led by the comment whose id equals that box id. Every page that arrives through setResult
 * or appendResult, and every deletion, passes through a relabelling step: it numbers each comment
 * within its box and drops deleted comments that no live reply points to. getBaseItemViewType
 * turns ranking mode, head-or-reply, live-or-deleted and self-or-other into type numbers;
 * onCreateItemViewHolder, onBindItem and CommentItemDecoration all switch on those same numbers.
 * Replies after the third in a box stay collapsed until the show-more control on the third one
 * calls openBoxRange. A like toggle is a two-step exchange: markGoodInProgress shows a spinner,
 * and then updateGoodState applies the result.
 */
package com.lanbelor.acropolis.mobile.view.talk.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.view.ViewKt;

import com.lanbelor.acropolis.mobile.GlideApp;
import com.lanbelor.acropolis.mobile.R;
import com.lanbelor.acropolis.mobile.ViewIds;
import com.lanbelor.acropolis.mobile.model.data.Comment;
import com.lanbelor.acropolis.mobile.model.data.ListResult;
import com.lanbelor.acropolis.mobile.model.data.Talk;
import com.lanbelor.acropolis.mobile.util.DateFormats;
import com.lanbelor.acropolis.mobile.extensions.DateUtilsKt;
import com.lanbelor.acropolis.mobile.extensions.GlideExtensionsKt;
import com.lanbelor.acropolis.mobile.extensions.RecyclerViewUtilsKt;
import com.lanbelor.acropolis.mobile.view.common.BaseViewHolder;
import com.lanbelor.acropolis.mobile.view.common.LoadMoreAdapter;
import com.lanbelor.acropolis.mobile.view.common.UserProfileView;
import com.lanbelor.acropolis.mobile.view.ideas.AttachmentAdapter;
import com.lanbelor.acropolis.mobile.view.talk.listener.ResourceListener;
import com.lanbelor.acropolis.mobile.view.talk.listener.TalkCommentListener;

import kotlin.text.StringsKt;
import kotlin.collections.CollectionsKt;

import kotlin.Unit;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * Click handling goes to the TalkCommentListener, and attachment clicks go to the optional
 * ResourceListener. The comment objects in the list are mutated in place for their numbering, open
 * flag and like state.
 */
public final class TalkCommentAdapter extends LoadMoreAdapter<Talk.Comment> implements TalkImageBinder {

    /**
     * Built once in the constructor and reused for the date text of every bound row.
     */
    final private SimpleDateFormat dateFormat;

    /**
     * The same listener is handed to LoadMoreAdapter, and every row click handler calls it as
     * well.
     */
    @NonNull final private TalkCommentListener mHandler;
    /**
     * May be null; it is passed as is to each AttachmentAdapter created during binding.
     */
    @Nullable final private ResourceListener attachmentListener;

    /**
     * Fixed at construction. When true, every row uses type 3 and removeComment deletes rows
     * outright instead of leaving deleted placeholders.
     */
    final private boolean rankingMode;
    /**
     * Stays null until setCurrentUserId is called. While it is null, no writer is flagged as the
     * current user.
     */
    @Nullable private String currentUserId = null;

    public TalkCommentAdapter(@NonNull TalkCommentListener mHandler, @Nullable ResourceListener attachmentListener, boolean rankingMode) {
        super(mHandler);
        this.mHandler = mHandler;
        this.attachmentListener = attachmentListener;
        this.rankingMode = rankingMode;
        this.dateFormat = DateFormats.INSTANCE.dateTimeFormat();
    }

    /**
     * Numbering runs over a copy of the list that the rows will end up in: the old items plus the
     * new page when appending, or only the new page when replacing. The copy holds the same
     * comment objects, so the positions set on them carry into the adapter's own list. The counter
     * depends on list order: each box head must come before its replies, because the head resets
     * the count to 0. For example, head A gets 0 and reply B gets 1; a deleted C with no live
     * reply is dropped without taking a number; reply D then gets 2.
     */
    private void applyResult(boolean isAppend, ListResult<Talk.Comment> items) {
        List<Talk.Comment> mergedItems = new ArrayList<>();
        List<Talk.Comment> removeComments = new ArrayList<>();
        List<Talk.Comment> sortedItems;
        if (isAppend) {
            mergedItems.addAll(getItems());
            mergedItems.addAll(items.getItems());
            sortedItems = CollectionsKt.toMutableList((java.util.Collection<Talk.Comment>) mergedItems);
        } else {
            sortedItems = CollectionsKt.toMutableList((java.util.Collection<Talk.Comment>) items.getItems());
        }

        int counter = 0;
        for (Talk.Comment comment : sortedItems) {
            // A comment whose id equals its box id starts a new box, so numbering restarts at 0
            // for the head.
            if (Objects.equals(comment.getCommentId(), comment.getBoxId())) {
                counter = 0;
            }

            // A deleted comment is kept only if some other comment in the same list is live and
            // names it as its parent comment. It is then shown as a deleted placeholder so the
            // live reply keeps its context.
            if (!comment.isUse()) {
                Talk.Comment relativeComment = null;

                for (Talk.Comment c : sortedItems) {
                    if ( !Objects.equals(comment.getCommentId(), c.getCommentId()) &&
                            Objects.equals(comment.getCommentId(), c.getPCommentId()) && c.isUse() ) {
                        relativeComment = c;
                        break;
                    }
                }

                // Without a live child the deleted comment is scheduled for removal and skipped,
                // so it uses up no number in its box.
                if (relativeComment == null) {
                    removeComments.add(comment);
                    continue;
                }
            }

            comment.setRelativePosition(counter++);
        }

        mergedItems.clear();
        // The page is stored without notifying, and the orphaned deleted comments are taken out
        // afterwards. The single notifyDataSetChanged that follows then redraws the final list in
        // one pass.
        if (isAppend) super.appendResultWithoutNotify(items);
        else super.setResultWithoutNotify(items);

        getItems().removeAll(removeComments);
        notifyDataSetChanged();

        removeComments.clear();
    }

    /**
     * Appends go through the relabelling step, so numbering continues across page boundaries.
     */
    @Override
    public void appendResult(@NonNull ListResult<Talk.Comment> items) {
        applyResult(true, items);
    }

    /**
     * A replacement renumbers only the new page, and the earlier items are discarded.
     */
    @Override
    public void setResult(@NonNull ListResult<Talk.Comment> items) {
        applyResult(false, items);
    }

    /**
     * Out-of-range positions return false, because getOrNull yields null instead of throwing.
     */
    public boolean isGoodInProgress(int position) {
        Talk.Comment comment = CollectionsKt.getOrNull(getItems(), position);
        return comment != null && comment.isGoodToggleInProgress();
    }

    /**
     * The decoration is an inner class, so it reads view types from this adapter instance. It
     * needs no separate state.
     */
    @NonNull
    public RecyclerView.ItemDecoration createItemDecoration(@NonNull Context context) {
        return new CommentItemDecoration(context);
    }

    /**
     * Every row is rebound, because the current-user flag on each writer's profile view depends on
     * this id.
     */
    public void setCurrentUserId(@Nullable String currentUserId) {
        this.currentUserId = currentUserId;
        notifyDataSetChanged();
    }

    /**
     * Type numbers: 3 for every row in ranking mode; 1 and 2 for a live box head written by self
     * or by someone else; 5 and 6 for a deleted head; 7 and 8 for a live reply; 9 and 10 for a
     * deleted reply. For example, a deleted reply at relative position 2 written by someone else
     * gives 10.
     */
    @Override
    public int getBaseItemViewType(int position) {
        // Positions beyond the item count fall back to type 2.
        if (position > getItemCount()) return 2;

        Talk.Comment comment = getItems().get(position);

        if (rankingMode) {
            return 3;
        } else if (comment.getRelativePosition() > 0) {
            if (comment.isUse()) {
                return comment.isSelf() ? 7 : 8;
            } else {
                return comment.isSelf() ? 9 : 10;
            }
        } else {
            if (comment.isUse()) {
                return comment.isSelf() ? 1 : 2;
            } else {
                return comment.isSelf() ? 5 : 6;
            }
        }
    }

    /**
     * Types are paired by layout: the self types 1 and 7 share one layout, the other-user types 2
     * and 8 share another, and the deleted heads and replies share placeholder layouts. The
     * listeners are attached here once per holder rather than on each bind.
     */
    @NonNull
    @Override
    public BaseViewHolder<Talk.Comment> onCreateItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1:
            case 7: {
                // In the self layout, a long press and the menu button both start a reply, and
                // tapping the photo opens it. No like listener is set for these types.
                BaseViewHolder<Talk.Comment> holder = BaseViewHolder.Companion.create(R.layout.item_talk_comment_self, parent, viewType, null);
                holder.itemView.setOnLongClickListener((View v) -> {
                    // The position is read when the click happens, not when the holder is created,
                    // because the holder is reused for other rows. NO_POSITION means the row is
                    // being removed or laid out, so the click is ignored.
                    int position = holder.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return false;
                    }
                    mHandler.onCommentReply(getItems().get(position), position); return true;
                });

                holder.findCachedView(ViewIds.menuButton).setOnClickListener((View v) -> {
                    int position = holder.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    mHandler.onCommentReply(getItems().get(position), position);
                });
                holder.findCachedView(ViewIds.photoImageView).setOnClickListener((View v) -> {
                    int position = holder.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    mHandler.onCommentImageClick(getItems().get(position));
                });
                return holder;
            }

            case 2:
            case 8: {
                // The other-user layout adds a like button on top of the reply, menu and photo
                // actions of the self layout.
                BaseViewHolder<Talk.Comment> holder = BaseViewHolder.Companion.create(R.layout.item_talk_comment_other, parent, viewType, null);
                holder.itemView.setOnLongClickListener((View v) -> {
                    int position = holder.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return false;
                    }
                    mHandler.onCommentReply(getItems().get(position), position);
                    return true;
                });

                holder.findCachedView(ViewIds.menuButton).setOnClickListener((View v) -> {
                    int position = holder.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    mHandler.onCommentReply(getItems().get(position), position);
                });
                holder.findCachedView(ViewIds.photoImageView).setOnClickListener((View v) -> {
                    int position = holder.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    mHandler.onCommentImageClick(getItems().get(position));
                });
                holder.findCachedView(ViewIds.goodButton).setOnClickListener((View v) -> {
                    int position = holder.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    mHandler.onCommentLike(getItems().get(position), position);
                });
                return holder;
            }

            // Deleted placeholders get no listeners, so they cannot be replied to, liked or
            // opened.
            case 5:
            case 9:
                return BaseViewHolder.Companion.create(R.layout.item_talk_comment_self_deleted, parent, viewType, null);

            case 6:
            case 10:
                return BaseViewHolder.Companion.create(R.layout.item_talk_comment_other_deleted, parent, viewType, null);

            // The ranking layout wires the same reply, menu, photo and like actions as the
            // other-user layout.
            case 3: {
                BaseViewHolder<Talk.Comment> holder = BaseViewHolder.Companion.create(R.layout.item_talk_comment_ranking, parent, viewType, null);
                holder.itemView.setOnLongClickListener((View v) -> {
                    int position = holder.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return false;
                    }
                    mHandler.onCommentReply(getItems().get(position), position);
                    return true;
                });

                holder.findCachedView(ViewIds.menuButton).setOnClickListener((View v) -> {
                    int position = holder.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    mHandler.onCommentReply(getItems().get(position), position);
                });
                holder.findCachedView(ViewIds.photoImageView).setOnClickListener((View v) -> {
                    int position = holder.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    mHandler.onCommentImageClick(getItems().get(position));
                });
                holder.findCachedView(ViewIds.goodButton).setOnClickListener((View v) -> {
                    int position = holder.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    mHandler.onCommentLike(getItems().get(position), position);
                });
                return holder;
            }

            // Any type number not listed above is rejected, so a new type returned by
            // getBaseItemViewType needs a matching case here.
            default:
                throw new IllegalStateException("Must be implement view type holder. actual=" + viewType);
        }
    }

    @Override
    public void onBindItem(@NonNull BaseViewHolder<Talk.Comment> holder, int position) {
        // A holder may carry a 0x0 layout or GONE state from a previous row, so every bind path
        // sets visibility and layout params again before it returns.
        Talk.Comment comment = getItems().get(position);

        // Comments flagged as removed are kept in the list but shrunk to nothing, which leaves
        // adapter positions unchanged.
        if (comment.isRemove()) {
            holder.itemView.setVisibility(View.GONE);
            holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
            return;
        }

        holder.itemView.setVisibility(View.VISIBLE);
        holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));

        // The cases use the same type numbers that were passed to BaseViewHolder.create for the
        // holder. Live comments of any kind get the full content bind, and deleted replies only
        // get their text aligned.
        switch (holder.getLayoutId()) {
            case 1:
            case 2:
            case 3:
            case 7:
            case 8:
                Date updateDate = comment.getUpdateDate();
                // A missing update date shows as an empty string rather than leaving the previous
                // row's text in place.
                String dateText = updateDate == null ? null : DateUtilsKt.formatDate(updateDate, dateFormat);
                ((TextView) holder.findCachedView(ViewIds.dateTextView)).setText(dateText == null ? "" : dateText);

                // With no current user id, no writer is flagged as the current user. Otherwise the
                // flag is true only when the writer's user id equals it.
                if (currentUserId == null) {
                    UserProfileView userProfileView = (UserProfileView) holder.findCachedView(ViewIds.userProfileView);
                    if (userProfileView != null) userProfileView.bindMember(comment.getWriter(), false);
                } else {
                    UserProfileView userProfileView = (UserProfileView) holder.findCachedView(ViewIds.userProfileView);
                    if (userProfileView != null) userProfileView.bindMember(comment.getWriter(), Objects.equals(currentUserId, comment.getWriter().getUserId()));
                }

                // Photo sizing is only adjusted when the photo view sits in a ConstraintLayout,
                // because it depends on the dimensionRatio of ConstraintLayout params.
                ImageView photoImageView = (ImageView) holder.findCachedView(ViewIds.photoImageView);
                ViewGroup.LayoutParams layoutParams = photoImageView != null ? photoImageView.getLayoutParams() : null;
                ConstraintLayout.LayoutParams params = layoutParams instanceof ConstraintLayout.LayoutParams
                        ? (ConstraintLayout.LayoutParams) layoutParams : null;

                if (params != null) {
                    List<Comment.Resource> resources = comment.getResource();
                    Comment.Resource resource = resources == null ? null : CollectionsKt.firstOrNull(resources);
                    // The photo is shown when there is an image path and the first resource is
                    // absent or is an image. A non-image first resource hides the photo, and it is
                    // listed among the attachments instead.
                    if ((resource == null || resource.isImageType()) && comment.getImagePath() != null) {
                        // Dimensions from the comment are preferred. Height 0 with a ratio of,
                        // say, 1080 and 720 gives "1080:720", and ConstraintLayout then derives
                        // the height from the width before the image loads.
                        if ((comment.getImageWidth() != 0 && comment.getImageHeight() !=0)) {
                            ImageView photoImage = (ImageView) holder.findCachedView(ViewIds.photoImageView);
                            photoImage.setVisibility(View.VISIBLE);
                            params.height = 0;
                            params.dimensionRatio = new StringBuilder().append(comment.getImageWidth()).append(':').append(comment.getImageHeight()).toString();
                            ImageView photoImg = (ImageView) holder.findCachedView(ViewIds.photoImageView);
                            photoImg.setLayoutParams(params);
                        } else {
                            ImageView photoImage = (ImageView) holder.findCachedView(ViewIds.photoImageView);
                            photoImage.setVisibility(View.VISIBLE);

                            // Only the bounds are decoded to get the ratio of the local image
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(comment.getImagePath(), options);
                            int height = options.outHeight;
                            int width = options.outWidth;
                            // If the file gives no size, the ratio is cleared and the view wraps
                            // its content, so it does not keep the ratio from a recycled row.
                            if (width == 0 || height == 0) {
                                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                params.dimensionRatio = null;
                            } else {
                                params.height = 0;
                                params.dimensionRatio = new StringBuilder().append(width).append(':').append(height).toString();
                                ImageView photoImg = (ImageView) holder.findCachedView(ViewIds.photoImageView);
                                photoImg.setLayoutParams(params);
                            }
                        }

                        // The image path is resolved against a base URL by the Glide extension and
                        // cropped to fill the sized view.
                        GlideExtensionsKt.loadDrawableWithBaseUrl(GlideApp.with((ImageView) holder.findCachedView(ViewIds.photoImageView)), comment.getImagePath())
                                .centerCrop().into((ImageView) holder.findCachedView(ViewIds.photoImageView));
                    } else {
                        ImageView photoImage = (ImageView) holder.findCachedView(ViewIds.photoImageView);
                        photoImage.setVisibility(View.GONE);
                    }
                }

                // 첨부파일 처리
                @NonNull RecyclerView attachRecyclerView = (RecyclerView) holder.findCachedView(ViewIds.commentAttachRecyclerView);
                // A new layout manager and AttachmentAdapter are created on every bind, so no
                // attachments are carried over from the row this holder showed before.
                attachRecyclerView.setLayoutManager(new LinearLayoutManager(attachRecyclerView.getContext()));
                @NonNull AttachmentAdapter<Comment.Resource> attachmentAdapter =
                        new AttachmentAdapter<>(attachmentListener);
                // The change callback is attached before the items are replaced, so a notification
                // raised by the replacement reaches it. It hides the attachment list whenever it
                // is empty.
                RecyclerViewUtilsKt.onChanged(attachmentAdapter, receiver -> {
                    RecyclerView attachView = (RecyclerView) holder.findCachedView(ViewIds.commentAttachRecyclerView);
                    attachView.setVisibility(receiver.getItemCount() != 0 ? View.VISIBLE : View.GONE);
                    return Unit.INSTANCE;
                });
                List<Comment.Resource> resourceList = comment.getResource();
                List<Comment.Resource> attachments;
                // Image resources are left out because the photo view shows them. A null resource
                // list gives an empty attachment list.
                if (resourceList != null) {
                    attachments = new ArrayList<>();
                    for (Comment.Resource item : resourceList) {
                        if (!item.isImageType()) {
                            attachments.add(item);
                        }
                    }
                } else {
                    attachments = CollectionsKt.emptyList();
                }
                attachmentAdapter.replaceItems(attachments);
                attachRecyclerView.setAdapter(attachmentAdapter);

                // A blank comment body hides the text view entirely, which happens for example
                // when a comment only has a photo.
                if (StringsKt.isBlank(comment.getComment()))
                    holder.findCachedView(ViewIds.contentTextView).setVisibility(View.GONE);
                else {
                    holder.findCachedView(ViewIds.contentTextView).setVisibility(View.VISIBLE);
                    ((TextView) holder.findCachedView(ViewIds.contentTextView)).setText(comment.getComment());
                }

                @NonNull ImageButton goodButton = (ImageButton) holder.findCachedView(ViewIds.goodButton);
                goodButton.setSelected(comment.isGood());
                // While a like toggle is pending, the button is INVISIBLE rather than GONE, so it
                // keeps its space while the progress view takes its place.
                goodButton.setVisibility(comment.isGoodToggleInProgress() ? View.INVISIBLE : View.VISIBLE);

                holder.findCachedView(ViewIds.goodProgressView).setVisibility(comment.isGoodToggleInProgress() ? View.VISIBLE : View.GONE);

                TextView goodCountView = (TextView) holder.findCachedView(ViewIds.goodCountTextView);
                goodCountView.setText(String.valueOf(comment.getGoodCount()));

                // Ranking rows are highlighted through the activated state when the comment is the
                // user's own. A missing rank shows as "?", and the action text is hidden.
                if (holder.getLayoutId() == 3) {
                    holder.itemView.setActivated(comment.isSelf());
                    Integer ranking = comment.getRanking();
                    ((TextView) holder.findCachedView(ViewIds.rankingTextView)).setText(
                            ranking != null ? String.valueOf(ranking.intValue()) : "?");
                    TextView rankingActionView = (TextView) holder.findCachedView(ViewIds.actionTextView);
                    if (rankingActionView != null) {
                        ViewKt.setVisible(rankingActionView, false);
                    }
                }

                TextView actionTextView = (TextView) holder.findCachedView(ViewIds.actionTextView);
                if (actionTextView != null) {
                    // The listener captures the comment object bound now, not a position, so it
                    // always reports the comment shown at bind time.
                    actionTextView.setOnClickListener((View clickedView) -> {
                        mHandler.onCommentClick(comment);
                    });
                }
                break;

            // Deleted replies are aligned to the end when the placeholder root is a TextView.
            case 9:
            case 10:
                if (holder.itemView instanceof TextView) {
                    ((TextView) holder.itemView).setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                }
                break;
        }

        // This runs after the content bind so that collapse rules for replies can override the
        // visibility and layout params set above.
        updateItemVisibility(holder, comment,position);

        // Only live replies show the profile of the writer being replied to. Every other type
        // hides it, so a recycled reply holder does not leak that profile into another row.
        switch ((holder.getLayoutId())) {
            case 7:
            case 8:
                if (comment.getRelativePosition() > 0) {
                    UserProfileView parentView = (UserProfileView) holder.findCachedView(ViewIds.parentUserProfileView);
                    if (parentView != null) {
                        ViewKt.setVisible(parentView, true);
                    }
                    UserProfileView parentProfileView = (UserProfileView) holder.findCachedView(ViewIds.parentUserProfileView);
                    if (parentProfileView != null) {
                        // The parent writer is flagged as the current user when the parent user id
                        // matches, using the same comparison as for the row's own writer.
                        parentProfileView.bindMember(comment.getParentWriter(), Objects.equals(currentUserId, comment.getParentUserId()));
                    }
                } else {
                    UserProfileView parentView = (UserProfileView) holder.findCachedView(ViewIds.parentUserProfileView);
                    if (parentView != null) {
                        ViewKt.setVisible(parentView, false);
                    }
                }
                break;
            default: {
                UserProfileView parentView = (UserProfileView) holder.findCachedView(ViewIds.parentUserProfileView);
                if (parentView != null) {
                    ViewKt.setVisible(parentView, false);
                }
            }
        }
    }

    /**
     * Only reply types 7 to 10 can collapse. Replies numbered 1 to 3 stay visible, and later
     * replies in the box are hidden until the box is opened. With a head at 0 and replies numbered
     * 1 to 5, replies 4 and 5 are collapsed, and reply 3 shows the show-more control when reply 4
     * follows it in the same box.
     */
    private void updateItemVisibility(BaseViewHolder<Talk.Comment> holder, Talk.Comment comment, int position) {
        switch (holder.getLayoutId()) {
            case 7:
            case 8:
            case 9:
            case 10: {
                // An opened reply is always shown in full with no show-more control. This check
                // runs first, so after expansion the third reply drops its control as well.
                if (comment.isOpen()) {
                    TextView moreView = (TextView) holder.findCachedView(ViewIds.showMoreTextView);
                    if (moreView != null) {
                        ViewKt.setGone(moreView, true);
                    }
                    holder.itemView.setVisibility(View.VISIBLE);

                    RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(
                            RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
                    holder.itemView.setLayoutParams(params);
                    return;
                } else if (comment.getRelativePosition() == 3) {
                    int nextIndex = position + 1;
                    // Guards against an index past the end when the third reply is the last item in the list.
                    if (nextIndex < getItems().size()) {
                        // Show-more appears only if the next row belongs to the same box;
                        // otherwise nothing is hidden after this reply.
                        if (Objects.equals(getItems().get(nextIndex).getBoxId(), comment.getBoxId())) {
                            TextView moreView = (TextView) holder.findCachedView(ViewIds.showMoreTextView);
                            if (moreView != null) {
                                ViewKt.setVisible(moreView, true);
                            }
                            TextView view = (TextView) holder.findCachedView(ViewIds.showMoreTextView);
                            if (view != null) {
                                // Clicking show-more opens this box starting at this row.
                                view.setOnClickListener((View clickedView) -> openBoxRange(position, comment.getRelativePosition()));
                            }
                        } else {
                            TextView moreView = (TextView) holder.findCachedView(ViewIds.showMoreTextView);
                            if (moreView != null) {
                                ViewKt.setGone(moreView, true);
                            }
                        }
                    } else {
                        TextView moreView = (TextView) holder.findCachedView(ViewIds.showMoreTextView);
                        if (moreView != null) {
                            ViewKt.setGone(moreView, true);
                        }
                    }

                    holder.itemView.setVisibility(View.VISIBLE);
                    RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(
                            RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
                    holder.itemView.setLayoutParams(params);
                    return;
                } else if (comment.getRelativePosition() > 3) {
                    // Replies after the third one stay collapsed until the box is opened
                    holder.itemView.setVisibility(View.GONE);
                    RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(0, 0);
                    params.bottomMargin = -(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5F,
                            holder.itemView.getContext().getResources().getDisplayMetrics());
                    holder.itemView.setLayoutParams(params);
                    return;
                }

                // Replies numbered 1 and 2, and head-like numbering of 0, fall through to a normal
                // full-size row without the control.
                TextView moreView = (TextView) holder.findCachedView(ViewIds.showMoreTextView);
                if (moreView != null) {
                    ViewKt.setGone(moreView, true);
                }
                holder.itemView.setVisibility(View.VISIBLE);
                RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(
                        RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
                holder.itemView.setLayoutParams(params);
                break;
            }

            // Non-reply types never collapse, and any show-more control in their layout is hidden.
            default: {
                TextView moreView = (TextView) holder.findCachedView(ViewIds.showMoreTextView);
                if (moreView != null) {
                    ViewKt.setGone(moreView, true);
                }
                holder.itemView.setVisibility(View.VISIBLE);
                RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(
                        RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
                holder.itemView.setLayoutParams(params);
            }
        }
    }

    /**
     * For example, with the third reply at position 10, replies at 11 and 12 in the same box and
     * position 13 in another box, the loop stops with end at 13. Positions 10 to 12 are marked
     * open and 3 rows are rebound.
     */
    private void openBoxRange(int position, int boxCount) {
        // Opens the collapsed replies that follow this one in its box, up to the next box or the
        // end of the list, and refreshes this row (its show-more control) with them.
        String parentBoxId = getItems().get(position).getBoxId();
        int end = position + 1;
        // The loop stops at the end of the list or at the first row with a different box id, so
        // only the rows that directly follow in this box are opened.
        while (end <= CollectionsKt.getLastIndex(getItems()) && Objects.equals(getItems().get(end).getBoxId(), parentBoxId)) {
            getItems().get(end++).setOpen(true);
        }
        getItems().get(position).setOpen(true);
        notifyItemRangeChanged(position, end - position);
    }

    /**
     * Repeats the numbering and pruning of applyResult on the current list, typically after a
     * comment has been marked deleted. Clearing the loading state here makes the adapter's loading
     * flag false after the refresh.
     */
    public void relabelAndRemove() {
        List<Talk.Comment> items = getItems();
        List<Talk.Comment> removeComments = new ArrayList<>();
        List<Talk.Comment> sortedItems = CollectionsKt.toMutableList((java.util.Collection<Talk.Comment>) items);

        int counter = 0;
        for (Talk.Comment comment : sortedItems) {
            if (Objects.equals(comment.getCommentId(), comment.getBoxId())) {
                counter = 0;
            }

            if (!comment.isUse()) {
                Talk.Comment relativeComment = null;
                for (Talk.Comment c : sortedItems) {
                    if (!Objects.equals(comment.getCommentId(), c.getCommentId()) &&
                            Objects.equals(comment.getCommentId(), c.getPCommentId()) && c.isUse()) {
                        relativeComment = c;
                        break;
                    }
                }

                if (relativeComment == null) {
                    removeComments.add(comment);
                    continue;
                }
            }

            comment.setRelativePosition(counter++);
        }

        // Loading is switched off before the single full notification, so that refresh reflects
        // it.
        setLoading(false);

        getItems().removeAll(removeComments);
        notifyDataSetChanged();
    }

    /**
     * In ranking mode the row is simply removed. Otherwise the comment is marked deleted and
     * relabelled: it stays as a deleted placeholder if a live reply points to it, and is dropped
     * if not. In both cases the replies after it are renumbered.
     */
    public void removeComment(@NonNull Talk.Comment item) {
        int position = getItems().indexOf(item);
        if (rankingMode) {
            getItems().remove(position);
            notifyItemRemoved(position);
        } else {
            item.setUse(false);
            relabelAndRemove();
        }
    }

    // region *** TalkImageBinder 구현 ***

    @Override
    public void setTalkPhotoUrl(@NonNull ImageView view, @Nullable String url, boolean firstFlag, boolean secondFlag, boolean thirdFlag) {
        // Kotlin interface default methods are reached from Java through the generated
        // DefaultImpls class, so this only forwards to the shared implementation.
        TalkImageBinder.DefaultImpls.setTalkPhotoUrl(this, view, url, firstFlag, secondFlag, thirdFlag);
    }

    // endregion

    public void updateGoodState(int position, boolean isGood) {
        // Applies the result of a like toggle. The count changes only when the state actually
        // flips: with a count of 4 and not liked, passing true gives 5, and passing true again
        // leaves 5. The pending flag set by markGoodInProgress is cleared in both cases.
        Talk.Comment comment = CollectionsKt.getOrNull(getItems(), position);
        if (comment != null) {
            if (!(comment.isGood() == isGood)) {
                int addend = isGood ? 1 : -1;
                comment.setGoodCount(comment.getGoodCount() + addend);
            }

            comment.setGood(isGood);
            comment.setGoodToggleInProgress(false);

            notifyItemChanged(position);
        }
    }

    /**
     * Marks a like toggle as pending, so the bind shows the progress view in place of the button
     * until updateGoodState arrives. Out-of-range positions are ignored.
     */
    public void markGoodInProgress(int position) {
        Talk.Comment comment = CollectionsKt.getOrNull(getItems(), position);
        if (comment != null) {
            comment.setGoodToggleInProgress(true);
            notifyItemChanged(position);
        }
    }

    /**
     * Insets are in dp and converted to pixels once per decoration. Every row gets a 5dp bottom
     * gap, and the left and right insets depend on the view type: heads are pushed left, replies
     * are indented from the left, and ranking rows get only a right gap.
     */
    private final class CommentItemDecoration extends RecyclerView.ItemDecoration {

        private final int leftGap;
        private final int bottomGap;
        private final int otherRightGap;
        private final int selfLeftGap;
        private final int selfRightGap;
        private final int rankingRightGap;

        /**
         * The values come from the context's display metrics at construction, so the decoration
         * has to be recreated if the density changes.
         */
        public CommentItemDecoration(@NonNull Context context) {
            bottomGap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5F,
                    context.getResources().getDisplayMetrics());
            leftGap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 9F,
                    context.getResources().getDisplayMetrics());
            otherRightGap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 49F,
                    context.getResources().getDisplayMetrics());

            selfLeftGap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 51F,
                    context.getResources().getDisplayMetrics());
            selfRightGap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7F,
                    context.getResources().getDisplayMetrics());

            rankingRightGap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16F,
                    context.getResources().getDisplayMetrics());
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                          @NonNull RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            // Views that are not bound to an adapter position, such as ones being removed, keep
            // whatever offsets the RecyclerView passed in.
            if (position == RecyclerView.NO_POSITION) return;

            outRect.top = 0;
            outRect.bottom = bottomGap;

            // Heads and deleted heads get 9dp left and 49dp right, replies and deleted replies get
            // 51dp left and 7dp right, ranking rows get 0 left and 16dp right, and any other view
            // type gets no side insets.
            switch (getItemViewType(position)) {
                case 1:
                case 2:
                case 5:
                case 6:
                    outRect.left = leftGap;
                    outRect.right = otherRightGap;
                    break;

                case 7:
                case 8:
                case 9:
                case 10:
                    outRect.left = selfLeftGap;
                    outRect.right = selfRightGap;
                    break;

                case 3:
                    outRect.left = 0;
                    outRect.right = rankingRightGap;
                    break;

                default:
                    outRect.left = 0;
                    outRect.right = 0;
            }
        }
    }
}
