/*
 * Shows the member's progress as three rows, each a progress bar with current and total numbers
 * and a title, filled from the member info held by the UserRepository singleton. The constructor
 * inflates the layout and fills the rows unless it is running in the layout editor, and
 * updateProgressBars can be called again later to refresh them. In the second and third rows, a
 * zero total for the first point type switches the row to a second point type, with its own title
 * and tap message. Tapping a row shows a toast through showMessage, and child views come from
 * getCachedView, which memoizes lookups by id.
 */
package com.lanbelor.acropolis.mobile.view.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanbelor.acropolis.mobile.R;
import com.lanbelor.acropolis.mobile.ViewIds;
import com.lanbelor.acropolis.mobile.extensions.ContextUtilsKt;
import com.lanbelor.acropolis.mobile.model.data.MemberInfo;
import com.lanbelor.acropolis.mobile.model.data.MemberPoint;
import com.lanbelor.acropolis.mobile.repository.UserRepository;

import java.util.HashMap;

public final class UserLevelPointView extends FrameLayout {
    /**
     * Map from Integer view id to View, created on first use by getCachedView.
     */
    private HashMap viewCache;

    public UserLevelPointView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public UserLevelPointView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        LayoutInflater.from(context).inflate(R.layout.view_user_level_point, this, true);
        // In the layout editor preview the rows keep their layout defaults and the repository is
        // not read.
        if (!isInEditMode()) {
            updateProgressBars();
        }
    }

    /**
     * Static route from the anonymous click listeners to the private showMessage.
     */
    public static final void showMessageFor(UserLevelPointView view, int i) {
        view.showMessage(i);
    }

    // Looks each view up by id once and keeps it for later calls.
    public View getCachedView(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        // A null lookup is cached as well, but get returns null for it, so a missing id is
        // searched for again on each call; found views stay cached for the life of this view.
        if (view == null) {
            view = findViewById(i);
            this.viewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    /**
     * Needs both the current and the total points. With no member info, or either point null, it
     * returns without touching any row, so earlier values and listeners remain. Each full call
     * installs fresh click listeners that replace the previous ones.
     */
    public final void updateProgressBars() {
        UserRepository userRepository = UserRepository.INSTANCE;
        MemberInfo memberInfo = userRepository.getMemberInfo();
        MemberPoint currentPoint = memberInfo != null ? memberInfo.getCurrentPoint() : null;
        MemberInfo memberInfo2 = userRepository.getMemberInfo();
        MemberPoint totalPoint = memberInfo2 != null ? memberInfo2.getTotalPoint() : null;
        if (!(currentPoint == null || totalPoint == null)) {
            // The rows share child ids such as progressBar, so each child is found with
            // findViewById on its own row. Using getCachedView for those ids would cache one
            // match, keyed by id, for all three rows.
            View viewCountView = getCachedView(ViewIds.viewCountProgressBar);
            ProgressBar viewProgressBar = (ProgressBar) viewCountView.findViewById(ViewIds.progressBar);
            // Max is set before progress, and ProgressBar clamps progress to the range [0, max].
            // Setting max below the stored progress lowers the progress: a bar holding 8 given max
            // 5 keeps 5.
            viewProgressBar.setMax(totalPoint.getViewPoint());
            ProgressBar viewMaxProgressBar = (ProgressBar) viewCountView.findViewById(ViewIds.progressBar);
            viewMaxProgressBar.setProgress(currentPoint.getViewPoint());
            // Both numbers are read back from the bar, not from the point objects, so they show
            // what the bar holds after clamping. Example: current 12 with total 10 shows 10 and
            // 10, and a total of 0 shows 0 and 0.
            TextView viewCurrentTextView = (TextView) viewCountView.findViewById(ViewIds.currentProgressTextView);
            View viewCurrentSourceView = getCachedView(ViewIds.viewCountProgressBar);
            ProgressBar viewCurrentSourceBar = (ProgressBar) viewCurrentSourceView.findViewById(ViewIds.progressBar);
            viewCurrentTextView.setText(String.valueOf(viewCurrentSourceBar.getProgress()));
            TextView viewTotalTextView = (TextView) viewCountView.findViewById(ViewIds.totalProgressTextView);
            View viewTotalSourceView = getCachedView(ViewIds.viewCountProgressBar);
            ProgressBar viewTotalSourceBar = (ProgressBar) viewTotalSourceView.findViewById(ViewIds.progressBar);
            viewTotalTextView.setText(String.valueOf(viewTotalSourceBar.getMax()));
            ((TextView) viewCountView.findViewById(ViewIds.titleTextView)).setText(R.string.view_count);
            viewCountView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    UserLevelPointView.showMessageFor(UserLevelPointView.this, R.string.mypage_watch_content_alert);
                }
            });

            // Only the total is checked. A nonzero total comment point selects the comment points
            // and comment title; otherwise the content points are shown under the writing title.
            // Example: a total comment point of 0, total content 5 and current content 2 give a
            // bar at 2 of 5.
            View writeCountView = getCachedView(ViewIds.writeCountProgressBar);
            if (totalPoint.getWriteCommentPoint() != 0) {
                ProgressBar writeProgressBar = (ProgressBar) writeCountView.findViewById(ViewIds.progressBar);
                writeProgressBar.setMax(totalPoint.getWriteCommentPoint());
                ProgressBar writeMaxProgressBar = (ProgressBar) writeCountView.findViewById(ViewIds.progressBar);
                writeMaxProgressBar.setProgress(currentPoint.getWriteCommentPoint());
                TextView writeCurrentTextView = (TextView) writeCountView.findViewById(ViewIds.currentProgressTextView);
                View writeCurrentSourceView = getCachedView(ViewIds.writeCountProgressBar);
                ProgressBar writeCurrentSourceBar = (ProgressBar) writeCurrentSourceView.findViewById(ViewIds.progressBar);
                writeCurrentTextView.setText(String.valueOf(writeCurrentSourceBar.getProgress()));
                TextView writeTotalTextView = (TextView) writeCountView.findViewById(ViewIds.totalProgressTextView);
                View writeTotalSourceView = getCachedView(ViewIds.writeCountProgressBar);
                ProgressBar writeTotalSourceBar = (ProgressBar) writeTotalSourceView.findViewById(ViewIds.progressBar);
                writeTotalTextView.setText(String.valueOf(writeTotalSourceBar.getMax()));
                ((TextView) writeCountView.findViewById(ViewIds.titleTextView)).setText(R.string.comment);
                // Each branch sets its own tap message, so the toast matches the point type shown.
                writeCountView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        UserLevelPointView.showMessageFor(UserLevelPointView.this, R.string.mypage_content_cafe_comment_alert);
                    }
                });
            } else {
                // If the total content point is 0 as well, max becomes 0 and the progress and both
                // numbers show 0.
                ProgressBar writeProgressBar = (ProgressBar) writeCountView.findViewById(ViewIds.progressBar);
                writeProgressBar.setMax(totalPoint.getWriteContentPoint());
                ProgressBar writeMaxProgressBar = (ProgressBar) writeCountView.findViewById(ViewIds.progressBar);
                writeMaxProgressBar.setProgress(currentPoint.getWriteContentPoint());
                TextView writeCurrentTextView = (TextView) writeCountView.findViewById(ViewIds.currentProgressTextView);
                View writeCurrentSourceView = getCachedView(ViewIds.writeCountProgressBar);
                ProgressBar writeCurrentSourceBar = (ProgressBar) writeCurrentSourceView.findViewById(ViewIds.progressBar);
                writeCurrentTextView.setText(String.valueOf(writeCurrentSourceBar.getProgress()));
                TextView writeTotalTextView = (TextView) writeCountView.findViewById(ViewIds.totalProgressTextView);
                View writeTotalSourceView = getCachedView(ViewIds.writeCountProgressBar);
                ProgressBar writeTotalSourceBar = (ProgressBar) writeTotalSourceView.findViewById(ViewIds.progressBar);
                writeTotalTextView.setText(String.valueOf(writeTotalSourceBar.getMax()));
                ((TextView) writeCountView.findViewById(ViewIds.titleTextView)).setText(R.string.writing);
                writeCountView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        UserLevelPointView.showMessageFor(UserLevelPointView.this, R.string.mypage_must_create_openspace);
                    }
                });
            }

            // Same rule as the writing row: a nonzero total appraisal point selects the appraisal
            // points under the good title, otherwise the favorite points under the
            // respect_for_me_count title. Example: total appraisal 4 and current appraisal 6 give
            // a full bar showing 4 and 4.
            View replyCountView = getCachedView(ViewIds.replyCountProgressBar);
            if (totalPoint.getAppraisalPoint() != 0) {
                ProgressBar replyProgressBar = (ProgressBar) replyCountView.findViewById(ViewIds.progressBar);
                replyProgressBar.setMax(totalPoint.getAppraisalPoint());
                ProgressBar replyMaxProgressBar = (ProgressBar) replyCountView.findViewById(ViewIds.progressBar);
                replyMaxProgressBar.setProgress(currentPoint.getAppraisalPoint());
                TextView replyCurrentTextView = (TextView) replyCountView.findViewById(ViewIds.currentProgressTextView);
                View replyCurrentSourceView = getCachedView(ViewIds.replyCountProgressBar);
                ProgressBar replyCurrentSourceBar = (ProgressBar) replyCurrentSourceView.findViewById(ViewIds.progressBar);
                replyCurrentTextView.setText(String.valueOf(replyCurrentSourceBar.getProgress()));
                TextView replyTotalTextView = (TextView) replyCountView.findViewById(ViewIds.totalProgressTextView);
                View replyTotalSourceView = getCachedView(ViewIds.replyCountProgressBar);
                ProgressBar replyTotalSourceBar = (ProgressBar) replyTotalSourceView.findViewById(ViewIds.progressBar);
                replyTotalTextView.setText(String.valueOf(replyTotalSourceBar.getMax()));
                ((TextView) replyCountView.findViewById(ViewIds.titleTextView)).setText(R.string.good);
                replyCountView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        UserLevelPointView.showMessageFor(UserLevelPointView.this, R.string.mypage_write_content_comment_alert);
                    }
                });
            } else {
                // Reached only when the total appraisal point is 0; the current appraisal point is
                // then ignored even if it is nonzero.
                ProgressBar replyProgressBar = (ProgressBar) replyCountView.findViewById(ViewIds.progressBar);
                replyProgressBar.setMax(totalPoint.getFavoritePoint());
                ProgressBar replyMaxProgressBar = (ProgressBar) replyCountView.findViewById(ViewIds.progressBar);
                replyMaxProgressBar.setProgress(currentPoint.getFavoritePoint());
                TextView replyCurrentTextView = (TextView) replyCountView.findViewById(ViewIds.currentProgressTextView);
                View replyCurrentSourceView = getCachedView(ViewIds.replyCountProgressBar);
                ProgressBar replyCurrentSourceBar = (ProgressBar) replyCurrentSourceView.findViewById(ViewIds.progressBar);
                replyCurrentTextView.setText(String.valueOf(replyCurrentSourceBar.getProgress()));
                TextView replyTotalTextView = (TextView) replyCountView.findViewById(ViewIds.totalProgressTextView);
                View replyTotalSourceView = getCachedView(ViewIds.replyCountProgressBar);
                ProgressBar replyTotalSourceBar = (ProgressBar) replyTotalSourceView.findViewById(ViewIds.progressBar);
                replyTotalTextView.setText(String.valueOf(replyTotalSourceBar.getMax()));
                ((TextView) replyCountView.findViewById(ViewIds.titleTextView)).setText(R.string.respect_for_me_count);
                replyCountView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        UserLevelPointView.showMessageFor(UserLevelPointView.this, R.string.mypage_must_subscribe_me);
                    }
                });
            }
        }
    }

    /**
     * Called only by the row click listeners, each passing its own string resource id, which goes
     * to ContextUtilsKt.showToastAtTop with this view's context.
     */
    private final void showMessage(int i) {
        Context context = getContext();
        // Mask 6 leaves the last two parameters at their default values.
        ContextUtilsKt.showToastAtTop(context, i);
    }
}
