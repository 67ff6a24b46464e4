/*
 * Shows a knowledge item's card images in a swipeable pager and reports how far the user has read.
 * onCreate takes the Knowledge from the activity-scoped KnowledgeViewModel. onViewCreated fills a
 * CardPagerAdapter with its card files, opens at the saved position and wires the page, tap and
 * back-button handlers. Each page change and each pause sends the viewed card count through
 * saveViewingTime, but only a failed save after a page change can raise the error dialog that
 * finishes the activity. Views are looked up through a per-id cache that onDestroyView clears, and
 * save subscriptions are tracked in a composite that onDestroy disposes.
 */
package com.lanbelor.acropolis.mobile.view.knowledge;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.GestureDetectorCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lanbelor.acropolis.mobile.R;
import com.lanbelor.acropolis.mobile.ViewIds;
import com.lanbelor.acropolis.mobile.model.data.Knowledge;
import com.lanbelor.acropolis.mobile.util.DebugLog;
import com.lanbelor.acropolis.mobile.extensions.ErrorMapperKt;
import com.lanbelor.acropolis.mobile.extensions.FragmentUtilsKt;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.Objects;

public final class KnowledgeCardViewerFragment extends Fragment {
    /**
     * Created on first lookup and cleared when the view is destroyed, so it only holds views of
     * the current hierarchy.
     */
    private HashMap _$_findViewCache;
    private Disposable currentDisposable;
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Set in onCreate and non-null afterwards; every view callback and every save reads it.
     */
    private Knowledge mKnowledge;
    private KnowledgeViewModel mViewModel;

    /**
     * Removing the previous disposable from the composite also disposes it. A null argument just
     * clears the tracking.
     */
    private final void replaceDisposable(Disposable disposable) {
        Disposable previous = this.currentDisposable;
        if (previous != null) {
            this.disposables.remove(previous);
        }
        if (disposable != null) {
            this.disposables.add(disposable);
        }
        this.currentDisposable = disposable;
    }

    /**
     * Does nothing when the fragment has no context. The dialog cannot be cancelled, so OK is the
     * only way out, and OK finishes the hosting activity.
     */
    private final void showErrorDialog(final int messageResId) {
        Context context = getContext();
        if (context != null) {
            new AlertDialog.Builder(context).setMessage(messageResId).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialogInterface, int which) {
                    FragmentUtilsKt.finishActivity(KnowledgeCardViewerFragment.this);
                }
            }).setCancelable(false).show();
        }
    }

    private final void toggleToolbar() {
        int toolbarId = ViewIds.toolbar;
        // Any state other than VISIBLE, including INVISIBLE, becomes VISIBLE.
        ConstraintLayout constraintLayout = (ConstraintLayout) _$_findCachedViewById(toolbarId);
        // Each tap flips the toolbar between shown and gone.
        constraintLayout.setVisibility(((ConstraintLayout) _$_findCachedViewById(toolbarId)).getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    // Reports the viewed card count; the view counts as completed once the complete rate is reached.
    private final void saveViewingTime(final boolean silent) {
        // When the item was already finished before, isViewCompleted stays false whatever the
        // position.
        boolean firstEnd = mKnowledge.isFirstEnd();
        final int completeRate = mKnowledge.getCompleteRate();
        int size = mKnowledge.getCardFiles().size();
        ViewPager viewPager = (ViewPager) _$_findCachedViewById(ViewIds.content);
        // The pager index is zero-based, so adding one gives the number of cards seen. It is held
        // as a float so the division below keeps its fraction.
        final float viewedCount = viewPager.getCurrentItem() + 1;
        // Example: with 4 cards, being on the third page gives 3/4 = 0.75, which meets a
        // completeRate of 75 (0.75), so the view counts as completed. On the second page, 0.5 does
        // not.
        final boolean isViewCompleted = !firstEnd && viewedCount / size >= completeRate / 100.0F;
        String contentId = mKnowledge.getContentId();
        Knowledge.ContentType type = Knowledge.ContentType.CardNews;
        // Mask 8 leaves the fourth argument at its default value.
        KnowledgeViewModel.saveEduTimeOrDefault(mViewModel, contentId, type, viewedCount, null, mKnowledge.isFirstEnd(), isViewCompleted, 8, null)
                .subscribe(new Action() {
                    @Override
                    public final void run() {
                        DebugLog.INSTANCE.debug("KnowledgeCardViewerFragment",
                                "Updated card view edu time. contentId=" + mKnowledge.getContentId() + ", time=" + viewedCount + "/"
                                + completeRate / 100.0F + ", isViewCompleted=" + isViewCompleted);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public final void accept(Throwable e) {
                        DebugLog.INSTANCE.errorWithThrowable("KnowledgeCardViewerFragment",
                                "Failed update card view edu time. contentId=" + mKnowledge.getContentId() + ", time=" + viewedCount
                                + "/" + completeRate / 100.0F + ", isViewCompleted=" + isViewCompleted, e);
                        // The dialog appears only when silent is false (a page change) and the
                        // view model's first-end flag is false. onPause passes true, so leaving
                        // the screen never opens it.
                        if (!mViewModel.isFirstEnd() && !silent) {
                            // Drops the tracked disposable before showing the dialog whose OK ends
                            // the activity.
                            replaceDisposable(null);
                            showErrorDialog(ErrorMapperKt.toErrorMsgId(e));
                        }
                    }
                });
    }

    private final void updateCardCount() {
        int pagerId = ViewIds.content;
        ViewPager viewPager = (ViewPager) _$_findCachedViewById(pagerId);
        // The label shows a one-based position, for example 3 for index 2.
        int currentItem = viewPager.getCurrentItem() + 1;
        ViewPager viewPager2 = (ViewPager) _$_findCachedViewById(pagerId);
        PagerAdapter adapter = viewPager2.getAdapter();
        // The adapter must already be set, as onViewCreated does before the first call.
        Objects.requireNonNull(adapter);
        int count = adapter.getCount();
        TextView textView = (TextView) _$_findCachedViewById(ViewIds.cardCountTextView);
        textView.setText(getString(R.string.card_news_count_format, Integer.valueOf(currentItem), Integer.valueOf(count)));
    }

    /**
     * Called from onDestroyView, so a recreated view never gets views cached from the destroyed
     * hierarchy.
     */
    public void _$_clearFindViewByIdCache() {
        HashMap hashMap = this._$_findViewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        ViewPager viewPager = (ViewPager) _$_findCachedViewById(ViewIds.content);
        Context context = viewPager.getContext();
        CardPagerAdapter cardPagerAdapter = new CardPagerAdapter(context);
        Knowledge knowledge = this.mKnowledge;
        // The adapter copies the card file list, and its size becomes the page count.
        cardPagerAdapter.setContents(knowledge.getCardFiles());
        viewPager.setAdapter(cardPagerAdapter);
        Knowledge knowledge2 = this.mKnowledge;
        // The saved edu time is read as a one-based count of viewed cards, the same value
        // saveViewingTime sends.
        int currentEduTime = (int) knowledge2.getCurrentEduTime();
        Knowledge knowledge3 = this.mKnowledge;
        // Example with 10 cards: a saved 3 opens index 2, the third card. A saved 10 or more means
        // every card was seen, so viewing restarts at the first card.
        if (currentEduTime >= knowledge3.getCardFiles().size()) {
            currentEduTime = 0;
        } else {
            currentEduTime--;
        }
        viewPager.setCurrentItem(currentEduTime);
        // The starting page is set before the listener below is attached, so no onPageSelected
        // fires for it and the label must be filled here.
        updateCardCount();
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Each page change saves non-silently and then refreshes the "current of total"
                // label.
                saveViewingTime(false);
                updateCardCount();
            }
        });
        Context context2 = viewPager.getContext();
        GestureDetector.SimpleOnGestureListener tapListener = new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent event) {
                toggleToolbar();
                return false;
            }
        };
        // Only single taps confirmed by the detector toggle the toolbar. Swipes still reach the
        // pager because the detector's false results leave the touch unconsumed.
        viewPager.setOnTouchListener(new CardTouchListener(new GestureDetectorCompat(context2, tapListener)));
        ((ImageButton) _$_findCachedViewById(ViewIds.backButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The activity may already be gone when the click arrives, hence the null check.
                ComponentActivity activity = getActivity();
                if (activity != null) {
                    activity.onBackPressed();
                }
            }
        });
    }

    // Looks up a view of the fragment's layout once and caches it by id.
    public View _$_findCachedViewById(int id) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        // A cached hit returns at once without searching the hierarchy.
        View view = (View) this._$_findViewCache.get(id);
        if (view != null) {
            return view;
        }
        View rootView = getView();
        // Before onCreateView or after the view is destroyed there is no root, and null is
        // returned without caching.
        if (rootView == null) {
            return null;
        }
        View findViewById = rootView.findViewById(id);
        // An id that is not found caches null, which the check above treats as a miss, so it is
        // searched for again on the next call.
        this._$_findViewCache.put(id, findViewById);
        return findViewById;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The view model is scoped to the hosting activity. Its Knowledge must already be set, or
        // creation fails at requireNonNull below.
        ViewModel viewModel = ViewModelProviders.of(requireActivity()).get(KnowledgeViewModel.class);
        this.mViewModel = (KnowledgeViewModel) viewModel;
        KnowledgeViewModel knowledgeViewModel = this.mViewModel;
        Knowledge knowledge = knowledgeViewModel.getKnowledge();
        Objects.requireNonNull(knowledge);
        this.mKnowledge = knowledge;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_knowledge_card_viewer, viewGroup, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing the composite cancels every save still tracked in it when the fragment ends.
        this.disposables.dispose();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        _$_clearFindViewByIdCache();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves silently on pause so progress is recorded on leaving without showing any dialog.
        saveViewingTime(true);
    }
}
