/*
 * Side-effect step run for each response of a remove-appraisal call: it publishes the removed
 * content's id on AppraisalRepository's shared updates subject, except for DETAIL content, in the
 * same way as the add callback.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.model.data.ContentType;
import com.lanbelor.acropolis.mobile.model.data.DefaultResponse;

import io.reactivex.functions.Consumer;

import kotlin.Unit;

import retrofit2.Response;

final class RemoveAppraisalCallback<T> implements Consumer<Response<DefaultResponse<Unit>>> {
   final ContentType contentType;
   final String contentId;

   RemoveAppraisalCallback(ContentType contentType, String contentId) {
      this.contentType = contentType;
      this.contentId = contentId;
   }

   @Override
   public final void accept(Response<DefaultResponse<Unit>> response) {
      // Changes on DETAIL content are not published to listeners.
      if (this.contentType != ContentType.DETAIL) {
         // Listeners cannot tell an add from a remove; they receive only the id.
         AppraisalRepository.instance.getUpdates().onNext(this.contentId);
      }

   }
}
