/*
 * Builds the multipart form parts for editing an existing entry. updateEntry runs it through
 * Observable.fromCallable, so the parts are built on each subscription. The resulting list goes to
 * UpdateEntryMapper, which sends it to the service.
 */
package com.lanbelor.acropolis.mobile.repository;

import android.content.ContentResolver;

import com.lanbelor.acropolis.mobile.model.data.Ideas;
import com.lanbelor.acropolis.mobile.util.MultipartFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Callable;

import okhttp3.MultipartBody;

final class EntryEditParamsCallable implements Callable<List<MultipartBody.Part>> {
    final Ideas.EntryEditable entry;

    EntryEditParamsCallable(Ideas.EntryEditable entry) {
        this.entry = entry;
    }

    @Override
    public final List<MultipartBody.Part> call() {
        ArrayList<MultipartBody.Part> tasks = new ArrayList<>();
        MultipartFactory factory = MultipartFactory.INSTANCE;
        // Required
        String entryId = entry.getEntryId();
        // A null entry id throws here, and inside fromCallable that becomes the Completable's
        // error before any request is sent.
        Objects.requireNonNull(entryId);
        tasks.add(factory.createTextPart("prtcId", entryId));
        tasks.add(factory.createTextPart("title", entry.getTitle()));
        tasks.add(factory.createTextPart("contentBody", entry.getContent()));
        tasks.add(factory.createTextPart("deviceType", "A"));
        tasks.add(factory.createTextPart("openTarget", entry.getOpenTarget()));

        // Image remove
        tasks.add(factory.createTextPart("imageDelYn", entry.isAttachChanged() ? "Y" : "N"));

        // imageDelYn is Y whenever the attachment changed. Clearing the image sends Y with no file
        // part, a new image sends Y plus an imageFiles part, and an unchanged attachment sends N
        // and nothing more.
        if (entry.isAttachChanged()) {
            Ideas.Attachment attachFile = entry.getAttachFile();
            if ((attachFile != null ? attachFile.getFileUri() : null) != null) {
                ContentResolver resolver = IdeasRepository.accessContentResolver(IdeasRepository.INSTANCE);
                Objects.requireNonNull(resolver);
                Ideas.Attachment attachment = entry.getAttachFile();
                Objects.requireNonNull(attachment);
                tasks.add(factory.createFilePart(resolver, "imageFiles", attachment.getFileUri()));
            }
        }
        return tasks;
    }

}
