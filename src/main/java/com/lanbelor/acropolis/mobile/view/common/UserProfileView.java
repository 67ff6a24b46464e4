/*
 * Compound view that shows a member's avatar, nickname, company, level, achievement, honor badge
 * and an optional remove button. The constructor reads styled attributes once to pick the layout
 * variant, size the avatar, set initial visibility and wire a click handler. bindMember later
 * fills the views from a MemberDisplay. The showCompany and showHonor flags are kept so that
 * binding and the setters reapply them, and child lookups go through findCachedView.
 */
package com.lanbelor.acropolis.mobile.view.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import androidx.core.view.ViewKt;

import com.lanbelor.acropolis.mobile.GlideApp;
import com.lanbelor.acropolis.mobile.GlideRequests;
import com.lanbelor.acropolis.mobile.R;
import com.lanbelor.acropolis.mobile.StyleableAttrIds;
import com.lanbelor.acropolis.mobile.ViewIds;
import com.lanbelor.acropolis.mobile.model.data.MemberDisplay;
import com.lanbelor.acropolis.mobile.extensions.GlideExtensionsKt;
import com.lanbelor.acropolis.mobile.view.mypage.MyPageNavigator;

import java.util.HashMap;

public final class UserProfileView extends ConstraintLayout {

    /**
     * Maps view ids to child views found by findCachedView; created lazily.
     */
    private HashMap viewCache;

    /**
     * The member last bound; the avatar click handler and setShowHonor read it, and it stays null
     * until bindMember runs.
     */
    private MemberDisplay member;

    private boolean showCompany = false;

    private boolean showHonor = true;

    public UserProfileView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserProfileView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray styledAttributes = context.obtainStyledAttributes(attrs, StyleableAttrIds.userProfileView, defStyleAttr, 0);
        // The layout variant is picked by the attribute at index 3
        switch (styledAttributes.getInt(3, 1)) {
            case 10:
                // Inflation into this view comes before any findCachedView call so that the later
                // lookups can find the children.
                LayoutInflater.from(context).inflate(R.layout.item_member_10, this, true);
                break;
            case 2:
                LayoutInflater.from(context).inflate(R.layout.item_member_2, this, true);
                break;
            case 3:
                LayoutInflater.from(context).inflate(R.layout.item_member_3, this, true);
                break;
            case 4:
                LayoutInflater.from(context).inflate(R.layout.item_member_4, this, true);
                break;
            case 5:
                LayoutInflater.from(context).inflate(R.layout.item_member_5, this, true);
                break;
            case 6:
                LayoutInflater.from(context).inflate(R.layout.item_member_6, this, true);
                break;
            case 7:
                LayoutInflater.from(context).inflate(R.layout.item_member_7, this, true);
                break;
            default:
                // Value 1, which is the default when the attribute is absent, and any value not
                // listed above both use item_member_1.
                LayoutInflater.from(context).inflate(R.layout.item_member_1, this, true);
                break;
        }
        // -1 means the size attribute was not given
        int maxWidth = styledAttributes.getDimensionPixelSize(2, -1);
        if (maxWidth != -1) {
            final ImageView profileImageView = (ImageView) findCachedView(ViewIds.userProfileImageView);
            if (profileImageView != null) {
                profileImageView.setMaxWidth(maxWidth);
            }
        }
        int maxHeight = styledAttributes.getDimensionPixelSize(1, -1);
        if (maxHeight != -1) {
            final ImageView profileImageView = (ImageView) findCachedView(ViewIds.userProfileImageView);
            if (profileImageView != null) {
                profileImageView.setMaxHeight(maxHeight);
            }
        }

        // Both flags default to true when unset; they are stored because no member data exists
        // yet, and bindMember applies them later.
        showCompany = styledAttributes.getBoolean(5, true);
        showHonor = styledAttributes.getBoolean(6, true);

        final TextView companyTextView = (TextView) findCachedView(ViewIds.userCompanyTextView);
        if (companyTextView != null) {
            // Attribute 5 sets the initial company visibility, but bindMember may still hide the
            // view when the member's company is not public.
            ViewKt.setVisible(companyTextView, styledAttributes.getBoolean(5, true));
        }

        final TextView levelTextView = (TextView) findCachedView(ViewIds.userLevelTextView);
        if (levelTextView != null) {
            ViewKt.setVisible(levelTextView, styledAttributes.getBoolean(7, true));
        }

        final TextView achiveTextView = (TextView) findCachedView(ViewIds.userAchievementTextView);
        if (achiveTextView != null) {
            ViewKt.setVisible(achiveTextView, styledAttributes.getBoolean(4, true));
        }

        // Attribute 0 decides whether tapping the avatar opens the member's page; it defaults to
        // true.
        Boolean clickable = styledAttributes.getBoolean(0, true);
        if (clickable) {
            final ImageView profileImageView = (ImageView) findCachedView(ViewIds.userProfileImageView);
            if (profileImageView != null) {
                profileImageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public final void onClick(final View it) {
                        // The handler reads member at tap time rather than when it is attached, so
                        // it uses the last bound member; it does nothing before binding or when
                        // the context is not a FragmentActivity.
                        FragmentActivity activity = context instanceof FragmentActivity ? (FragmentActivity) context : null;
                        FragmentManager fm = activity != null ? activity.getSupportFragmentManager() : null;
                        if (fm != null && member != null) {
                            MyPageNavigator.FACTORY.show(fm, member);
                        }
                    }
                });
            }
        }
        // Returns the TypedArray to the system, so every attribute read above must happen before
        // this line.
        styledAttributes.recycle();
    }

    /**
     * Searches once per id and caches the result; a null result is stored, but get returns null
     * for it, so that id is searched again on the next call.
     */
    public View findCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }

        View view = (View) viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);

        }

        return view;
    }

    /**
     * Visibility changes right away, and the stored flag carries into later bindMember calls,
     * which still hide the company when the member's is not public.
     */
    public final void setShowCompany(final boolean show) {
        showCompany = show;
        final TextView companyTextView = (TextView) findCachedView(ViewIds.userCompanyTextView);
        if (companyTextView != null) {
            ViewKt.setVisible(companyTextView, show);
        }
    }

    /**
     * The badge shows only when show is true and a bound member is honorable, so before any
     * binding it stays hidden.
     */
    public final void setShowHonor(final boolean show) {
        showHonor = show;
        final ImageView honorImageView = (ImageView) findCachedView(ViewIds.userHonorImageView);
        if (honorImageView != null) {
            ViewKt.setVisible(honorImageView, show && member != null && member.isHonorable());
        }
    }

    /**
     * When bit 2 of mask is set, showRemoveButton is replaced by false, and marker is ignored; for
     * example, mask 2 with true still hides the button.
     */
    public static void bindMemberDefault(UserProfileView view, MemberDisplay member, boolean showRemoveButton, int mask, Object marker) {
        view.bindMember(member, (mask & 2) != 0 ? false : showRemoveButton);
    }

    /**
     * Fills every child that the inflated variant contains; member must not be null because its
     * getters are called directly.
     */
    public final void bindMember(MemberDisplay member, boolean showRemoveButton) {
        this.member = member;
        ImageView profileImageView = (ImageView) findCachedView(ViewIds.userProfileImageView);
        if (profileImageView != null) {
            GlideRequests glideRequests = GlideApp.with(profileImageView);
            // Loads the profile path through the base-URL Glide extension, shows the no-image
            // placeholder while loading and crops the avatar to a circle.
            GlideExtensionsKt.loadDrawableWithBaseUrl(glideRequests, member.getProfilePath()).placeholder(R.drawable.main_info_noimg).circleCrop().into(profileImageView);
        }

        ImageView honorImageView = (ImageView) findCachedView(ViewIds.userHonorImageView);
        if (honorImageView != null) {
            ViewKt.setVisible(honorImageView, (showHonor && member.isHonorable()));
        }

        TextView nicknameTextView =  (TextView) findCachedView(ViewIds.userNicknameTextView);
        // The nickname view is used without a null check, so any layout variant that is bound must
        // contain it.
        nicknameTextView.setText(member.getNickname());

        // Company text is visible only when the member makes it public and showCompany is true;
        // otherwise it is hidden whatever the flag says.
        if (member.getPublicCompYn()) {
            TextView companyTextView =  (TextView) findCachedView(ViewIds.userCompanyTextView);
            if (companyTextView != null) {
                ViewKt.setVisible(companyTextView, showCompany);
            }

            companyTextView = (TextView) findCachedView(ViewIds.userCompanyTextView);
            if (companyTextView != null) {
                companyTextView.setText(member.getCompName());
            }
        } else {
            TextView companyTextView = (TextView) findCachedView(ViewIds.userCompanyTextView);
            if (companyTextView != null) {
                ViewKt.setVisible(companyTextView, false);
            }
        }

        TextView levelTextView =  (TextView) findCachedView(ViewIds.userLevelTextView);
        if (levelTextView != null) {
            levelTextView.setText(String.valueOf(member.getUserLevel()));
        }

        TextView achiveTextView =  (TextView) findCachedView(ViewIds.userAchievementTextView);
        if (achiveTextView != null) {
            achiveTextView.setText(member.getAchievementName());
        }

        ImageView removeBotton =  (ImageView) findCachedView(ViewIds.removeButton);
        if (removeBotton != null) {
            // The remove button follows showRemoveButton on every bind, so a reused view does not
            // keep an earlier state.
            ViewKt.setVisible(removeBotton, showRemoveButton);
        }
    }
}
