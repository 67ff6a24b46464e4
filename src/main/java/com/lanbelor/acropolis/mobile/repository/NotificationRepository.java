/*
 * Lists and deletes notifications through a lazily created NotificationService, and fills in each
 * listed item's display fields before subscribers see it. For every item, the title and message
 * are resolved at runtime from a string resource name and format arguments carried by the item.
 * Two known keys are swapped for list-specific variants first. An icon is then chosen from the
 * item's class type and content type. The static resolveText and resolveIconId helpers forward to
 * private instance methods, and the list mapping calls them with INSTANCE.
 */
package com.lanbelor.acropolis.mobile.repository;

import android.content.Context;

import com.lanbelor.acropolis.mobile.AcropolisApplication;
import com.lanbelor.acropolis.mobile.R;
import com.lanbelor.acropolis.mobile.model.data.AcroContent;
import com.lanbelor.acropolis.mobile.model.data.ContentType;
import com.lanbelor.acropolis.mobile.model.data.DefaultResponse;
import com.lanbelor.acropolis.mobile.model.data.ListResult;
import com.lanbelor.acropolis.mobile.model.data.Notification;
import com.lanbelor.acropolis.mobile.api.ApiFactory;
import com.lanbelor.acropolis.mobile.api.NotificationService;
import com.lanbelor.acropolis.mobile.util.DebugLog;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import retrofit2.Response;

import java.util.Arrays;
import java.util.Map;

public final class NotificationRepository {
    
    public static final NotificationRepository INSTANCE = new NotificationRepository();
    
    private static final Lazy<NotificationService>
        notificationService = LazyKt.lazy(() -> ApiFactory.INSTANCE.createService(NotificationService.class, false, false));
    
    private NotificationRepository() {
    }
    
    public final Completable deleteNotification(String notificationId) {
        Map map = MapsKt.mapOf(new Pair("seq", notificationId));
        // Completes when the request ends without error. Any response values are ignored.
        return getNotificationService().removeNotification(map).ignoreElements();
    }
    
    public final Completable deleteAllNotifications() {
        // An empty map is sent, so the request carries no filter parameters.
        return getNotificationService().removeNotificationAll(MapsKt.emptyMap()).ignoreElements();
    }
    
    private NotificationService getNotificationService() {
        return notificationService.getValue();
    }
    
    public final Observable<ListResult<Notification>> fetchNotifications(int pageNo) {
        // Unlike the note and notice lists, only pageNo is sent, so page size is left to the
        // server.
        Map map = MapsKt.mapOf(new Pair("pageNo", pageNo));
        Observable<ListResult<Notification>> observable = getNotificationService()
            .getNotificationList(map)
            .map(new Function<Response<DefaultResponse<ListResult<Notification>>>, ListResult<Notification>>() {
                @Override
                public ListResult<Notification> apply(Response<DefaultResponse<ListResult<Notification>>> it) {
                    DefaultResponse<ListResult<Notification>> body = it.body();
                    Intrinsics.checkNotNull(body);
                    return body.getResult();
                }
            })
            .doOnNext((Consumer<ListResult<Notification>>) (new Consumer<ListResult<Notification>>() {
                @Override
                public final void accept(ListResult<Notification> result) {
                    // Resources are read through the application instance. If it is null, this
                    // throws, and the stream errors before any item is filled in.
                    AcropolisApplication application = AcropolisApplication.Companion.getInstance();
                    Intrinsics.checkNotNull(application);
                    
                    // Items are mutated in place before the result is passed on, so subscribers
                    // receive them with title, message and icon already set.
                    for (Notification item : result.getItems()) {
                        NotificationRepository repository = NotificationRepository.INSTANCE;
                        item.setTitle(NotificationRepository.resolveText(repository, application, item.getTitleKey(),
                            item.getTitleArgs()));
                        item.setMessage(NotificationRepository.resolveText(repository, application,
                            item.getMessageKey(), item.getMessageArgs()));
                        item.setIconId(NotificationRepository.resolveIconId(repository, item.getClassType(),
                            item.getContentType()));
                    }
                }
            }));
        return observable;
    }
    
    public final String getLocalizedText(Context context, String textKey, String[] textArgs) {
        String result = "";
        
        try {
            // The key is looked up as a string resource name at runtime. getIdentifier returns 0
            // for an unknown name, which leaves the result as the empty string.
            int textId = context.getResources().getIdentifier(textKey, "string", context
                .getPackageName());
            if (textId != 0) {
                // With null or empty args, the raw string is used and its placeholders are not
                // filled. Otherwise the copied args are formatted in; for example, a resource
                // "%1$s new items" with args ["3"] gives "3 new items".
                result = textArgs == null || textArgs.length == 0
                    ? context.getResources().getString(textId)
                    : context
                        .getResources()
                        .getString(textId, Arrays.copyOf(textArgs, textArgs.length));
            }
        } catch (Throwable e) {
            // Any failure, such as arguments that do not match the format, is logged and yields
            // the empty string instead of propagating.
            DebugLog.INSTANCE.warn("NotificationRepository", "" +
                "Can not resolved push message text. textKey=" + textKey + ", textArgs=" + textArgs);
        }
        
        return result;
    }
    
    // Some push message keys have a separate variant for the notification list.
    private String resolveListText(Context context, String textKey, String[] textArgs) {
        // A null key skips the rewrite and goes straight to lookup. There, any failure also ends
        // in the empty string.
        if (textKey != null) {
            // Each case also checks the key with equals, so only the two exact keys are rewritten.
            // Any other key, including one with the same hash, is looked up unchanged; for
            // example, push_msg_acro2 becomes push_msg_acro2_for_list.
            switch (textKey.hashCode()) {
                case -678888165:
                    if (textKey.equals("push_msg_new_content2")) {
                        textKey = "push_msg_new_content2_for_list";
                    }
                    break;
                case 661608720:
                    if (textKey.equals("push_msg_acro2")) {
                        textKey = "push_msg_acro2_for_list";
                    }
            }
        }
        
        return getLocalizedText(context, textKey, textArgs);
    }
    
    private int pickIconResource(AcroContent.ClassType classType, ContentType contentType) {
        // Traced: OpenClass with DETAIL and Notice both give the new icon, Knowledge with DETAIL
        // gives the logo, and Qna gives the qna icon. OpenClass or Knowledge with any other or
        // null content type, any other class type, and a null class type all fall through to the
        // comm icon.
        if (classType != null) {
            switch (classType) {
                case OpenClass:
                    if (contentType != null) {
                        switch (contentType) {
                            case DETAIL:
                                return R.drawable.alram_lticon_new;
                            default:
                        }
                    }
                    break;
                case Knowledge:
                    if (contentType != null) {
                        switch (contentType) {
                            case DETAIL:
                                return R.drawable.alram_lticon_logo;
                        }
                    }
                    break;
                case Notice:
                    return R.drawable.alram_lticon_new;
                case Qna:
                    return R.drawable.alram_lticon_qna;
            }
        }
        
        return R.drawable.alram_lticon_comm;
    }
    
    /**
     * These static entry points take the repository explicitly. fetchNotifications always passes
     * INSTANCE.
     */
    public static final int resolveIconId(NotificationRepository repository, AcroContent.ClassType classType,
                                          ContentType contentType) {
        return repository.pickIconResource(classType, contentType);
    }
    
    /**
     * Text goes through the list-variant rewrite before lookup, so list titles can differ from
     * text produced directly by getLocalizedText.
     */
    public static final String resolveText(NotificationRepository repository, Context context,
                                           String textKey, String[] textArgs) {
        return repository.resolveListText(context, textKey, textArgs);
    }
}
