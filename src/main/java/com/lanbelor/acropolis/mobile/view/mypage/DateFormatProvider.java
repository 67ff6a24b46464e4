/*
 * Supplies the "dot" SimpleDateFormat from DateFormats as a no-argument function.
 * MyPageCommentAdapter passes it to LazyKt.lazy, so the format is built on first use.
 */
package com.lanbelor.acropolis.mobile.view.mypage;

import com.lanbelor.acropolis.mobile.util.DateFormats;

import java.text.SimpleDateFormat;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class DateFormatProvider extends Lambda<SimpleDateFormat> implements Function0<SimpleDateFormat> {
   /**
    * The function holds no state, so this one instance serves every adapter.
    */
   public static final DateFormatProvider INSTANCE = new DateFormatProvider();

   DateFormatProvider() {
      super(0);
   }

   @Override
   public final SimpleDateFormat invoke() {
      return DateFormats.INSTANCE.dotDateFormat();
   }
}
