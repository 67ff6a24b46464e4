/*
 * Forwards a tap on a choice row to the adapter's selectChoice, reading the holder's adapter
 * position at tap time rather than when the listener is made.
 */
package com.lanbelor.acropolis.mobile.view.quiz;

import android.view.View;

import com.lanbelor.acropolis.mobile.view.common.BaseViewHolder;

final class ChoiceClickListener implements View.OnClickListener {
   final BaseViewHolder holder;
   final ChoiceQuizAdapter adapter;

   @Override
   public final void onClick(View view) {
      ChoiceQuizAdapter.access$selectChoice(this.adapter, this.holder.getAdapterPosition());
   }

   ChoiceClickListener(BaseViewHolder holder, ChoiceQuizAdapter adapter) {
      this.holder = holder;
      this.adapter = adapter;
   }
}
