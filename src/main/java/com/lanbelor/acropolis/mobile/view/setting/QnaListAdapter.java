/*
 * Shows a paged list of Qna records as rows and reports row taps to the handler. LoadMoreAdapter
 * holds the items that getItems returns, and it also gets the handler as its load-more listener.
 * The handler is kept here as well, so that a tapped row's record reaches openQna. One date format
 * is built in the constructor and used for every row's date.
 */
package com.lanbelor.acropolis.mobile.view.setting;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanbelor.acropolis.mobile.R;
import com.lanbelor.acropolis.mobile.ViewIds;
import com.lanbelor.acropolis.mobile.extensions.DateUtilsKt;
import com.lanbelor.acropolis.mobile.model.data.Qna;
import com.lanbelor.acropolis.mobile.util.DateFormats;
import com.lanbelor.acropolis.mobile.view.common.BaseViewHolder;
import com.lanbelor.acropolis.mobile.view.common.LoadMoreAdapter;

import java.text.SimpleDateFormat;

/**
 * Question rows: title, writer, date and whether an answer came. A tap opens the question.
 */
public final class QnaListAdapter extends LoadMoreAdapter<Qna> {

    /**
     * The same object is passed to super, so page requests and row taps both reach one screen.
     */
    private final QnaListHandler mHandler;

    /**
     * It is built once per adapter and reused on each bind instead of once per row.
     */
    private final SimpleDateFormat dateFormat;

    public QnaListAdapter(QnaListHandler handler) {
        super(handler);

        mHandler = handler;

        dateFormat = DateFormats.INSTANCE.dotDateFormat();
    }

    @Override
    public int getBaseItemViewType(int position) {
        // The layout id doubles as the view type, which onCreateItemViewHolder expects.
        return R.layout.item_qna;
    }

    @Override
    public void onBindItem(BaseViewHolder<Qna> holder, int position) {
        // The bound position indexes getItems directly, so it must be a position within the loaded
        // items.
        Qna qna = getItems().get(position);
        ((TextView) holder.findCachedView(ViewIds.titleTextView)).setText(qna.getTitle());
        ((TextView) holder.findCachedView(ViewIds.writerTextView)).setText(qna.getWriter().getNickname());
        ((TextView) holder.findCachedView(ViewIds.dateTextView)).setText(DateUtilsKt.formatDate(qna.getDate(), dateFormat));
        ((TextView) holder.findCachedView(ViewIds.answerStateTextView)).setText(qna.getHasAnswer() ? R.string.qna_answered : R.string.qna_waiting);
    }

    @Override
    public BaseViewHolder<Qna> onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // The click listener is attached once, when the holder is created, and not again on each
        // bind.
        final BaseViewHolder<Qna> holder = BaseViewHolder.Companion.create$default(BaseViewHolder.Companion, R.layout.item_qna, parent, 0, null, 12, null);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read when the click happens, so the click follows the row's
                // current item.
                int position = holder.getAdapterPosition();
                // RecyclerView's getAdapterPosition gives NO_POSITION (-1) when the row is being
                // removed or has not been laid out yet, and then the tap is dropped.
                if (position < 0) {
                    return;
                }
                mHandler.openQna(getItems().get(position));
            }
        });
        return holder;
    }
}
