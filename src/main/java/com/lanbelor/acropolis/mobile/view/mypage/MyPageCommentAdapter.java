/*
 * Binds MyPage.Comment items into rows of the item_my_page_comment layout for a load-more list.
 * Each row shows the comment text or a placeholder, a photo icon and a date. Every created row
 * gets a CommentClickListener, which reads the handler and item list back through the two static
 * accessors and reports the tapped comment. The same CommentActionListener is also handed to
 * LoadMoreAdapter's constructor. The date format is built once per adapter, on its first use while
 * binding.
 */
package com.lanbelor.acropolis.mobile.view.mypage;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbelor.acropolis.mobile.R;
import com.lanbelor.acropolis.mobile.ViewIds;
import com.lanbelor.acropolis.mobile.model.data.MyPage;
import com.lanbelor.acropolis.mobile.extensions.DateUtilsKt;
import com.lanbelor.acropolis.mobile.view.common.BaseViewHolder;
import com.lanbelor.acropolis.mobile.view.common.LoadMoreAdapter;

import java.text.SimpleDateFormat;
import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class MyPageCommentAdapter extends LoadMoreAdapter<MyPage.Comment> {
   /**
    * Receives row selections through CommentClickListener.
    */
   private final CommentActionListener handler;
   private final Lazy dateFormat$delegate;

   public MyPageCommentAdapter(CommentActionListener handler) {
      super(handler);
      this.handler = handler;
      this.dateFormat$delegate = LazyKt.lazy(DateFormatProvider.INSTANCE);
   }

   /**
    * These static accessors let CommentClickListener, a separate class, reach the private handler
    * and the items.
    */
   public static final CommentActionListener getHandler(MyPageCommentAdapter adapter) {
      return adapter.handler;
   }

   public static final List getItemList(MyPageCommentAdapter adapter) {
      return adapter.getItems();
   }

   private final SimpleDateFormat getDateFormat() {
      return (SimpleDateFormat)this.dateFormat$delegate.getValue();
   }

   @Override
   public int getBaseItemViewType(int position) {
      // There is a single view type, and its value is the layout id, which onCreateItemViewHolder
      // compares against.
      return R.layout.item_my_page_comment;
   }

   @Override
   public void onBindItem(BaseViewHolder<MyPage.Comment> holder, int position) {
      // Holders of any other layout are left untouched.
      if (holder.getLayoutId() == R.layout.item_my_page_comment) {
         MyPage.Comment comment = this.getItems().get(position);
         TextView commentTextView = (TextView)holder.findCachedView(ViewIds.commentTextView);
         // A null comment and "" both count as empty. An image comment then shows
         // image_comment_msg, and any other comment shows file_comment_msg.
         if (comment.getComment() == null || ((CharSequence)comment.getComment()).length() == 0) {
            commentTextView.setText(comment.isImageType() ? R.string.image_comment_msg : R.string.file_comment_msg);
         } else {
            commentTextView.setText((CharSequence)comment.getComment());
         }

         ImageView iconImageView = (ImageView)holder.findCachedView(ViewIds.iconImageView);
         int photoMissing;
         if (comment.getPhotoPath() != null && ((CharSequence)comment.getPhotoPath()).length() != 0) {
            photoMissing = 0;
         } else {
            photoMissing = 1;
         }

         // The icon is hidden (GONE) when the comment has no photo.
         int visibility;
         // For example, an empty photo path gives photoMissing 1, and 1 ^ 1 is 0, so the icon is
         // GONE. A non-empty path gives 0 ^ 1 = 1, so the icon is VISIBLE.
         if ((photoMissing ^ 1) == 0) {
            visibility = View.GONE;
         } else {
            visibility = View.VISIBLE;
         }

         iconImageView.setVisibility(visibility);
         TextView dateTextView = (TextView)holder.findCachedView(ViewIds.dateTextView);
         // getLdate is formatted first, and getIndate is used only when that result is null. If
         // both results are null, setText receives null and the date shows as empty.
         String lastDate = DateUtilsKt.formatDate(comment.getLdate(), this.getDateFormat());
         String date = lastDate;
         if (lastDate == null) {
            date = DateUtilsKt.formatDate(comment.getIndate(), this.getDateFormat());
         }

         dateTextView.setText((CharSequence)date);
      }

   }

   @Override
   public BaseViewHolder<MyPage.Comment> onCreateItemViewHolder(ViewGroup parent, int viewType) {
      if (viewType == R.layout.item_my_page_comment) {
         BaseViewHolder holder = BaseViewHolder.Companion.create$default(BaseViewHolder.Companion,
            R.layout.item_my_page_comment, parent, 0, null, 12, null);
         holder.itemView.setOnClickListener(new CommentClickListener(holder, this));
         return holder;
      } else {
         // Any view type other than the layout id throws instead of producing a blank holder.
         throw new IllegalStateException("Must be implement view type holder. actual=" + viewType);
      }
   }
}
