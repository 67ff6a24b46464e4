/*
 * Holds the state for an open class screen and turns repository calls into streams the view can
 * subscribe to. Detail loads go through loadDetail, which stores the unwrapped detail in the
 * detail field before emitting it, so getDetail returns the last loaded value. List and page loads
 * unwrap the response with the stateless mappers and keep nothing. Title and app bar progress pass
 * through two BehaviorSubjects, so a subscriber that arrives late at once receives the latest
 * value.
 */
package com.lanbelor.acropolis.mobile.view.openclass;

import android.app.Application;

import com.lanbelor.acropolis.mobile.model.data.DefaultResponse;
import com.lanbelor.acropolis.mobile.model.data.ListResult;
import com.lanbelor.acropolis.mobile.model.data.OpenClass;
import com.lanbelor.acropolis.mobile.model.data.OpenClassDetail;
import com.lanbelor.acropolis.mobile.query.SplunkParams;
import com.lanbelor.acropolis.mobile.repository.OpenClassRepository;
import com.lanbelor.acropolis.mobile.repository.UserRepository;

import io.reactivex.functions.Function;
import kotlin.Unit;
import retrofit2.Response;

public final class OpenClassViewModel extends androidx.lifecycle.AndroidViewModel {


    /**
     * Last detail unwrapped by loadDetail; in this file it is written only through setDetail, and
     * it is null before the first response or after a response with no body.
     */
    private OpenClassDetail detail;

    /**
     * Replays the latest title to each new subscriber; it has no value until setTitle is first
     * called.
     */
    private final io.reactivex.subjects.BehaviorSubject<String> titleSubject = io.reactivex.subjects.BehaviorSubject.create();

    /**
     * The value given to setProgress is read back unchanged through getAppBarAlpha; for example
     * setProgress(0.5f) makes subscribers of getAppBarAlpha receive 0.5.
     */
    private final io.reactivex.subjects.BehaviorSubject<Float> progressSubject = io.reactivex.subjects.BehaviorSubject.create();

    public final io.reactivex.subjects.BehaviorSubject<Float> getAppBarAlpha() {
        return progressSubject;
    }

    public final io.reactivex.Observable<Boolean> isLoggedIn() {
        // Each emitted user id becomes true if it has any characters and false if it is empty, so
        // the stream follows the login id stream one emission at a time.
        io.reactivex.Observable<Boolean> loggedIn = UserRepository.INSTANCE.getLoginUserIdStream().map(IsNotEmptyMapper.INSTANCE);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(loggedIn, "UserRepository.loginUser… .map { it.isNotEmpty() }");
        return loggedIn;
    }

    public final OpenClassDetail getDetail() {
        return detail;
    }

    public final io.reactivex.Observable<OpenClassDetail> loadDetail(String contentId, SplunkParams splunkParams) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(contentId, "contentId");
        // The detail is stored as a side effect inside map, so the field changes only when the
        // stream actually emits, not when this method is called.
        io.reactivex.Observable<OpenClassDetail> detailObservable = OpenClassRepository.INSTANCE.getOpenClassDetail(contentId, splunkParams).map(
                new Function<Response<DefaultResponse<OpenClassDetail>>, OpenClassDetail>() {
                    @Override
                    public final OpenClassDetail apply(Response<DefaultResponse<OpenClassDetail>> response) {
                        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(response, "it");
                        OpenClassViewModel openClassViewModel = OpenClassViewModel.this;
                        DefaultResponse<OpenClassDetail> body = response.body();
                        // A missing body stores null and replaces any earlier detail; the value
                        // emitted is read back from the field that was just written.
                        OpenClassViewModel.setDetail(openClassViewModel, body != null ? body.getResult() : null);
                        return OpenClassViewModel.this.getDetail();
                    }
                });
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(detailObservable, "OpenClassRepository.getO…sDetail\n                }");
        return detailObservable;
    }

    public final io.reactivex.Observable<ListResult<OpenClass>> loadOpenClassList(int page) {
        // Each call makes a new repository request for the given page and unwraps the body's
        // result; nothing is cached in the view model.
        io.reactivex.Observable<ListResult<OpenClass>> listObservable = OpenClassRepository.INSTANCE.getOpenClassList(page).map(OpenClassListMapper.INSTANCE);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(listObservable, "OpenClassRepository.getO….result\n                }");
        return listObservable;
    }

    public final io.reactivex.subjects.PublishSubject<Unit> observeRefresh() {
        // Returns the repository's subject itself, so every subscriber receives the same Unit
        // events the repository publishes.
        return OpenClassRepository.INSTANCE.getOpenClassChanged();
    }

    public final io.reactivex.Observable<ListResult<OpenClass>> loadOpenClassPage(int page) {
        // Same unwrapping as loadOpenClassList, but over the repository's page request.
        io.reactivex.Observable<ListResult<OpenClass>> pageObservable = OpenClassRepository.INSTANCE.getOpenClassPage(page).map(OpenClassPageMapper.INSTANCE);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(pageObservable, "OpenClassRepository.getO….result\n                }");
        return pageObservable;
    }

    public final io.reactivex.subjects.BehaviorSubject<String> getTitle() {
        return this.titleSubject;
    }

    public final io.reactivex.Completable removeOpenClass(String contentId) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(contentId, "contentId");
        return OpenClassRepository.INSTANCE.removeOpenClass(contentId);
    }


    /**
     * Static setter that the anonymous mapper in loadDetail uses to write the private field.
     */
    public static final void setDetail(OpenClassViewModel viewModel, OpenClassDetail openClassDetail) {
        viewModel.detail = openClassDetail;
    }


    public final void setProgress(float progress) {
        // Boxes the float and pushes it to the subject, which keeps it as the replay value for
        // later subscribers of getAppBarAlpha.
        progressSubject.onNext(Float.valueOf(progress));
    }


    public final void setTitle(String title) {
        // A null title throws here before it can reach the subject.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(title, "title");
        titleSubject.onNext(title);
    }

    public OpenClassViewModel(Application application) {
        super(application);
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(application, "application");
    }


}
