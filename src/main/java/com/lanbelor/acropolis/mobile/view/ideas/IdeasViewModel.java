package com.lanbelor.acropolis.mobile.view.ideas;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import com.lanbelor.acropolis.mobile.model.data.Ideas;
import com.lanbelor.acropolis.mobile.model.data.ListResult;
import com.lanbelor.acropolis.mobile.repository.IdeasRepository;
import com.lanbelor.acropolis.mobile.repository.UserRepository;

import io.reactivex.Observable;
import io.reactivex.Single;
import kotlin.Pair;

/**
 * The ideas contests of the ideas list: pages of contests, the login state that gates them, and
 * the entry events that change a contest's entry count. The detail and entry screens add theirs.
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
}
