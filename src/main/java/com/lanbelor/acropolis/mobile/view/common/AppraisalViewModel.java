/*
 * ViewModel that fetches one page of appraisals for a piece of content from the shared
 * AppraisalRepository and hands the unwrapped ListResult to the UI as an Observable.
 */
package com.lanbelor.acropolis.mobile.view.common;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import com.lanbelor.acropolis.mobile.model.data.AcroContent;
import com.lanbelor.acropolis.mobile.model.data.Appraisal;
import com.lanbelor.acropolis.mobile.model.data.ContentType;
import com.lanbelor.acropolis.mobile.model.data.ListResult;
import com.lanbelor.acropolis.mobile.repository.AppraisalRepository;

import io.reactivex.Observable;

public final class AppraisalViewModel extends AndroidViewModel {
    public final Observable<ListResult<Appraisal>> getAppraisals(AcroContent.ClassType classType, ContentType contentType, String contentId, int page) {
        // AppraisalResultMapper unwraps each emitted response, so subscribers see only the result
        // list, not the HTTP wrapper.
        Observable appraisals = AppraisalRepository.instance.getAppraisals(classType, contentType, contentId, page).map(AppraisalResultMapper.INSTANCE);
        return appraisals;
    }

    public AppraisalViewModel(Application application) {
        super(application);
    }
}
