package com.lanbelor.acropolis.mobile.view.openclass;

import android.app.Application;

import com.lanbelor.acropolis.mobile.model.data.DefaultResponse;
import com.lanbelor.acropolis.mobile.model.data.ListResult;
import com.lanbelor.acropolis.mobile.model.data.OpenClass;
import com.lanbelor.acropolis.mobile.model.data.OpenClassDetail;
import com.lanbelor.acropolis.mobile.query.SplunkParams;
import com.lanbelor.acropolis.mobile.repository.OpenClassRepository;
import com.lanbelor.acropolis.mobile.repository.UserRepository;

import d.a.v.i_2;
import g.t;
import l.m;

/**
 * Holds the detail from the last loadDetail response and a title and progress stream that screens
 * can push to.
 */
public final class OpenClassViewModel extends androidx.lifecycle.a_2 {


    /**
     * Written only from inside loadDetail's mapper; it stays null until a response arrives.
     */
    private OpenClassDetail detail;

    private final d.a.c0.a_2<String> titleSubject = d.a.c0.a_2.H0();

    private final d.a.c0.a_2<Float> progressSubject = d.a.c0.a_2.H0();

    public final d.a.c0.a_2<Float> getProgressSubject() {
        return progressSubject;
    }

    public final d.a.j_2<Boolean> isLoggedIn() {
        d.a.j_2<Boolean> loggedIn = UserRepository.INSTANCE.getLoginUserIdStream().X(IsNotEmptyMapper.INSTANCE);
        g.z.d.k_2.d(loggedIn, "UserRepository.loginUser… .map { it.isNotEmpty() }");
        return loggedIn;
    }

    public final OpenClassDetail getDetail() {
        return detail;
    }

    /**
     * Storing the detail in the view model is a side effect of the mapping step, so getDetail only
     * changes once a response has been mapped.
     */
    public final d.a.j_2<OpenClassDetail> loadDetail(String contentId, SplunkParams splunkParams) {
        g.z.d.k_2.e(contentId, "contentId");
        d.a.j_2<OpenClassDetail> detailObservable = OpenClassRepository.INSTANCE.getOpenClassDetail(contentId, splunkParams).X(
                new i_2<m<DefaultResponse<OpenClassDetail>>, OpenClassDetail>() {
                    @Override
                    public final OpenClassDetail a(m<DefaultResponse<OpenClassDetail>> response) {
                        g.z.d.k_2.e(response, "it");
                        OpenClassViewModel openClassViewModel = OpenClassViewModel.this;
                        DefaultResponse<OpenClassDetail> body = response.a();
                        // A response without a body sets the stored detail to null, replacing any
                        // detail loaded earlier.
                        OpenClassViewModel.setDetail(openClassViewModel, body != null ? body.getResult() : null);
                        // Returns the field just written, not the local body result, so callers
                        // and getDetail see the same object.
                        return OpenClassViewModel.this.getDetail();
                    }
                });
        g.z.d.k_2.d(detailObservable, "OpenClassRepository.getO…sDetail\n                }");
        return detailObservable;
    }

    /**
     * The same as loadOpenClassPage except for the repository call; a response without a body maps
     * to null.
     */
    public final d.a.j_2<ListResult<OpenClass>> loadOpenClassList(int page) {
        d.a.j_2<ListResult<OpenClass>> listObservable = OpenClassRepository.INSTANCE.getOpenClassList(page).X(OpenClassListMapper.INSTANCE);
        g.z.d.k_2.d(listObservable, "OpenClassRepository.getO….result\n                }");
        return listObservable;
    }

    public final d.a.c0.b_2<t> observeRefresh() {
        return OpenClassRepository.INSTANCE.getOpenClassChanged();
    }

    public final d.a.j_2<ListResult<OpenClass>> loadOpenClassPage(int page) {
        d.a.j_2<ListResult<OpenClass>> pageObservable = OpenClassRepository.INSTANCE.getOpenClassPage(page).X(OpenClassPageMapper.INSTANCE);
        g.z.d.k_2.d(pageObservable, "OpenClassRepository.getO….result\n                }");
        return pageObservable;
    }

    public final d.a.c0.a_2<String> getTitleSubject() {
        return this.titleSubject;
    }

    public final d.a.b_2 removeOpenClass(String contentId) {
        g.z.d.k_2.e(contentId, "contentId");
        return OpenClassRepository.INSTANCE.removeOpenClass(contentId);
    }


    /**
     * Static so the anonymous mapper in loadDetail can write the private field.
     */
    public static final void setDetail(OpenClassViewModel viewModel, OpenClassDetail openClassDetail) {
        viewModel.detail = openClassDetail;
    }


    /**
     * The float is boxed before it is pushed to the progress stream.
     */
    public final void setProgress(float progress) {
        progressSubject.c(Float.valueOf(progress));
    }


    public final void setTitle(String title) {
        g.z.d.k_2.e(title, "title");
        titleSubject.c(title);
    }

    public OpenClassViewModel(Application application) {
        super(application);
        g.z.d.k_2.e(application, "application");
    }


}
