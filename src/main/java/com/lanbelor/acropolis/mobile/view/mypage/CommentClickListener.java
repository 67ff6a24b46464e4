/*
 * Forwards a tap on a comment row to the adapter's handler as onCommentSelected. The comment
 * passed is the MyPage.Comment at the holder's current adapter position.
 */
package com.lanbelor.acropolis.mobile.view.mypage;

import android.view.View;

import com.lanbelor.acropolis.mobile.model.data.MyPage;
import com.lanbelor.acropolis.mobile.view.common.BaseViewHolder;

final class CommentClickListener implements View.OnClickListener {
   final BaseViewHolder holder;
   final MyPageCommentAdapter adapter;

   CommentClickListener(BaseViewHolder holder, MyPageCommentAdapter adapter) {
      this.holder = holder;
      this.adapter = adapter;
   }

   @Override
   public final void onClick(View view) {
      int position = this.holder.getAdapterPosition();
      // -1 is RecyclerView.NO_POSITION, which is reported while the row is being removed or is not
      // laid out yet. Indexing the item list with it would throw, so the tap is ignored.
      if (position == -1) {
         return;
      }
      MyPageCommentAdapter.getHandler(this.adapter)
         .onCommentSelected((MyPage.Comment)MyPageCommentAdapter.getItemList(this.adapter).get(position));
   }
}
