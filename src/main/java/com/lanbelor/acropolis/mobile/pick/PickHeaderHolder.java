/*
 * View holder for the header of a pick list: a paged carousel of featured content with a dot
 * indicator, and a row of hash tags that can be collapsed to one line and expanded. Data arrives
 * through onContentLoaded, not bind. That method rebuilds the pager only when the content changes
 * and toggles the visibility of both sections. It also measures tag widths to decide how many tags
 * fit before the expand button is needed, and wires that button to the tag adapter. Tag clicks
 * open SearchActivity with a search-type code. Views are looked up through findCachedViewById,
 * which stores results per id.
 */
package com.lanbelor.acropolis.mobile.pick;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.os.ConfigurationCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayoutManager;
import com.lanbelor.acropolis.mobile.R;
import com.lanbelor.acropolis.mobile.ViewIds;
import com.lanbelor.acropolis.mobile.model.data.AcroContent;
import com.lanbelor.acropolis.mobile.model.data.HashTag;
import com.lanbelor.acropolis.mobile.util.DebugLog;
import com.lanbelor.acropolis.mobile.util.DisplayUtils;
import com.lanbelor.acropolis.mobile.view.common.BaseViewHolder;
import com.lanbelor.acropolis.mobile.view.common.hashtag.HashTagAdapter;
import com.lanbelor.acropolis.mobile.view.common.hashtag.HashTagLayout;
import com.lanbelor.acropolis.mobile.view.pick.viewpager.CustomViewPager;
import com.lanbelor.acropolis.mobile.view.search.SearchActivity;
import com.rd.PageIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public final class PickHeaderHolder<T extends AcroContent> extends BaseViewHolder<T> implements HashTagLayout.HashTagExpandListener,
        HashTagAdapter.Companion.OnTagClickListener {
    /**
     * Single factory instance; its constructor is private, so this is the only way to build a
     * holder from a parent view.
     */
    public static final PickHeaderHolder.Factory Companion = new PickHeaderHolder.Factory();
    private static final String TAG = PickHeaderHolder.class.getSimpleName();
    private List<? extends AcroContent> contentList;
    private PickPagerAdapter pagerAdapter;
    /**
     * Copy of the items last given to the pager adapter, compared against each new load to decide
     * whether to rebuild.
     */
    private List<AcroContent> pagerItems;
    /**
     * Created lazily on the first lookup.
     */
    private HashMap<Integer, View> viewCache;
    private final FragmentManager fragmentManager;
    private final String splunkPageId;

    public PickHeaderHolder(FragmentManager fragmentManager, View containerView, int layoutResources, String splunkPageId) {
        super(containerView, layoutResources);
        this.fragmentManager = fragmentManager;
        this.splunkPageId = splunkPageId;
    }

    /**
     * Returns the cached view for the id, or finds it under the container view and caches it. A
     * null lookup result is stored as well, but a null entry reads the same as a miss, so such ids
     * are searched again on every call. Returns null while there is no container view.
     */
    public View findCachedViewById(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(id);
        if (view == null) {
            View containerView = getContainerView();
            if (containerView == null) {
                return null;
            }
            view = containerView.findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    @Override
    public void onContentLoaded(List<? extends AcroContent> contentList, List<HashTag> hashTagList) {
        DebugLog.INSTANCE.debug(TAG, "setPickContentList> listSize="
                + (contentList != null ? Integer.valueOf(contentList.size()) : null));
        this.contentList = contentList;

        // The pager and indicator are rebuilt whenever the items differ from the ones last shown.
        // Otherwise later calls only change visibility, and the adapter keeps its copy of the items.
        // Copied so that neither the comparison nor the adapter shares the caller's list.
        ArrayList<AcroContent> items = contentList != null ? new ArrayList<AcroContent>(contentList) : new ArrayList<AcroContent>();
        if (pagerAdapter == null || !items.equals(pagerItems)) {
            pagerItems = items;
            ((PageIndicatorView) findCachedViewById(ViewIds.dots_indicator)).setAnimationDuration(250L);
            ((PageIndicatorView) findCachedViewById(ViewIds.dots_indicator)).setCount(contentList != null ? contentList.size() : 0);

            CustomViewPager pager = (CustomViewPager) findCachedViewById(ViewIds.pickPager);
            // Uses the first locale of the pager's configuration, which the adapter uses when it
            // builds knowledge titles.
            Locale locale = ConfigurationCompat.getLocales(pager.getResources().getConfiguration()).get(0);
            pager.setAdapter(pagerAdapter = new PickPagerAdapter(fragmentManager, items, locale, splunkPageId));
            pager.attachIndicator((PageIndicatorView) findCachedViewById(ViewIds.dots_indicator));
            // A rebuild always starts on the first page, without animation.
            pager.setCurrentItem(0, false);
        }

        if (contentList == null || contentList.isEmpty()) {
            ((ConstraintLayout) findCachedViewById(ViewIds.pickContentLayout)).setVisibility(View.GONE);
        } else {
            ((ConstraintLayout) findCachedViewById(ViewIds.pickContentLayout)).setVisibility(View.VISIBLE);
        }

        ((ConstraintLayout) findCachedViewById(ViewIds.hashTagParent)).setVisibility(
                hashTagList == null || hashTagList.isEmpty() ? View.GONE : View.VISIBLE);

        if (hashTagList != null && !hashTagList.isEmpty()) {
            RecyclerView hashTagLayout = (RecyclerView) findCachedViewById(ViewIds.hashTagLayout);
            Context parentContext = ((ConstraintLayout) findCachedViewById(ViewIds.hashTagParent)).getContext();
            FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(parentContext);
            layoutManager.setFlexWrap(1);
            layoutManager.setJustifyContent(2);
            hashTagLayout.setLayoutManager(layoutManager);

            // The paint measures tag names as 12sp bold text, so their widths can be compared with
            // the screen width before the tags are laid out.
            Paint paint = new Paint();
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setTextSize(TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_SP,
                    12f,
                    hashTagLayout.getResources().getDisplayMetrics()));

            int widthPixels = hashTagLayout.getResources().getDisplayMetrics().widthPixels;
            // Usable width is the screen width minus 32dp; each tag costs its text width plus 24dp
            // of spacing.
            int maxWidth = widthPixels - DisplayUtils.INSTANCE.dpToPx(32,
                    ((RecyclerView) findCachedViewById(ViewIds.hashTagLayout)).getContext());
            int betweenPadding = DisplayUtils.INSTANCE.dpToPx(24,
                    ((RecyclerView) findCachedViewById(ViewIds.hashTagLayout)).getContext());
            float ellipsisPadding = paint.measureText("...");
            // Room for an ellipsis and one spacing is reserved before any tag is counted.
            float sum = ellipsisPadding + betweenPadding;
            // index of the last tag that fits in one line, -1 when all fit
            int allowCount = -1;
            int index = 0;
            for (HashTag tag : hashTagList) {
                sum += paint.measureText(tag.getTagName()) + betweenPadding;
                // Example: with maxWidth 984px, spacing 72px and ellipsis 30px, the sum starts at
                // 102. Tags of 300px each bring it to 474, then 846, then 1218 at index 2, which
                // does not fit. allowCount becomes 1 and the expand button is shown. If the loop
                // ends without a break, allowCount stays -1.
                if (!(sum < maxWidth)) {
                    allowCount = index - 1;
                    break;
                }
                index++;
            }
            boolean shouldShowExpand = allowCount != -1;
            onExpandChanged(shouldShowExpand);
            // The adapter gets the whole list together with allowCount and the expand flag, and
            // this holder as the listener for tag clicks.
            hashTagLayout.setAdapter(new HashTagAdapter(hashTagList, allowCount, shouldShowExpand, this));
        }

        ((Button) findCachedViewById(ViewIds.expandButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View btn) {
                // 버튼 selected 상태 반전
                btn.setSelected(!btn.isSelected());

                // expand button click event
                RecyclerView.Adapter<?> adapter = ((RecyclerView) findCachedViewById(ViewIds.hashTagLayout)).getAdapter();
                // The adapter is null before any tags were loaded; in that case a click only flips
                // the arrow text.
                HashTagAdapter hashTagAdapter = adapter instanceof HashTagAdapter ? (HashTagAdapter) adapter : null;

                // 버튼 상태에 따른 text 표시
                if (btn.isSelected()) {
                    ((Button) findCachedViewById(ViewIds.expandButton)).setText("▲");
                    if (hashTagAdapter != null) {
                        hashTagAdapter.expand();
                    }
                } else {
                    ((Button) findCachedViewById(ViewIds.expandButton)).setText("▼");
                    if (hashTagAdapter != null) {
                        hashTagAdapter.collapse();
                    }
                }
            }
        });
    }

    @Override
    public void bind(T item, int pos) {
        // do nothing
    }

    /**
     * Delegates to the pager's own reset.
     */
    public final void resetPager() {
        ((CustomViewPager) findCachedViewById(ViewIds.pickPager)).reset();
    }

    @Override
    public void onTagClick(String keyword, int searchType) {
        String type;
        // Maps the adapter's search type 0, 1 or 2 to a one-letter code for SearchActivity; any
        // other value falls back to "A".
        switch (searchType) {
            case 0:
                type = "O";
                break;
            case 1:
                type = "K";
                break;
            case 2:
                type = "T";
                break;
            default:
                type = "A";
                break;
        }
        Context context = getContainerView().getContext();
        Intent intent = SearchActivity.Companion.createIntent(context, keyword, type);
        getContainerView().getContext().startActivity(intent);
    }

    @Override
    public void onExpandChanged(boolean isEnabled) {
        DebugLog.INSTANCE.debug(TAG, "onExpandEnabled> isEnabled = " + isEnabled);
        Button expandButton = (Button) findCachedViewById(ViewIds.expandButton);
        if (expandButton != null) {
            // INVISIBLE rather than GONE keeps the button's space in the layout, so the
            // surrounding views do not move when it hides.
            expandButton.setVisibility(isEnabled ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public static final class Factory {
        private Factory() {
        }

        public final <T extends AcroContent> PickHeaderHolder<T> create(FragmentManager fragmentManager, ViewGroup viewGroup,
                int layoutResources, String splunkPageId) {
            // Inflates the fixed header layout without attaching it to the parent, as RecyclerView
            // requires; layoutResources is only passed on to the base class.
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_pick_header_2, viewGroup, false);
            return new PickHeaderHolder<>(fragmentManager, view, layoutResources, splunkPageId);
        }
    }
}
