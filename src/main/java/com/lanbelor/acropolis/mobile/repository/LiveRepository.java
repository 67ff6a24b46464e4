package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.model.data.Live;
import com.lanbelor.acropolis.mobile.api.ApiFactory;
import com.lanbelor.acropolis.mobile.api.MainService;
import com.lanbelor.acropolis.mobile.model.data.AcroContent;
import com.lanbelor.acropolis.mobile.model.data.ListResult;

import io.reactivex.Observable;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

/**
 * Live API Repository: Fetch data from live service api.
 * @see LiveInfoMapper
 */
public final class LiveRepository {

    // Cache raw live data
    private static Live live;
    /**
     * Single shared instance. The cached live data is static, so every caller sees the last value
     * stored by LiveInfoMapper.
     */
    public static final LiveRepository INSTANCE = new LiveRepository();
    private static final MainService service = ApiFactory.INSTANCE.createService(MainService.class, false, false);

    private LiveRepository() {}

    // Lets the mapper update the cached live data
    public static final void accessSetLive(LiveRepository repository, Live live) {
        LiveRepository.live = live;
    }

    /**
     * Returns the last mapped live info. It is null before the first response and after a response
     * without a result.
     */
    public final Live getLive() {
        return live;
    }

    // Fetch live info
    public final Observable<Live> getLiveInfo() {
        // Each subscription sends a new request, and mapping overwrites the cached live data as a
        // side effect.
        Observable observable = service.getLiveInfo()
                .map(LiveInfoMapper.INSTANCE);
        return observable;
    }

    // Fetch one page of the main list of a type; "all" mixes every class of content
    public final Observable<ListResult<AcroContent>> getMainContents(AcroContent.TypeName typeName, int pageNo) {
        Observable observable = service.getMainAllList(MapsKt.mapOf(TuplesKt.to("typeName", typeName), TuplesKt.to("pageNo", pageNo)))
                .map(ExtractContentList.instance);
        return observable;
    }

    // Fetch intro image
    public final Observable<String> getIntro() {
        Observable observable = service.getIntro(MapsKt.emptyMap())
                .map(IntroMapper.INSTANCE)
                .map(IntroImageDownloader.INSTANCE);
        return observable;
    }

}
