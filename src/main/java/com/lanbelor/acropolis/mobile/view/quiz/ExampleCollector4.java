/*
 * Function that ChoiceQuizAdapter.buildChoices passes to addIfNotBlank for the fourth example.
 * Each invoke appends the text to the shared list as a choice numbered "4", the number matched
 * against the quiz answer.
 */
package com.lanbelor.acropolis.mobile.view.quiz;

import kotlin.Unit;
import kotlin.jvm.internal.Lambda;

import java.util.ArrayList;

final class ExampleCollector4 extends Lambda implements kotlin.jvm.functions.Function1 {
   final ArrayList list;
   final ChoiceQuizAdapter adapter;

   public final void addExample(String example) {
      this.list.add(new ChoiceQuizAdapter.Example("4", example));
   }

   ExampleCollector4(ArrayList list, ChoiceQuizAdapter adapter) {
      super(1);
      this.list = list;
      this.adapter = adapter;
   }

   @Override
   public Object invoke(Object value) {
      this.addExample((String) value);
      return Unit.INSTANCE;
   }
}
