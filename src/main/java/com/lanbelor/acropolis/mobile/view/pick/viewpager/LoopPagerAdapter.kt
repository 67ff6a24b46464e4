/*
 * Pager adapter for looping pagers. It reports two more pages than the real item count, one extra
 * at each end, and maps pager positions back to real items. It manages fragments itself, in the
 * manner of a state pager adapter. instantiateItem and destroyItem add and remove fragments in one
 * shared transaction that finishUpdate commits, and they cache live fragments and saved states by
 * pager position. saveState and restoreState carry both lists across recreation. Subclasses supply
 * getRealCount and createFragment; createFragment receives a CustomIndexHelper describing the
 * position.
 */
package com.lanbelor.acropolis.mobile.view.pick.viewpager

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.viewpager.widget.PagerAdapter
import com.lanbelor.acropolis.mobile.view.pick.helper.CustomIndexHelper

internal abstract class LoopPagerAdapter(private val fragmentManager: FragmentManager) : PagerAdapter() {

    /**
     * Saved fragment state per pager position, filled in destroyItem and read in instantiateItem.
     * Null entries pad gaps or mark fragments that were not added.
     */
    private val savedStates = ArrayList<Fragment.SavedState?>()
    /**
     * Live fragment per pager position; null where none has been created yet or where it was
     * destroyed.
     */
    private val fragments = ArrayList<Fragment?>()
    private var currentPrimaryItem: Fragment? = null
    /**
     * Transaction shared by every add and remove between startUpdate and finishUpdate; null
     * outside an update.
     */
    private var currentTransaction: FragmentTransaction? = null

    abstract fun getRealCount(): Int

    /**
     * Example with 3 real items (count 5): position 0 maps to 2, position 4 maps to 0, and
     * positions 1 to 3 map to 0 to 2. The end pages therefore repeat the real item at the opposite
     * end.
     */
    fun getRealPosition(position: Int): Int  = when(position) {
        0 -> getRealCount() - 1
        getRealCount() + 1 -> 0
        else -> position - 1
    }

    override fun getCount(): Int {
        val x = getRealCount()
        // A real count of zero or less gives no pages, rather than two extra pages with nothing to
        // show.
        return if (x <= 0) 0 else x + 2
    }

    @SuppressLint("CommitTransaction")
    override fun instantiateItem(container: ViewGroup, position: Int): kotlin.Any {
        // Reuses a fragment already held for this position so it is not added to the container
        // twice.
        if (fragments.size > position) {
            val f = fragments[position]
            if (f != null) return f
        }

        if (currentTransaction == null) currentTransaction = fragmentManager.beginTransaction()
        // With 3 real items, position 0 sets firstPage, position 1 sets headExtraPage, position 3
        // sets tailExtraPage and position 4 sets lastPage.
        val f = createFragment(CustomIndexHelper(
                headExtraPage = position == 1,
                tailExtraPage = position == getCount() - 2,
                realPosition = getRealPosition(position),
                position = position,
                lastPage = position == getCount() - 1,
                firstPage = position == 0
        ))

        // A state saved when this position was destroyed is applied before the fragment is added.
        if (savedStates.size > position) {
            val fss = savedStates[position]
            if (fss != null) f.setInitialSavedState(fss)
        }
        // Pads the list with nulls so that the index assignment below stays in range.
        while (fragments.size <= position) fragments.add(null)
        // New fragments start hidden; setPrimaryItem turns visibility on only for the selected
        // one.
        f.setMenuVisibility(false)
        f.setUserVisibleHint(false)
        fragments[position] = f
        currentTransaction!!.add(container.id, f)
        return f
    }

    override fun isViewFromObject(view: View, any: Any): Boolean {
        return (any as Fragment).view === view
    }

    /**
     * Rebuilds both lists from the bundle written by saveState: the states array, plus each
     * fragment stored under a key made of f and its position.
     */
    override fun restoreState(parcelable: Parcelable?, classLoader: ClassLoader?) {
        if (parcelable != null) {
            val bundle = parcelable as Bundle
            bundle.classLoader = classLoader
            val fss = bundle.getParcelableArray("states")
            savedStates.clear()
            fragments.clear()
            if (fss != null)
                for (state in fss) savedStates.add(state as? Fragment.SavedState)

            bundle.keySet().forEach { key: String ->
                when {
                    key.startsWith("f") -> {
                        // The text after f is parsed as the pager position, so key f2 fills index
                        // 2.
                        val index = key.substring(1).toInt()
                        // Fragments the manager cannot return are skipped, leaving null at their
                        // index.
                        when (val f = fragmentManager.getFragment(bundle, key)) {
                            null -> {
                            }
                            else -> {
                                while (fragments.size <= index) fragments.add(null)
                                f.setMenuVisibility(false)
                                fragments[index] = f
                            }
                        }
                    }
                }
            }
        }
    }

    override fun saveState(): Parcelable? {
        var state: Bundle? = null
        // Returns null when there are no saved states and no fragment passes isAdded().
        if (savedStates.size > 0) {
            state = Bundle()
            val fss = arrayOfNulls<Fragment.SavedState?>(savedStates.size)
            savedStates.toArray(fss)
            state.putParcelableArray("states", fss)
        }
        // Only fragments that are still added are stored, under keys f0, f1 and so on, which
        // restoreState parses back.
        for (i in 0 until fragments.size) {
            val f = fragments[i]
            if (f != null && f.isAdded()) {
                if (state == null) state = Bundle()
                val key = "f$i"
                fragmentManager.putFragment(state, key, f)
            }
        }
        return state
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, any: Any) {
        val fragment = any as Fragment
        // Moves menu visibility and the user-visible hint from the previous primary fragment to
        // the new one; selecting the same fragment again changes nothing.
        if (fragment !== currentPrimaryItem) {
            when {
                currentPrimaryItem != null -> {
                    currentPrimaryItem!!.setMenuVisibility(false)
                    currentPrimaryItem!!.setUserVisibleHint(false)
                }
            }
            fragment.setMenuVisibility(true)
            fragment.setUserVisibleHint(true)
            currentPrimaryItem = fragment
        }
    }

    override fun startUpdate(container: ViewGroup) {
        // Fragments are added into the container by its id, so a container without an id cannot
        // hold them.
        if (container.id == View.NO_ID) throw IllegalStateException("ViewPager with adapter $this requires a view id")
    }

    /**
     * Clearing the transaction after commitNowAllowingStateLoss() makes the next update start a new one.
     */
    override fun finishUpdate(container: ViewGroup) {
        when {
            currentTransaction != null -> {
                currentTransaction!!.commitNowAllowingStateLoss()
                currentTransaction = null
            }
        }
    }

    @SuppressLint("CommitTransaction")
    override fun destroyItem(container: ViewGroup, position: Int, any: Any) {
        val f = any as Fragment
        when (currentTransaction) {
            // Starts the shared transaction if this is the first add or remove in the current
            // update.
            null -> currentTransaction = fragmentManager.beginTransaction()
            else -> {
            }
        }

        while (savedStates.size <= position) savedStates.add(null)
        // Stored by pager position so that instantiateItem at this position can restore it; null
        // when isAdded() is false.
        savedStates[position] = if (!f.isAdded()) null else fragmentManager.saveFragmentInstanceState(f)
        // Clearing the slot makes the next instantiateItem at this position create a new fragment,
        // which then picks up the state saved above.
        fragments[position] = null
        currentTransaction!!.remove(f)
    }

    protected abstract fun createFragment(helper: CustomIndexHelper): Fragment
}
