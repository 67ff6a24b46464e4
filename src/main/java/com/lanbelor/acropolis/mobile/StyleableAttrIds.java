package com.lanbelor.acropolis.mobile;

/**
 * Attribute sets that custom views read with obtainStyledAttributes: each one is the
 * aapt-generated R.styleable array of the view, whose declare-styleable in res/values/attrs.xml
 * lists the attributes in the index order that its reader uses.
 */
public final class StyleableAttrIds {
    public static final int[] recyclerPageIndicatorViewAttrs = R.styleable.RecyclerPageIndicatorView;
    public static final int[] contentProfileViewAttrs = R.styleable.ContentProfileView;
    public static final int[] userProfileView = R.styleable.UserProfileView;
    public static final int[] hashTagLayout = R.styleable.HashTagLayout;
    public static final int[] commentWriteFragment = R.styleable.CommentWriteFragment;
    public static final int[] SearchView = R.styleable.CommonSearchView;
    public static final int[] viewRankingViewAttrs = R.styleable.ViewRankingView;

    private StyleableAttrIds() {
    }
}
