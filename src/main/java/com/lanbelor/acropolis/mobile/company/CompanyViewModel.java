/*
 * Adapts three repository singletons into the streams that CompanyListFragment subscribes to:
 * login state as a Boolean, one page of company contents as a ListResult, and knowledge study
 * states unchanged. The class keeps no state, so each getter call builds a new stream.
 */
package com.lanbelor.acropolis.mobile.company;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import com.lanbelor.acropolis.mobile.repository.KnowledgeRepository;
import com.lanbelor.acropolis.mobile.repository.MyCompanyContentRepository;
import com.lanbelor.acropolis.mobile.repository.UserRepository;
import com.lanbelor.acropolis.mobile.model.data.AcroContent;
import com.lanbelor.acropolis.mobile.model.data.KnowledgeViewState;
import com.lanbelor.acropolis.mobile.model.data.ListResult;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class CompanyViewModel extends AndroidViewModel {

    @NotNull
    public final Observable<Boolean> getLoginChanged() {
        // An empty login user id maps to false, and any other id maps to true.
        Observable loginChanged = UserRepository.INSTANCE.getLoginUserIdStream().map((Function)NotEmptyMapper.INSTANCE);
        Intrinsics.checkNotNullExpressionValue(loginChanged, "UserRepository.loginUser\u2026 .map { it.isNotEmpty() }");
        return loginChanged;
    }

    @NotNull
    public final Observable<ListResult<AcroContent>> getMyCompanyContents(int page) {
        // ResultExtractor unwraps the HTTP response to its result. Under RxJava 2, a null from map
        // is delivered as an error rather than a value, which sends it to loadPage's error
        // handler.
        Observable contents = MyCompanyContentRepository.INSTANCE.getMyCompanyContents(page).map((Function)ResultExtractor.INSTANCE);
        Intrinsics.checkNotNullExpressionValue(contents, "MyCompanyRepository.getM\u2026.result\n                }");
        return contents;
    }

    @NotNull
    public final Observable<KnowledgeViewState> getKnowledgeViewState() {
        return KnowledgeRepository.INSTANCE.getStudyStates();
    }

    public CompanyViewModel(@NotNull Application application) {
        super(application);
        Intrinsics.checkNotNullParameter(application, "application");
    }
}
