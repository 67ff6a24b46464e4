/*
 * Supplies the pages of the pick carousel. Each page is a PickContentFragment built from one item
 * of the list. The item is first converted into a PickContent that carries a title, a badge string
 * resource, an id, a thumbnail URL, display info, keywords and hash tags. Knowledge, open class
 * and talk items each fill these from their own fields, and any other item yields an empty page
 * typed as knowledge. The page count comes from getRealCount, and createFragment maps the helper's
 * real position back into the list.
 */
package com.lanbelor.acropolis.mobile.pick;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.lanbelor.acropolis.mobile.R;
import com.lanbelor.acropolis.mobile.model.data.AcroContent;
import com.lanbelor.acropolis.mobile.model.data.AcroContentDisplay;
import com.lanbelor.acropolis.mobile.model.data.Knowledge;
import com.lanbelor.acropolis.mobile.model.data.MemberDisplay;
import com.lanbelor.acropolis.mobile.model.data.OpenClass;
import com.lanbelor.acropolis.mobile.model.data.PickContent;
import com.lanbelor.acropolis.mobile.model.data.Talk;
import com.lanbelor.acropolis.mobile.view.pick.helper.CustomIndexHelper;
import com.lanbelor.acropolis.mobile.util.DateFormats;
import com.lanbelor.acropolis.mobile.extensions.UrlUtilsKt;
import com.lanbelor.acropolis.mobile.view.pick.viewpager.BasePickPagerAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class PickPagerAdapter extends BasePickPagerAdapter {
    /**
     * Used as given; PickHeaderHolder hands in its own copy, so the caller's list is not shared.
     */
    private final ArrayList<AcroContent> mList;
    private final Locale mLocale;
    private final String mSplunkPageId;

    public PickPagerAdapter(FragmentManager fm, ArrayList<AcroContent> mList, Locale mLocale, String mSplunkPageId) {
        super(fm);
        this.mList = mList;
        this.mLocale = mLocale;
        this.mSplunkPageId = mSplunkPageId;
    }

    @Override
    protected Fragment createFragment(CustomIndexHelper customIndexHelper) {
        // The real position indexes mList directly, so it must lie between 0 and getRealCount() -
        // 1.
        int itemPosition = customIndexHelper.getRealPosition();
        AcroContent item = mList.get(itemPosition);

        String title;
        String thumbUrl;
        int badgeText;
        String id;
        PickContentType type;
        AcroContentDisplay knowledgeDisplay;
        List<String> keywords;
        List<String> hashTags;
        if (item instanceof Knowledge) {
            Knowledge knowledge = (Knowledge) item;
            title = knowledge.title(mLocale);
            String subjclass = knowledge.getSubjclass();
            badgeText = R.string.knowledge_label;
            // The badge is picked by subject class code; a null or unlisted code keeps the
            // knowledge label.
            if (subjclass != null) {
                switch (subjclass) {
                    case "K005000000":
                        badgeText = R.string.teacher_label;
                        break;
                    case "K007000000":
                        badgeText = R.string.sunergos_label;
                        break;
                    case "K008000000":
                        badgeText = R.string.knowledge_label;
                        break;
                    case "K010000000":
                        badgeText = R.string.core_value_label;
                        break;
                    default:
                        break;
                }
            }
            id = knowledge.getContentId();
            // Knowledge uses its thumbnail path as is, while open class and talk paths are turned
            // into absolute URLs.
            thumbUrl = knowledge.getThumbnailPath();
            String time = DateFormats.INSTANCE.dotDateFormat().format(knowledge.getCreateDate());
            // Knowledge display has no name and no member display, only the date, the view count
            // and the good count.
            knowledgeDisplay = new AcroContentDisplay(null, time, knowledge.getViewCount(), knowledge.getGoodCount(), null, 15);
            keywords = item.getKeywords();
            hashTags = knowledge.getHashTags();
            type = PickContentType.Knowledge;
        } else if (item instanceof OpenClass) {
            OpenClass openClass = (OpenClass) item;
            title = openClass.getTitle();
            badgeText = R.string.openclass_label;
            id = openClass.getContentId();
            // Stays empty when the path is missing or cannot be made absolute.
            thumbUrl = "";
            String resolvedThumbnailPath = openClass.getResolvedThumbnailPath();
            if (resolvedThumbnailPath != null) {
                String absoluteUrl = UrlUtilsKt.toAbsoluteUrl(resolvedThumbnailPath);
                if (absoluteUrl != null) {
                    thumbUrl = absoluteUrl;
                }
            }
            String displayName = openClass.getUserNickName();
            String time = DateFormats.INSTANCE.dotDateFormat().format(openClass.getCreateDate());
            MemberDisplay display = openClass.getDisplay();
            // Unlike knowledge, open class display includes the author's nickname and member
            // display.
            knowledgeDisplay = new AcroContentDisplay(displayName, time, openClass.getViewCount(), openClass.getGoodCount(), display, 5);
            keywords = item.getKeywords();
            hashTags = openClass.getHashTags();
            type = PickContentType.OpenClass;
        } else if (item instanceof Talk) {
            Talk talk = (Talk) item;
            title = talk.getTitle();
            // A missing talk title becomes empty; talks get no display info and take their hash
            // tags from getTags.
            if (title == null) {
                title = "";
            }
            badgeText = R.string.talk_label;
            id = talk.getContentId();
            thumbUrl = "";
            String showThumbnailPath = talk.getShowThumbnailPath();
            if (showThumbnailPath != null) {
                String absoluteUrl = UrlUtilsKt.toAbsoluteUrl(showThumbnailPath);
                if (absoluteUrl != null) {
                    thumbUrl = absoluteUrl;
                }
            }
            keywords = item.getKeywords();
            hashTags = talk.getTags();
            type = PickContentType.Talk;
            knowledgeDisplay = null;
        } else {
            title = "";
            // The fallback page has badge resource 0, empty strings and no display, keywords or
            // tags, and is typed as Knowledge.
            badgeText = 0;
            id = "";
            thumbUrl = "";
            type = PickContentType.Knowledge;
            knowledgeDisplay = null;
            keywords = null;
            hashTags = null;
        }

        return PickContentFragment.Companion.create(
                customIndexHelper,
                new PickContent(
                        title,
                        badgeText,
                        id,
                        thumbUrl,
                        knowledgeDisplay,
                        keywords,
                        hashTags),
                type,
                mSplunkPageId);
    }

    @Override
    public int getRealCount() {
        // The page count is the number of items, with no extra pages added here.
        return mList.size();
    }

    /**
     * Passed to PickContentFragment along with the content, to tell it which kind of item the page
     * shows.
     */
    public enum PickContentType {
        OpenClass,
        Knowledge,
        Talk
    }
}
