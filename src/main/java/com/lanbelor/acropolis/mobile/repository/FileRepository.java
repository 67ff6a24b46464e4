/*
 * Downloads the content at any given URL through a dynamic-URL service and returns the raw HTTP
 * response.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.api.ApiFactory;
import com.lanbelor.acropolis.mobile.api.DynamicUrlService;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import okhttp3.ResponseBody;

import retrofit2.Response;

public final class FileRepository {

    public static final FileRepository instance = new FileRepository();

    private static final DynamicUrlService service = ApiFactory.INSTANCE.createService(DynamicUrlService.class, false, false);

    private FileRepository() {}

    public final Observable<Response<ResponseBody>> downloadFile(String url) {
        // The request runs on the io scheduler and results arrive on the Android main thread, so
        // subscribers may update views directly.
        return service.fetchUrl(url).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
