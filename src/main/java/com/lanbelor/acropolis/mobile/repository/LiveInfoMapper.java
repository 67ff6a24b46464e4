/*
 * Runs on each getLiveInfo response, so LiveRepository.getLive reflects the latest one received.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.model.data.DefaultResponse;
import com.lanbelor.acropolis.mobile.model.data.Live;

import java.util.Date;

import io.reactivex.functions.Function;
import retrofit2.Response;

/**
 * Map response to live info, stamp the quiz local time and cache the result.
 */
final class LiveInfoMapper implements Function<Response<DefaultResponse<Live>>, Live> {
    public static final LiveInfoMapper INSTANCE = new LiveInfoMapper();

    @Override
    public final Live apply(Response<DefaultResponse<Live>> t) {
        DefaultResponse<Live> body = t.body();
        Live result;
        if (body != null && (result = body.getResult()) != null) {
            Live.QuizInfo quizInfo = result.getQuizInfo();
            if (quizInfo != null) {
                // The stamp records when the device received the quiz info, using the device
                // clock.
                quizInfo.setLocalTime(new Date());
            }
        } else {
            result = null;
        }

        // The cache is written even when result is null, so a response without a body clears any
        // previously stored live value.
        LiveRepository.accessSetLive(LiveRepository.INSTANCE, result);
        return result;
    }
}
