/*
 * Holds the state of the open-class authoring screen and runs its server calls. Screen input
 * arrives through subjects: titles, chosen members, and picked files, which onActivityResult
 * routes to the primary or secondary Uri stream by request code; because they are
 * BehaviorSubjects, a new subscriber gets the latest value first. addOpenClassVideo chains its
 * steps in a fixed order: get an upload token, upload the file, poll until the upload is complete,
 * fetch the video detail, then register the resource, passing values between stages through
 * one-element arrays. Other methods hand requests to repository singletons and unwrap response
 * bodies.
 */
package com.lanbelor.acropolis.mobile.view.openclass.authoringtool;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import androidx.lifecycle.AndroidViewModel;

import com.lanbelor.acropolis.mobile.R;
import com.lanbelor.acropolis.mobile.repository.ForbiddenWordRepository;
import com.lanbelor.acropolis.mobile.repository.OpenClassRepository;
import com.lanbelor.acropolis.mobile.repository.UserRepository;
import com.lanbelor.acropolis.mobile.repository.VideoCdnRepository;
import com.lanbelor.acropolis.mobile.model.data.DefaultResponse;
import com.lanbelor.acropolis.mobile.model.data.ForbiddenWord;
import com.lanbelor.acropolis.mobile.model.data.ListResult;
import com.lanbelor.acropolis.mobile.model.data.Member;
import com.lanbelor.acropolis.mobile.model.data.OpenClass;
import com.lanbelor.acropolis.mobile.model.data.OpenClassDetail;
import com.lanbelor.acropolis.mobile.model.data.OpenClassResource;
import com.lanbelor.acropolis.mobile.model.data.cdn.UploadToken;
import com.lanbelor.acropolis.mobile.model.data.cdn.UploadVideoFile;
import com.lanbelor.acropolis.mobile.model.data.cdn.UploadVideoStatus;
import com.lanbelor.acropolis.mobile.model.data.cdn.VideoDetail;

import java.util.ArrayList;
import java.util.List;

public final class OpenClassAuthoringViewModel extends AndroidViewModel {

    private final io.reactivex.subjects.BehaviorSubject<String> titleSubject;

    private final io.reactivex.subjects.BehaviorSubject<Uri> primaryUriSubject;
    private final io.reactivex.subjects.BehaviorSubject<Uri> secondaryUriSubject;

    private final io.reactivex.subjects.BehaviorSubject<Member> memberSubject;

    /**
     * Returned by reference from getItems, so callers read and change this same list.
     */
    private final List<String> items;

    /**
     * Set by setOpenClassDetail or as a side effect of fetchOpenClassDetail; it stays null until
     * one of them runs.
     */
    private OpenClassDetail openClassDetail;

    public OpenClassAuthoringViewModel(Application application) {
        super(application);
        this.titleSubject = io.reactivex.subjects.BehaviorSubject.create();
        this.primaryUriSubject = io.reactivex.subjects.BehaviorSubject.create();
        this.secondaryUriSubject = io.reactivex.subjects.BehaviorSubject.create();
        this.memberSubject = io.reactivex.subjects.BehaviorSubject.create();
        this.items = new ArrayList();
    }

    /**
     * Uploads the file at the Uri to the upload URL with the token carried in the token response,
     * into the open-class folder whose id is read from resources.
     */
    private final io.reactivex.Observable<UploadVideoFile> uploadToWecandeo(UploadToken uploadToken, Uri uri) {
        Application application = getApplication();
        String folderId = application.getString("prd".equals("prd") ? R.string.wecandeo_open_class_folder_id : R.string.dev_wecandeo_open_class_folder_id);
        String uploadUrl = uploadToken.getUploadInfo().getUploadUrl();
        String token = uploadToken.getUploadInfo().getToken();
        VideoCdnRepository videoCdnRepository = VideoCdnRepository.INSTANCE;
        return videoCdnRepository.uploadVideoFile(uploadUrl, token, folderId, uri).toObservable();
    }

    /**
     * Registers an uploaded video as a resource of the content and unwraps the created resource;
     * addOpenClassVideo passes the upload's access key as the token and the duration reported by
     * the upload.
     */
    private final io.reactivex.Observable<OpenClassResource> addOpenClassResource(String contentId, Uri fileUri, String token, int duration, OpenClass.FileType fileType) {
        io.reactivex.Observable result = OpenClassRepository.INSTANCE.addOpenClassVideoResource(contentId, fileUri, token, duration, fileType).map(ResourceResultExtractor.INSTANCE);
        return result;
    }

    /**
     * Looks up the uploaded video by its access key, using the API key and the open-class package
     * id from resources.
     */
    private final io.reactivex.Observable<VideoDetail> requestVideoDetail(String accessKey) {
        Application application = getApplication();
        String apiKey = application.getString(R.string.wecandeo_api_key);
        String packageId = application.getString("prd".equals("prd") ? R.string.wecandeo_open_class_package_id : R.string.dev_wecandeo_open_class_package_id);
        VideoCdnRepository videoCdnRepository = VideoCdnRepository.INSTANCE;
        return videoCdnRepository.fetchVideoDetail(apiKey, accessKey, packageId).toObservable();
    }

    private final io.reactivex.Observable<UploadToken> getWecandeoUploadToken() {
        Application application = getApplication();
        String apiKey = application.getString(R.string.wecandeo_api_key);
        VideoCdnRepository videoCdnRepository = VideoCdnRepository.INSTANCE;
        return videoCdnRepository.fetchUploadToken(apiKey).toObservable();
    }

    /**
     * Asks for the status of the upload identified by its URL and token; the polling in
     * addOpenClassVideo resubscribes to this to ask again.
     */
    private final io.reactivex.Observable<UploadVideoStatus> requestUploadStatus(String uploadUrl, String token) {
        VideoCdnRepository videoCdnRepository = VideoCdnRepository.INSTANCE;
        return videoCdnRepository.fetchUploadStatus(uploadUrl, token).toObservable();
    }

    /**
     * Collects every Uri the picker returned, first the single data Uri and then each ClipData
     * item in order, so both a single selection and a multi-selection work. A Uri present in both
     * places is added twice.
     */
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        ArrayList<Uri> arrayList = new ArrayList();
        if (data != null) {
            Uri dataUri = data.getData();
            if (dataUri != null) {
                arrayList.add(dataUri);
            }
        }
        if (data != null) {
            ClipData clipData = data.getClipData();
            if (clipData != null) {
                int itemCount = clipData.getItemCount();
                int i = 0;
                while (i < itemCount) {
                    ClipData.Item item = clipData.getItemAt(i);
                    arrayList.add(item.getUri());
                    i++;
                }
            }
        }
        // Only request code 4 with RESULT_OK goes to the primary stream and 5 with RESULT_OK
        // to the secondary. Any other code, or a cancelled result, drops the collected URIs.
        if (requestCode == 4 && resultCode == Activity.RESULT_OK) {
            // Each Uri becomes its own emission, so subscribers handle files one at a time; with
            // three picked files, three values are pushed.
            for (Uri uri : arrayList) {
                this.primaryUriSubject.onNext(uri);
            }
        } else if (requestCode == 5 && resultCode == Activity.RESULT_OK) {
            for (Uri uri : arrayList) {
                this.secondaryUriSubject.onNext(uri);
            }
        }
    }

    /**
     * Sends the edited detail as an update to an existing open class; registerOpenClass creates a
     * new one instead.
     */
    public final io.reactivex.Completable modifyOpenClass(OpenClassDetail openClassDetail) {
        return OpenClassRepository.INSTANCE.updateOpenClass(openClassDetail);
    }

    public final io.reactivex.Completable registerOpenClass(OpenClassDetail openClassDetail) {
        return OpenClassRepository.INSTANCE.createOpenClass(openClassDetail);
    }

    /**
     * Passes the nickname and the paging offset to the user search unchanged.
     */
    public final io.reactivex.Observable<ListResult<Member>> searchMembers(String nickName, int offset) {
        return UserRepository.INSTANCE.searchUsers(nickName, offset);
    }

    public final void setOpenClassDetail(OpenClassDetail openClassDetail) {
        this.openClassDetail = openClassDetail;
    }

    public final void publishTitle(String title) {
        this.titleSubject.onNext(title);
    }

    public final void publishMember(Member member) {
        this.memberSubject.onNext(member);
    }

    /**
     * Adds a resource without going through the video CDN: the repository uploads it directly, and
     * the created resource comes back tagged with its local Uri.
     */
    public final io.reactivex.Observable<OpenClassResource> addOpenClassResource(String contentId, Uri fileUri, OpenClass.FileType fileType) {
        io.reactivex.Observable result = OpenClassRepository.INSTANCE.addOpenClassResource(contentId, fileUri, fileType).map(new LocalFileResultMapper(fileUri));
        return result;
    }

    /**
     * Runs the video upload chain. Each call gets its own shared arrays, so two uploads in
     * parallel do not overwrite each other's keys. An error at any stage, including polling that
     * never sees Complete, ends the chain with that error.
     */
    public final io.reactivex.Observable<kotlin.Pair<VideoDetail, OpenClassResource>> addOpenClassVideo(final String contentId, final Uri fileUri, final OpenClass.FileType fileType) {
        // One-element arrays let the anonymous stages below write values that later stages read,
        // since captured locals must be effectively final; they start empty and zero and are
        // filled stage by stage.
        final String[] uploadUrl = {""};
        final String[] token = {""};
        final String[] accessKey = {""};
        final int[] duration = {0};
        io.reactivex.Observable result = getWecandeoUploadToken().flatMap(new io.reactivex.functions.Function<UploadToken, io.reactivex.ObservableSource<? extends UploadVideoFile>>() {
            @Override
            public final io.reactivex.ObservableSource<? extends UploadVideoFile> apply(UploadToken uploadToken) {
                // Saved for the status polling in the next stage, which needs the same upload URL
                // and token.
                uploadUrl[0] = uploadToken.getUploadInfo().getUploadUrl();
                token[0] = uploadToken.getUploadInfo().getToken();
                return OpenClassAuthoringViewModel.this.uploadToWecandeo(uploadToken, fileUri);
            }
        }).flatMap(new io.reactivex.functions.Function<UploadVideoFile, io.reactivex.ObservableSource<? extends UploadVideoStatus>>() {
            // Worked case for the polling below: if the fifth status is Complete, takeUntil passes
            // it and stops, the filter drops the four earlier ones, and one status moves on; if
            // all thirty are incomplete, take ends the stream, the filter leaves it empty, and
            // switchIfEmpty raises the error.
            @Override
            public final io.reactivex.ObservableSource<? extends UploadVideoStatus> apply(UploadVideoFile uploadVideoFile) {
                // The access key and the duration are kept for the detail request and the resource
                // registration in the last two stages.
                accessKey[0] = uploadVideoFile.getUploadInfo().getUploadDetail().getAccessKey();
                duration[0] = uploadVideoFile.getUploadInfo().getUploadDetail().getDuration();
                // Poll the upload status once a second, at most 30 times, until it is complete
                return OpenClassAuthoringViewModel.this.requestUploadStatus(uploadUrl[0], token[0]).repeatWhen(DelayOneSecond.INSTANCE).takeUntil(CompleteStatusFilter.INSTANCE).take(30L).filter(CompleteStatusPredicate.INSTANCE).switchIfEmpty(ErrorOnEmpty.INSTANCE);
            }
        }).flatMap(new io.reactivex.functions.Function<UploadVideoStatus, io.reactivex.ObservableSource<? extends VideoDetail>>() {
            @Override
            public final io.reactivex.ObservableSource<? extends VideoDetail> apply(UploadVideoStatus uploadVideoStatus) {
                // The status value itself is ignored; its arrival after completion only triggers
                // the detail lookup by the saved access key.
                return OpenClassAuthoringViewModel.this.requestVideoDetail(accessKey[0]);
            }
        }).flatMap(new io.reactivex.functions.Function<VideoDetail, io.reactivex.ObservableSource<? extends kotlin.Pair<? extends VideoDetail, ? extends OpenClassResource>>>() {
            @Override
            public final io.reactivex.ObservableSource<? extends kotlin.Pair<VideoDetail, OpenClassResource>> apply(VideoDetail videoDetail) {
                // The resource is registered with the saved access key and duration, and each
                // created resource is paired with the detail fetched just before.
                return OpenClassAuthoringViewModel.this.addOpenClassResource(contentId, fileUri, accessKey[0], duration[0], fileType).map(new DetailResourcePairer(videoDetail));
            }
        });
        return result;
    }

    public final io.reactivex.subjects.BehaviorSubject<Uri> getSecondaryUriSubject() {
        return this.secondaryUriSubject;
    }

    public final io.reactivex.subjects.BehaviorSubject<Uri> getPrimaryUriSubject() {
        return this.primaryUriSubject;
    }

    /**
     * Looks the word up in the forbidden-word list and emits the matching entry as extracted from
     * the response body.
     */
    public final io.reactivex.Observable<ForbiddenWord> checkForbiddenWord(String word) {
        io.reactivex.Observable result = ForbiddenWordRepository.instance.findForbiddenWord(word).map(ForbiddenWordExtractor.INSTANCE);
        return result;
    }

    public final List<String> getItems() {
        return this.items;
    }

    /**
     * Through this getter, callers can subscribe to the member subject but cannot push members
     * into it; publishMember is the way in.
     */
    public final io.reactivex.Observable<Member> getNotificationUserSubject() {
        return this.memberSubject;
    }

    public final OpenClassDetail getOpenClassDetail() {
        return this.openClassDetail;
    }

    /**
     * Fetches the detail for the content and, as a side effect inside map, stores it on this view
     * model before emitting it; a response without a body stores null, which clears any earlier
     * detail.
     */
    public final io.reactivex.Observable<OpenClassDetail> fetchOpenClassDetail(String contentId) {
        io.reactivex.Observable result = OpenClassRepository.INSTANCE.getOpenClassDetail(contentId, null).map(new io.reactivex.functions.Function<retrofit2.Response<DefaultResponse<OpenClassDetail>>, OpenClassDetail>() {
            @Override
            public final OpenClassDetail apply(retrofit2.Response<DefaultResponse<OpenClassDetail>> response) {
                DefaultResponse<OpenClassDetail> body = response.body();
                OpenClassAuthoringViewModel.this.setOpenClassDetail(body != null ? body.getResult() : null);
                return OpenClassAuthoringViewModel.this.openClassDetail;
            }
        });
        return result;
    }

    public final io.reactivex.subjects.BehaviorSubject<String> getTitleSubject() {
        return this.titleSubject;
    }
}
