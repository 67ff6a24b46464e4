package com.lanbelor.acropolis.mobile.view.openclass.authoringtool;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentManager;

import com.lanbelor.acropolis.mobile.R;
import com.lanbelor.acropolis.mobile.ViewIds;

import java.util.HashMap;

public final class CopyrightDialogFragment extends AppCompatDialogFragment {
    private HashMap _$_findViewCache;
    public static final Companion Companion = new Companion();

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        return layoutInflater.inflate(R.layout.fragment_content_copyright_dialog, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        ((ImageButton) _$_findCachedViewById(ViewIds.closeButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view2) {
                CopyrightDialogFragment.this.dismiss();
            }
        });
        ((Button) _$_findCachedViewById(ViewIds.confirmButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view2) {
                CopyrightDialogFragment.this.dismiss();
            }
        });
    }

    @Override
    public void onStart() {
        Window window;
        super.onStart();
        Dialog dialog = getDialog();
        // Without a dialog or its window there is nothing to size, so the method returns without
        // changing the layout.
        if (dialog == null || (window = dialog.getWindow()) == null) {
            return;
        }
        // Full width, with height fitted to the content.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void _$_clearFindViewByIdCache() {
        HashMap hashMap = this._$_findViewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    /**
     * Returns the cached view for an id and looks it up under the fragment's root on a miss;
     * before the view exists or after it is gone, it returns null and caches nothing.
     */
    public View _$_findCachedViewById(int i) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(Integer.valueOf(i));
        if (view == null) {
            View root = getView();
            if (root == null) {
                return null;
            }
            view = root.findViewById(i);
            this._$_findViewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        _$_clearFindViewByIdCache();
    }

    public static final class Companion {
        private Companion() {
        }

        public static final CopyrightDialogFragment show(FragmentManager manager) {
            CopyrightDialogFragment copyrightDialogFragment = new CopyrightDialogFragment();
            // The tag lets the fragment manager find this dialog again later.
            copyrightDialogFragment.show(manager, "content_copyright");
            return copyrightDialogFragment;
        }
    }
}
