/*
 * Runnable that calls n1(0) on its RecyclerView; TalkFolderFragment posts it after setting a first
 * page.
 */
package com.lanbelor.acropolis.mobile.view.talk.fragment;

import androidx.recyclerview.widget.RecyclerView;

final class ScrollToTopRunnable implements Runnable {
    final RecyclerView view;

    ScrollToTopRunnable(RecyclerView recyclerView) {
        this.view = recyclerView;
    }

    @Override
    public final void run() {
        this.view.n1(0);
    }
}
