/*
 * Builds the multipart body for editing a talk. TalkRepository.updateTalk maps the record through
 * the shared instance and passes the list to UpdateTalkRequest. Compared with
 * TalkApplicationMapper, it adds the content id and an imgdelYn flag, and it likewise appends the
 * new show image only when one is set.
 */
package com.lanbelor.acropolis.mobile.repository;

import android.content.ContentResolver;
import android.net.Uri;

import com.lanbelor.acropolis.mobile.model.data.Talk;
import com.lanbelor.acropolis.mobile.util.MultipartFactory;

import io.reactivex.functions.Function;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import okhttp3.MultipartBody;

import java.util.ArrayList;

final class UpdateTalkMapper<T, R> implements Function<Talk.Application, ArrayList<MultipartBody.Part>> {
    public static final UpdateTalkMapper instance = new UpdateTalkMapper();

    UpdateTalkMapper() {
    }

    @Override
    public final ArrayList<MultipartBody.Part> apply(Talk.Application it) {
        // imgdelYn is Y when the record asks to delete the image and N otherwise; tags are joined
        // with commas, so [x, y] becomes "x,y".
        MultipartBody.Part[] partArray = new MultipartBody.Part[]{
            MultipartFactory.INSTANCE.createTextPart("contentId", it.getContentId()),
            MultipartFactory.INSTANCE.createTextPart("title", it.getTitle()),
            MultipartFactory.INSTANCE.createTextPart("reason", it.getReason()),
            MultipartFactory.INSTANCE.createTextPart("talkLock", it.getTalkLock()),
            MultipartFactory.INSTANCE.createTextPart("tags", CollectionsKt.joinToString(it.getTags(), ",", "", "", -1, "...", null)),
            MultipartFactory.INSTANCE.createTextPart("imgdelYn", it.getImgdelYN() ? "Y" : "N")
        };
        ArrayList list = CollectionsKt.arrayListOf(partArray);
        Uri showImageFile = it.getShowImageFile();
        // The file is read through the application's content resolver, and checkNotNull throws if
        // the application instance is missing.
        if (showImageFile != null) {
            ContentResolver resolver = TalkRepository.getContentResolver(TalkRepository.instance);
            Intrinsics.checkNotNull(resolver);
            MultipartBody.Part part = MultipartFactory.INSTANCE.createFilePart(resolver, "showImageFile",
                showImageFile);
            list.add(part);
        }
        return list;
    }
}
