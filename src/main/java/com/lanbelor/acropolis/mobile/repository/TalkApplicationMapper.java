/*
 * Builds the multipart body for creating a talk from an application record. TalkRepository.addTalk
 * maps the record through the shared instance and hands the list to AddTalkRequest. The four text
 * parts are always present, and an image part is appended only when a show image is set.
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

final class TalkApplicationMapper<T, R> implements Function<Talk.Application, ArrayList<MultipartBody.Part>> {
    public static final TalkApplicationMapper instance = new TalkApplicationMapper();

    TalkApplicationMapper() {
    }

    @Override
    public final ArrayList<MultipartBody.Part> apply(Talk.Application it) {
        // Tags become one comma-separated string with no prefix, postfix or limit; for example,
        // tags a and b give "a,b", and an empty list gives an empty string.
        MultipartBody.Part[] partArray = new MultipartBody.Part[]{
            MultipartFactory.INSTANCE.createTextPart("title", it.getTitle()),
            MultipartFactory.INSTANCE.createTextPart("reason", it.getReason()),
            MultipartFactory.INSTANCE.createTextPart("talkLock", it.getTalkLock()),
            MultipartFactory.INSTANCE.createTextPart("tags", CollectionsKt.joinToString(it.getTags(), ",", "", "", -1, "...", null))
        };
        ArrayList list = CollectionsKt.arrayListOf(partArray);
        Uri showImageFile = it.getShowImageFile();
        // The file part is read through the application's content resolver, and checkNotNull
        // throws if the application instance is not available.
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
