/*
 * Binds talk comments into a paged list, one row per comment. Each row shows the comment's update
 * date in a shared date-time format, the writer's profile, the comment text (hidden when blank)
 * and a nested list of attachments. Rows are built only for view type 1. Tapping the profile view
 * looks up the row's current adapter position and passes that comment to the listener given at
 * construction. The nested list gets a fresh AttachmentAdapter on every bind, and a change
 * callback on that adapter hides the list whenever it holds no items.
 */
package com.lanbelor.acropolis.mobile.view.talk.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanbelor.acropolis.mobile.R;
import com.lanbelor.acropolis.mobile.ViewIds;
import com.lanbelor.acropolis.mobile.extensions.DateUtilsKt;
import com.lanbelor.acropolis.mobile.extensions.RecyclerViewUtilsKt;
import com.lanbelor.acropolis.mobile.model.data.Comment;
import com.lanbelor.acropolis.mobile.model.data.Talk;
import com.lanbelor.acropolis.mobile.util.DateFormats;
import com.lanbelor.acropolis.mobile.view.common.BaseViewHolder;
import com.lanbelor.acropolis.mobile.view.common.LoadMoreAdapter;
import com.lanbelor.acropolis.mobile.view.common.UserProfileView;
import com.lanbelor.acropolis.mobile.view.ideas.AttachmentAdapter;
import com.lanbelor.acropolis.mobile.view.talk.listener.CommentActionListener;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

import java.text.SimpleDateFormat;
import java.util.List;

public final class CommentAdapter extends LoadMoreAdapter<Talk.Comment> implements TalkImageBinder {
    private final CommentActionListener handler;
    /**
     * Created once in the constructor and reused by every row bound in onBindItem.
     */
    private final SimpleDateFormat dateFormat;

    public CommentAdapter(CommentActionListener commentActionListener) {
        // The listener goes to LoadMoreAdapter and is also kept here, because row clicks and every
        // nested AttachmentAdapter need it as well.
        super(commentActionListener);
        Intrinsics.checkNotNullParameter(commentActionListener, "mHandler");
        this.handler = commentActionListener;
        this.dateFormat = DateFormats.INSTANCE.dateTimeFormat();
    }

    @Override
    public int getBaseItemViewType(int i) {
        // Every base item gets view type 1, the only type onCreateItemViewHolder accepts.
        return 1;
    }

    @Override
    public void onBindItem(BaseViewHolder<Talk.Comment> baseViewHolder, int i) {

        Intrinsics.checkNotNullParameter(baseViewHolder, "holder");
        final Talk.Comment item = this.getItems().get(i);
        // Holders whose layout id is not 1 are left unbound.
        if (baseViewHolder.getLayoutId() == 1) {
            View view = baseViewHolder.findCachedView(ViewIds.dateTextView);
            Intrinsics.checkNotNullExpressionValue(view, "dateTextView");
            ((TextView) view).setText(DateUtilsKt.formatDate(item.getUpdateDate(), this.dateFormat));
            UserProfileView userProfileView = (UserProfileView) baseViewHolder.findCachedView(ViewIds.userProfileView);
            // The profile view lookup is null-checked, so a row without that view skips writer
            // binding instead of failing.
            if (userProfileView != null) {
                UserProfileView.bindMemberDefault(userProfileView, item.getWriter(), false, 2, null);
            }
            // A blank comment, empty or whitespace only, hides the text view; the else branch must
            // set VISIBLE again because a recycled holder may still be GONE from an earlier row.
            if (StringsKt.isBlank(item.getComment())) {
                View view2 = baseViewHolder.findCachedView(ViewIds.contentTextView);
                Intrinsics.checkNotNullExpressionValue(view2, "contentTextView");
                view2.setVisibility(View.GONE);
            } else {
                TextView textView = (TextView) baseViewHolder.findCachedView(ViewIds.contentTextView);
                Intrinsics.checkNotNullExpressionValue(textView, "contentTextView");
                textView.setVisibility(View.VISIBLE);
                TextView textView2 = (TextView) baseViewHolder.findCachedView(ViewIds.contentTextView);
                Intrinsics.checkNotNullExpressionValue(textView2, "contentTextView");
                textView2.setText(item.getComment());
            }
            RecyclerView recyclerView = (RecyclerView) baseViewHolder.findCachedView(ViewIds.attachRecyclerView);
            // A new layout manager and adapter are set on every bind, so the nested list keeps
            // nothing from the comment this recycled row showed before.
            recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
            AttachmentAdapter attachmentAdapter = new AttachmentAdapter(this.handler);
            // The callback is registered before replaceItems, so any change notification from
            // filling the list reaches ResourceVisibilityUpdater.
            RecyclerViewUtilsKt.onChanged(attachmentAdapter, new ResourceVisibilityUpdater(recyclerView, this, item));
            List<Comment.Resource> resource = item.getResource();
            // A null resource list is treated as an empty one.
            if (resource == null) {
                resource = CollectionsKt.emptyList();
            }
            attachmentAdapter.replaceItems(resource);
            Unit unit = Unit.INSTANCE;
            recyclerView.setAdapter(attachmentAdapter);
        }
    }

    @Override
    public BaseViewHolder<Talk.Comment> onCreateItemViewHolder(ViewGroup viewGroup, int viewType) {
        Intrinsics.checkNotNullParameter(viewGroup, "parent");

        // Only type 1 is supported; any other type fails at once.
        if (viewType != 1) {
            throw new IllegalStateException("Must be implement view type holder. actual=" + viewType);
        }

        final BaseViewHolder holder = BaseViewHolder.Companion.create$default(BaseViewHolder.Companion, R.layout.item_talk_folder, viewGroup, viewType, null, 8, null);
        ((UserProfileView) holder.itemView.findViewById(ViewIds.userProfileView)).setOnClickListener(new CommentClickListener(holder, this));
        return holder;
    }

    /**
     * Click handler for a row's profile view; it keeps the holder and the adapter so it can find
     * the current comment when clicked.
     */
    static final class CommentClickListener implements View.OnClickListener {
        final BaseViewHolder $holder;
        final CommentAdapter this$0;

        CommentClickListener(BaseViewHolder baseViewHolder, CommentAdapter commentAdapter) {
            this.$holder = baseViewHolder;
            this.this$0 = commentAdapter;
        }

        @Override // android.view.View.OnClickListener
        public final void onClick(View view) {
            CommentActionListener handler = CommentAdapter.getHandler(this.this$0);
            int position = this.$holder.getAdapterPosition();
            // NO_POSITION (-1) occurs while a row is being removed or a layout is pending; the
            // click is then dropped instead of indexing the list with -1.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            Talk.Comment item = (Talk.Comment) CommentAdapter.access$getItems$p(this.this$0).get(position);
            handler.onCommentSelected(item);
        }
    }

    /**
     * Change callback for one row's attachment adapter that shows or hides that row's nested list.
     */
    static final class ResourceVisibilityUpdater extends Lambda<kotlin.Unit> implements Function1<RecyclerView.Adapter<?>, kotlin.Unit> {
        final RecyclerView $recyclerView;
        final CommentAdapter this$0;
        final Talk.Comment $item;

        ResourceVisibilityUpdater(RecyclerView recyclerView, CommentAdapter commentAdapter, Talk.Comment comment) {
            super(1);
            this.$recyclerView = recyclerView;
            this.this$0 = commentAdapter;
            this.$item = comment;
        }

        public final void updateVisibility(RecyclerView.Adapter<?> adapter) {
            Intrinsics.checkNotNullParameter(adapter, "$receiver");
            // findViewById on the captured RecyclerView returns the view itself when its id
            // matches, or else a descendant with that id.
            RecyclerView recyclerView = (RecyclerView) this.$recyclerView.findViewById(ViewIds.attachRecyclerView);
            Intrinsics.checkNotNullExpressionValue(recyclerView, "attachRecyclerView");
            // For example, an adapter with 3 attachments gives VISIBLE and one with 0 gives GONE,
            // so an empty list takes no space.
            recyclerView.setVisibility(adapter.getItemCount() != 0 ? View.VISIBLE : View.GONE);
        }

        @Override // kotlin.jvm.functions.Function1
        public kotlin.Unit invoke(RecyclerView.Adapter<?> adapter) {
            updateVisibility(adapter);
            return kotlin.Unit.INSTANCE;
        }
    }

    public static final List access$getItems$p(CommentAdapter commentAdapter) {
        return commentAdapter.getItems();
    }

    /**
     * Static accessor that CommentClickListener uses to reach the private handler.
     */
    public static final CommentActionListener getHandler(CommentAdapter commentAdapter) {
        return commentAdapter.handler;
    }

    @Override // com.lanbelor.acropolis.mobile.view.talk.adapter.TalkImageBinder
    public void setTalkPhotoUrl(ImageView imageView, String url, boolean overlay, boolean placeholder, boolean empty) {
        Intrinsics.checkNotNullParameter(imageView, "$this$setTalkPhotoUrl");
        // Forwards to the shared default, so overlay, placeholder and empty work as they do in
        // TalkImageBinder.
        TalkImageBinder.DefaultImpls.setTalkPhotoUrl(this, imageView, url, overlay, placeholder, empty);
    }
}
