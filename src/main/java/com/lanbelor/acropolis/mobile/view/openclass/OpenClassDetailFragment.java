package com.lanbelor.acropolis.mobile.view.openclass;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.lanbelor.acropolis.mobile.model.data.OpenClassPreview;
import com.lanbelor.acropolis.mobile.query.SplunkParams;

/**
 * The open class that OpenClassDetailActivity puts in R.id.content, from its preview (content id)
 * and splunk page. Minimal for now: it carries its arguments only; the header and body viewers come
 * with the open class screens.
 */
public final class OpenClassDetailFragment extends Fragment {
    public static final Factory companion = new Factory();

    public static final class Factory {
        private Factory() {
        }

        public final OpenClassDetailFragment newInstance(OpenClassPreview preview, SplunkParams splunkParams) {
            OpenClassDetailFragment fragment = new OpenClassDetailFragment();
            Bundle arguments = new Bundle();
            arguments.putParcelable("open_class_preview", preview);
            arguments.putParcelable("splunk", splunkParams);
            fragment.setArguments(arguments);
            return fragment;
        }
    }
}
