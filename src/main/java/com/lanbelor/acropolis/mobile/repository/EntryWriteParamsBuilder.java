/*
 * Fills the empty part list that createEntry starts with, adding the form fields for a new entry
 * before WriteEntryMapper sends them.
 */
package com.lanbelor.acropolis.mobile.repository;

import android.content.ContentResolver;

import com.lanbelor.acropolis.mobile.model.data.Ideas;
import com.lanbelor.acropolis.mobile.util.MultipartFactory;

import java.util.List;
import java.util.Objects;

import io.reactivex.functions.Consumer;
import okhttp3.MultipartBody;

final class EntryWriteParamsBuilder implements Consumer<List<MultipartBody.Part>> {
    final Ideas.EntryEditable entry;

    EntryWriteParamsBuilder(Ideas.EntryEditable entry) {
        this.entry = entry;
    }

    @Override
    public final void accept(List<MultipartBody.Part> tasks) {
        MultipartFactory factory = MultipartFactory.INSTANCE;
        // New entries are keyed by the ideas id under contentId, whereas edits send the entry id
        // as prtcId.
        tasks.add(factory.createTextPart("contentId", entry.getIdeasId()));
        tasks.add(factory.createTextPart("title", entry.getTitle()));
        tasks.add(factory.createTextPart("contentBody", entry.getContent()));
        tasks.add(factory.createTextPart("deviceType", "A"));
        tasks.add(factory.createTextPart("openTarget", entry.getOpenTarget()));
        Ideas.Attachment attachFile = entry.getAttachFile();
        // Unlike an edit, there is no delete flag: a file part is added only when an attachment
        // with a URI is present, and in that case a missing content resolver throws.
        if ((attachFile != null ? attachFile.getFileUri() : null) != null) {
            ContentResolver resolver = IdeasRepository.accessContentResolver(IdeasRepository.INSTANCE);
            Objects.requireNonNull(resolver);
            Ideas.Attachment attachment = entry.getAttachFile();
            Objects.requireNonNull(attachment);
            tasks.add(factory.createFilePart(resolver, "imageFiles", attachment.getFileUri()));
        }
    }
}
