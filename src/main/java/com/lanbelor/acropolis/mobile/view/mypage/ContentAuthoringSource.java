package com.lanbelor.acropolis.mobile.view.mypage;

import com.lanbelor.acropolis.mobile.model.data.AcroContent;
import com.lanbelor.acropolis.mobile.model.data.ListResult;

import io.reactivex.Observable;

/**
 * Pages of the contents a member made; a null member id means the signed-in member.
 */
public interface ContentAuthoringSource {
    Observable<ListResult<AcroContent>> fetchContentAuthoringList(String memberId, int offset, Integer limit);

    /**
     * Default arguments: bit 4 of the mask leaves limit to the server (null).
     */
    final class ContentAuthoringSourceDefaults {
        private ContentAuthoringSourceDefaults() {
        }

        public static Observable<ListResult<AcroContent>> fetchContentAuthoringListDefault(ContentAuthoringSource source,
                String memberId, int offset, Integer limit, int mask, Object marker) {
            return source.fetchContentAuthoringList(memberId, offset, (mask & 4) != 0 ? null : limit);
        }
    }
}
