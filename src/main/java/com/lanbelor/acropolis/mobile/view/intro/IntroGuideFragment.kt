/*
 * Shows intro guide slides in a horizontal RecyclerView that snaps to one page at a time, with a
 * page indicator and a continue button that finishes the activity. onViewCreated wires the list,
 * snap helper, scroll listener and indicator, then subscribes to the guide list from the
 * activity-scoped view model, which hands each list to the adapter on the main thread. The scroll
 * listener watches the snapped page and, whenever it changes, animates the layout and sets the
 * continue button's visibility. Subscriptions are cleared in onDestroyView, so a recreated view
 * subscribes again without leaking the old one.
 */
package com.lanbelor.acropolis.mobile.view.intro

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.transition.ChangeBounds
import androidx.transition.Fade
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet
import com.lanbelor.acropolis.mobile.R
import com.lanbelor.acropolis.mobile.ViewIds
import com.lanbelor.acropolis.mobile.extensions.finishActivity
import com.lanbelor.acropolis.mobile.model.data.IntroGuide
import com.lanbelor.acropolis.mobile.view.common.BaseViewHolder
import com.lanbelor.acropolis.mobile.view.common.RecyclerPageIndicatorView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

class IntroGuideFragment : Fragment() {
    private val disposables = CompositeDisposable()

    /**
     * Scoped to the activity, so other fragments of the same activity share this instance; it is
     * first read from onViewCreated, after the fragment is attached, which requireActivity needs.
     */
    private val viewModel: IntroViewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(IntroViewModel::class.java)
    }

    /**
     * Assigned in onViewCreated before subscribeToGuides runs, so setItems never reaches an
     * uninitialized adapter.
     */
    private lateinit var adapter: IntroGuideAdapter

    private fun subscribeToGuides() {
        // Each emission replaces the adapter's whole list.
        viewModel.getIntroGuides()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { adapter.setItems(it) }
            .addTo(disposables)
    }

    private fun applyGuideTransition(last: Boolean) {
        // The transition must begin before the visibility change below so that the change is
        // captured and animated; the fades and the bounds change run together, so the button fades
        // while the views around it move.
        TransitionSet().addTransition(Fade(Fade.OUT))
            .addTransition(ChangeBounds())
            .addTransition(Fade(Fade.IN))
            .setOrdering(TransitionSet.ORDERING_TOGETHER)
            .let { TransitionManager.beginDelayedTransition((view as ViewGroup), it) }

        requireView().findViewById<Button>(ViewIds.continueButton).let {
            it.visibility = if (last) View.GONE else View.VISIBLE
        }
    }

    class PageScrollListener(
        private val recyclerView: RecyclerView,
        private val fragment: IntroGuideFragment,
        private val snapHelper: PagerSnapHelper
    ) : RecyclerView.OnScrollListener() {
        /**
         * Starts at 0, matching the first page shown, so no transition fires until the user
         * reaches another page.
         */
        private var lastPosition = 0

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            // findSnapView returns null when there is no child to snap to, for example before
            // items arrive, and then nothing happens.
            val view = snapHelper.findSnapView(recyclerView.layoutManager) ?: return
            val currentPosition = this.recyclerView.layoutManager!!.getPosition(view)
            // onScrolled fires many times per swipe; comparing positions runs the transition once
            // per page change, e.g. swiping from page 0 to 1 switches lastPosition from 0 to 1
            // once.
            if (currentPosition != lastPosition) {
                lastPosition = currentPosition
                fragment.applyGuideTransition(
                    last = (recyclerView.adapter?.itemCount ?: 0) - 1 > currentPosition
                )
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        adapter = IntroGuideAdapter()
        val snapHelper = PagerSnapHelper()
        requireView().findViewById<RecyclerView>(ViewIds.guideRecyclerView).run {
            snapHelper.attachToRecyclerView(this)

            layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false).apply {
                isItemPrefetchEnabled = true
            }
            // Qualified because inside run an unqualified adapter means the RecyclerView's own
            // property.
            adapter = this@IntroGuideFragment.adapter

            addOnScrollListener(PageScrollListener(this, this@IntroGuideFragment, snapHelper))
        }

        requireView().findViewById<RecyclerPageIndicatorView>(ViewIds.pageIndicatorView).run {
            bindRecyclerView(requireView().findViewById(ViewIds.guideRecyclerView))
        }

        requireView().findViewById<Button>(ViewIds.continueButton).setOnClickListener {
            finishActivity()
        }

        subscribeToGuides()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_intro_guide, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // clear rather than dispose keeps the composite usable when the view is created again.
        disposables.clear()
    }

    private class IntroGuideAdapter : RecyclerView.Adapter<BaseViewHolder<IntroGuide>>() {
        private var guides: List<IntroGuide>? = null

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<IntroGuide> {
            return BaseViewHolder.Companion.create(R.layout.item_intro_guide, parent, viewType, null)
        }

        override fun onBindViewHolder(holder: BaseViewHolder<IntroGuide>, position: Int) {
            // guides is non-null here because getItemCount reports 0 until setItems runs, so no
            // bind happens before then.
            guides!![position].let { item ->
                holder.containerView.run {
                    findViewById<TextView>(ViewIds.titleTextView).setText(item.titleTextId)
                    findViewById<TextView>(ViewIds.contextTextView).setText(item.contextTextId)
                    findViewById<ImageView>(ViewIds.guideImageView).setImageResource(item.imageId)
                }
            }
        }

        fun setItems(items: List<IntroGuide>) {
            guides = items

            notifyDataSetChanged()
        }

        override fun getItemCount(): Int {
            return guides?.size ?: 0
        }
    }
}
