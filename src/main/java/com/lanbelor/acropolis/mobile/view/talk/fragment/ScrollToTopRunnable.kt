/*
 * Runnable that scrolls a RecyclerView to adapter position 0 when it is posted or run.
 */
package com.lanbelor.acropolis.mobile.view.talk.fragment

import androidx.recyclerview.widget.RecyclerView

internal class ScrollToTopRunnable(private val recyclerView: RecyclerView) : Runnable {
    override fun run() {
        recyclerView.scrollToPosition(0)
    }
}
