/*
 * Checks the reply returned when a comment is posted through OpenClassRepository.addReply, then
 * republishes it on the repository's comment-added subject, marked as the login user's own when
 * the user ids match. Because it runs inside doOnNext, a thrown AppError becomes the stream's
 * error.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.error.AppError;
import com.lanbelor.acropolis.mobile.model.data.Comment;
import com.lanbelor.acropolis.mobile.model.data.DefaultResponse;

import io.reactivex.functions.Consumer;
import retrofit2.Response;

import java.util.Objects;

final class AddReplyConsumer implements Consumer<Response<DefaultResponse<Comment>>> {
    public static final AddReplyConsumer INSTANCE = new AddReplyConsumer();

    @Override
    public void accept(Response<DefaultResponse<Comment>> retrofitResponse) throws AppError {
        DefaultResponse<Comment> body = retrofitResponse.body();
        if (body != null) {
            Comment newComment = body.getResult();
            if (newComment != null) {
                CharSequence refId = newComment.getRefId();
                // A reply must point at its parent comment, so a missing or empty refId fails the
                // stream instead of publishing anything.
                if (refId == null || refId.length() == 0) {
                    throw new AppError("500", "Open class add reply response is invalid. refId is null or empty.");
                }
                newComment.setSelf(Objects.equals(newComment.getUserId(), UserRepository.INSTANCE.getLoginUserId()));
                OpenClassRepository.INSTANCE.getCommentAddedSubject().onNext(newComment);
            }
        }
    }
}
