/*
 * Fragment base that empties its view cache whenever the fragment's view is destroyed; a cache
 * that was never created is skipped.
 */
package com.lanbelor.acropolis.mobile.view.common;

import androidx.fragment.app.Fragment;

import java.util.HashMap;

public class BaseFragment extends Fragment {
    private HashMap viewCache;

    public void clearViewCache() {
        HashMap viewCache = this.viewCache;
        if (viewCache != null) {
            viewCache.clear();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearViewCache();
    }
}
