/*
 * Binds a Talk record into one of three row layouts and reports row taps. The Companion's
 * factories inflate the chosen layout and keep its resource id as viewType. They also attach a
 * click listener that passes the holder's position to the caller's callback. bind fills the title
 * and contents, plus whichever optional views the layout contains. It uses viewType to decide
 * whether to tint the background and which flags to pass to the thumbnail loader. Every view
 * lookup goes through findCachedView, which remembers findViewById results per id for as long as
 * the holder lives.
 */
package com.lanbelor.acropolis.mobile.view.talk.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import androidx.core.view.ViewKt;

import com.lanbelor.acropolis.mobile.R;
import com.lanbelor.acropolis.mobile.ViewIds;
import com.lanbelor.acropolis.mobile.model.data.Talk;
import com.lanbelor.acropolis.mobile.util.DateFormats;
import com.lanbelor.acropolis.mobile.util.DisplayUtils;
import com.lanbelor.acropolis.mobile.extensions.TextViewUtilsKt;
import com.lanbelor.acropolis.mobile.extensions.ViewExtensionsKt;
import com.lanbelor.acropolis.mobile.view.common.BaseViewHolder;
import com.lanbelor.acropolis.mobile.view.common.UserProfileView;
import com.lanbelor.acropolis.mobile.view.common.hashtag.HashTagLayout;
import com.lanbelor.acropolis.mobile.view.mypage.MyPageNavigator;
import com.lanbelor.acropolis.mobile.view.talk.adapter.TalkImageBinder;

import java.util.HashMap;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class TalkItemViewHolder extends BaseViewHolder<Talk> implements TalkImageBinder {
    public static final Companion companion = new Companion(null);
    /**
     * Maps view id to the view found for it; created on first lookup and never cleared, which is
     * sound because a holder keeps one item view for life.
     */
    private HashMap viewCache;
    /**
     * Holds the layout resource id given to inflateItem, not an adapter type constant, so both
     * switches in bind compare against R.layout ids.
     */
    private final int viewType;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * A contentType of 1 selects item_talk_complex; any other value, for example 0 or 2,
         * selects the grid variant.
         */
        public final TalkItemViewHolder createComplex(ViewGroup parent, int boardId, int contentType, Function1<? super Integer, Unit> onItemClick) {
            return inflateItem(contentType != 1 ? R.layout.item_talk_complex_grid : R.layout.item_talk_complex, parent, boardId, onItemClick);
        }

        public final TalkItemViewHolder createItem(ViewGroup parent, int boardId, Function1<? super Integer, Unit> onItemClick) {
            return inflateItem(R.layout.item_talk, parent, boardId, onItemClick);
        }

        /**
         * The view is inflated with attachToRoot false so the parent can attach it later, and the
         * same layout id is passed on as viewType.
         */
        private final TalkItemViewHolder inflateItem(int resId, ViewGroup parent, int boardId, final Function1<? super Integer, Unit> onItemClick) {
            final TalkItemViewHolder holder = new TalkItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(resId, parent, false), boardId, resId);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    // The position is read at click time rather than captured at creation, so it
                    // follows any moves the holder has gone through since.
                    onItemClick.invoke(Integer.valueOf(holder.getAdapterPosition()));
                }
            });
            return holder;
        }
    }

    public TalkItemViewHolder(View containerView, int listId, int viewType) {
        super(containerView, listId);
        this.viewType = viewType;
    }

    /**
     * The title and contents views are cast and written without null checks, so every layout used
     * here must contain both. The hash tags, comment count, best-cafe badge and profile view are
     * optional and skipped when absent.
     */
    @Override
    public void bind(final Talk item, int position) {
        ((TextView) findCachedView(ViewIds.titleTextView)).setText(item.getTitle());
        List<String> keywords = item.getKeywords();
        // Highlighting runs after setText so it marks the new title; null keywords leave the title
        // plain.
        if (!(keywords == null)) {
            TextViewUtilsKt.highlight((TextView) findCachedView(ViewIds.titleTextView), keywords);
        }
        HashTagLayout tagLayout = (HashTagLayout) findCachedView(ViewIds.hashTagLayout);
        if (tagLayout != null) {
            tagLayout.setHashTags(item.getTags());
        }
        TextView commentTextView = (TextView) findCachedView(ViewIds.commentCountTextView);
        if (commentTextView != null) {
            String countLabel;
            Number commentCnt = item.getCommentCnt();
            // A null count, or a null result from formatCount, shows an empty label instead of
            // leaving a previous item's count on a recycled view.
            if (commentCnt != null) {
                int count = commentCnt.intValue();
                countLabel = DateFormats.INSTANCE.formatCount(count);
                if (countLabel == null) {
                    countLabel = "";
                }
            } else {
                countLabel = "";
            }
            commentTextView.setText(countLabel);
        }
        ImageView bestCafeImageView = (ImageView) findCachedView(ViewIds.bestCafeImageView);
        if (bestCafeImageView != null) {
            Boolean bestCafe = item.isBestCafe();
            // A null flag is treated as false, so the badge is hidden.
            ViewKt.setVisible(bestCafeImageView, bestCafe != null ? bestCafe.booleanValue() : false);
        }
        final UserProfileView writerProfileIcon = (UserProfileView) findCachedView(ViewIds.userProfileView);
        if (writerProfileIcon != null) {
            // A present nickname selects bindMember with true; without one, the static default
            // binding is used with false.
            if (item.getNickName() != null) {
                writerProfileIcon.bindMember(item.getWriter(), true);
            } else {
                UserProfileView.bindMemberDefault(writerProfileIcon, item.getWriter(), false, 2, null);
            }
            // Each bind replaces the previous listener, so a recycled view always opens the writer
            // of the item it currently shows.
            writerProfileIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Opens the writer's profile when hosted in a FragmentActivity
                    Context context = writerProfileIcon.getContext();
                    FragmentManager fragmentManager = null;
                    FragmentActivity activity = (FragmentActivity) (!(context instanceof FragmentActivity) ? null : context);
                    if (activity != null) {
                        fragmentManager = activity.getSupportFragmentManager();
                    }
                    if (fragmentManager != null) {
                        MyPageNavigator.FACTORY.show(fragmentManager, item.getWriter());
                    }
                }
            });
        }
        TextView contentTextView = (TextView) findCachedView(ViewIds.contentsTextView);
        contentTextView.setText(item.getContents());
        // Only the two complex layouts get a background color derived from the content id; since
        // viewType never changes for a holder, a plain row never inherits a color from another
        // bind.
        switch (this.viewType) {
            case R.layout.item_talk_complex:
            case R.layout.item_talk_complex_grid:
                ViewExtensionsKt.setBackgroundColorFromId((ConstraintLayout) findCachedView(ViewIds.talkLayout), DisplayUtils.INSTANCE.colorForContentId(item.getContentId()));
                break;
            default:
                break;
        }
        // Each branch loads the thumbnail path with flags chosen per layout: both complex layouts
        // pass true as the first flag, while the grid and plain layouts pass true as the second.
        switch (this.viewType) {
            case R.layout.item_talk_complex:
                TalkImageBinder.DefaultImpls.setTalkPhotoUrl$default(this, (ImageView) findCachedView(ViewIds.thumbnailImageView), item.getShowThumbnailPath(), true, false, false, 8, null);
                return;
            case R.layout.item_talk_complex_grid:
                TalkImageBinder.DefaultImpls.setTalkPhotoUrl$default(this, (ImageView) findCachedView(ViewIds.thumbnailImageView), item.getShowThumbnailPath(), true, true, false, 8, null);
                return;
            default:
                TalkImageBinder.DefaultImpls.setTalkPhotoUrl$default(this, (ImageView) findCachedView(ViewIds.thumbnailImageView), item.getShowThumbnailPath(), false, true, false, 10, null);
                return;
        }
    }

    @Override
    public View findCachedView(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        // A stored null can't be told apart from a miss, so an id the layout lacks is searched
        // again on each call.
        if (view != null) {
            return view;
        }
        View containerView = getContainerView();
        // Nothing is cached when there is no container view, so a later call can still succeed.
        if (containerView == null) {
            return null;
        }
        view = containerView.findViewById(i);
        this.viewCache.put(Integer.valueOf(i), view);
        return view;
    }

    @Override
    public void setTalkPhotoUrl(ImageView setTalkPhotoUrl, String photoUrl, boolean circleTransform, boolean alignCenter, boolean placeholder) {
        // Delegates to the interface's default implementation so the shared loading logic stays in
        // TalkImageBinder.
        TalkImageBinder.DefaultImpls.setTalkPhotoUrl(this, setTalkPhotoUrl, photoUrl, circleTransform, alignCenter, placeholder);
    }
}
