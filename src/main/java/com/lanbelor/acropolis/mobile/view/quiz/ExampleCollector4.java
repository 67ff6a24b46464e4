package com.lanbelor.acropolis.mobile.view.quiz;

import g.t;
import g.z.d.l_2;

import java.util.ArrayList;

/**
 * Adds the given text as choice number "4". buildChoices calls it only for a non-blank example4.
 */
final class ExampleCollector4 extends l_2 implements g.z.c.l_2 {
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
   public Object g(Object value) {
      this.addExample((String) value);
      return t.a;
   }
}
