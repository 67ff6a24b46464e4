/*
 * Second map step of getMainTalkList. It builds a new ListResult that keeps the same paging and
 * holds the items in a fresh list, in their original order, each cast through ToTalk.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.model.data.AcroContent;
import com.lanbelor.acropolis.mobile.model.data.ListResult;
import com.lanbelor.acropolis.mobile.model.data.Talk;

import io.reactivex.functions.Function;
import kotlin.collections.CollectionsKt;
import kotlin.sequences.SequencesKt;

final class ToTalkList<T, R> implements Function<ListResult<AcroContent>, ListResult<Talk>> {
    public static final ToTalkList instance = new ToTalkList();

    ToTalkList() {
    }

    @Override
    public final ListResult<Talk> apply(ListResult<AcroContent> result) {
        // The last two constructor arguments keep their defaults (mask 12).
        return new ListResult(result.getPaging(), SequencesKt.toList(SequencesKt.map(CollectionsKt.asSequence(result.getItems()), ToTalk.instance)), null, null);
    }
}
