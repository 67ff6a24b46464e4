/*
 * ViewModel for actions on a single content item. Liking and unliking go through
 * AppraisalRepository as Completables and bookmarks through BookmarkRepository, while share links
 * are built locally with no repository call.
 */
package com.lanbelor.acropolis.mobile.view.common;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import com.lanbelor.acropolis.mobile.model.data.AcroContent;
import com.lanbelor.acropolis.mobile.model.data.Bookmark;
import com.lanbelor.acropolis.mobile.model.data.ContentType;
import com.lanbelor.acropolis.mobile.repository.AppraisalRepository;
import com.lanbelor.acropolis.mobile.repository.BookmarkRepository;

import io.reactivex.Completable;
import io.reactivex.Observable;

import java.net.URLEncoder;
import java.util.Arrays;

public final class ContentActionViewModel extends AndroidViewModel {
    public final Completable addLike(AcroContent.ClassType classType, ContentType contentType, String contentId, String targetUserId) {
        return AppraisalRepository.instance.addAppraisal(classType, contentType, contentId, targetUserId);
    }

    public final String createShareLink(String contentId, AcroContent.ClassType classType) {
        try {
            String format = "https://share.example/link?classType=%s&contentId=%s";
            // Both values are URL-encoded as UTF-8 before formatting, so a contentId such as "a
            // b&c" becomes "a+b%26c" and cannot break the query string.
            Object[] args = new Object[]{URLEncoder.encode(classType.getName(), "UTF-8"), URLEncoder.encode(contentId, "UTF-8")};
            return String.format(format, Arrays.copyOf(args, args.length));
        } catch (Throwable thrown) {
            // The checked encoding exception is rethrown unchanged through sneakyThrow, so callers
            // need no throws clause.
            throw sneakyThrow(thrown);
        }
    }

    public final Completable removeLike(AcroContent.ClassType classType, ContentType contentType, String contentId) {
        return AppraisalRepository.instance.removeAppraisal(classType, contentType, contentId);
    }

    public final Observable<Bookmark> getBookmark(AcroContent.ClassType classType, String contentId) {
        return BookmarkRepository.instance.setBookmark(classType, contentId);
    }

    public ContentActionViewModel(Application application) {
        super(application);
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable propagates as is; the
        // RuntimeException return type only lets callers write throw, and the method never
        // returns.
        throw (T) thrown;
    }
}
