package com.lanbelor.acropolis.mobile.pick;

/**
 * Click callbacks for pick content items, their hashtags and the more button.
 */
public interface PickItemListener {
    /**
     * pick content item click listener
     */
    void onItemClick(String contentId, String contentTypes);

    /**
     * 해시태그 클릭 시
     */
    void onTagClick(String tagStr, String tag);

    /**
     * more button click listener
     */
    void onMoreClick(String class3, String searchedTag);
}
