/*
 * Shows appraisals in a paged RecyclerView list built on LoadMoreAdapter, which takes the listener
 * and supplies getItem. Each row inflates item_appraisal and fills its UserProfileView with the
 * appraisal's member display.
 */
package com.lanbelor.acropolis.mobile.view.common;

import android.view.ViewGroup;

import com.lanbelor.acropolis.mobile.R;
import com.lanbelor.acropolis.mobile.ViewIds;
import com.lanbelor.acropolis.mobile.model.data.Appraisal;

public final class AppraisalAdapter extends LoadMoreAdapter<Appraisal> {

    @Override
    public void onBindItem(BaseViewHolder<Appraisal> holder, int position) {
        Appraisal appraisal = getItem(position);
        UserProfileView userProfileView = (UserProfileView) holder.findCachedView(ViewIds.userProfileView);
        // Mask 2 makes bindMemberDefault pass false for the remove button, so appraisal rows never
        // show it.
        UserProfileView.bindMemberDefault(userProfileView, appraisal.getDisplay(), false, 2, null);
    }

    @Override
    public BaseViewHolder<Appraisal> onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return BaseViewHolder.Companion.create$default(BaseViewHolder.companion, R.layout.item_appraisal, parent, 0, null, 12, null);
    }

    public AppraisalAdapter(Listener mListener) {
        super(mListener);
    }

    public interface Listener extends LoadMoreAdapter.LoadMoreListener {
    }
}
