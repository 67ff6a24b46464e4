package com.lanbelor.acropolis.mobile.view.ideas;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import com.lanbelor.acropolis.mobile.model.data.Ideas;
import com.lanbelor.acropolis.mobile.model.data.ListResult;
import com.lanbelor.acropolis.mobile.repository.IdeasRepository;
import com.lanbelor.acropolis.mobile.repository.UserRepository;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;
import kotlin.Pair;

/**
 * The ideas contests: pages of contests, the login state that gates them, one contest with its
 * entries, one entry, its writes, and the entry events the screens reload on. Entries written by
 * the signed-in member are marked as their own (isSelf), which gates edit and delete.
 */
public final class IdeasViewModel extends AndroidViewModel {

    public IdeasViewModel(Application application) {
        super(application);
    }

    public final Observable<Boolean> isLoggedIn() {
        return UserRepository.INSTANCE.getLoginUserIdStream().map(userId -> !userId.isEmpty());
    }

    public final Single<ListResult<Ideas>> fetchIdeas(int pageNo) {
        return IdeasRepository.INSTANCE.getIdeasList(pageNo).singleOrError();
    }

    /**
     * Ids of the contests that got a new entry; with an ideasId, only that contest's.
     */
    public final Observable<String> fetchIdeaIds(String ideasId) {
        return IdeasRepository.INSTANCE.observeRefresh().filter(id -> ideasId == null || ideasId.equals(id));
    }

    /** Default arguments: bit 1 of the mask leaves ideasId out (every contest). */
    public static Observable<String> fetchIdeaIds$default(IdeasViewModel viewModel, String ideasId, int mask, Object marker) {
        return viewModel.fetchIdeaIds((mask & 1) != 0 ? null : ideasId);
    }

    /**
     * (ideasId, entryId) of each entry removed from a contest.
     */
    public final Observable<Pair<String, String>> fetchIdPair() {
        return IdeasRepository.INSTANCE.observeCreated();
    }

    public final Observable<Ideas.Detail> fetchDetail(String ideasId) {
        return IdeasRepository.INSTANCE.getIdeasDetail(ideasId);
    }

    public final Single<ListResult<Ideas.Entry>> fetchEntries(String ideasId, int pageNo) {
        return IdeasRepository.INSTANCE.getEntries(ideasId, pageNo).singleOrError().doOnSuccess(result -> {
            for (Ideas.Entry entry : result.getItems()) {
                markSelf(entry);
            }
        });
    }

    public final Observable<Ideas.Entry> fetchIdeasEntry(String entryId) {
        return IdeasRepository.INSTANCE.getEntry(entryId).doOnNext(IdeasViewModel::markSelf);
    }

    private static void markSelf(Ideas.Entry entry) {
        entry.setSelf(UserRepository.INSTANCE.getLoginUserId().equals(entry.getUserId()));
    }

    /**
     * (ideasId, entryId) of each entry changed; a null ideasId or entryId matches any.
     */
    public final Observable<Pair<String, String>> getIdeasEntryChanges(String ideasId, String entryId) {
        return IdeasRepository.INSTANCE.observeUpdated().filter(pair ->
                (ideasId == null || ideasId.equals(pair.getFirst())) && (entryId == null || entryId.equals(pair.getSecond())));
    }

    /** Default arguments: bit 1 of the mask leaves ideasId out, bit 2 entryId. */
    public static Observable<Pair<String, String>> fetchIdPairWithDefaults(IdeasViewModel viewModel, String ideasId, String entryId, int mask, Object marker) {
        return viewModel.getIdeasEntryChanges((mask & 1) != 0 ? null : ideasId, (mask & 2) != 0 ? null : entryId);
    }

    public final Completable deleteIdeasEntry(String ideasId, String entryId) {
        return IdeasRepository.INSTANCE.deleteEntry(ideasId, entryId);
    }

    /** A new entry (no entry id yet) is created; an existing one is updated. */
    public final Completable saveEntry(Ideas.EntryEditable entry) {
        return entry.isNewer() ? IdeasRepository.INSTANCE.createEntry(entry) : IdeasRepository.INSTANCE.updateEntry(entry);
    }
}
