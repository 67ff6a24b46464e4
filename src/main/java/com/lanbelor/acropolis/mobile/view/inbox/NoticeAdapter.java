/*
 * Turns the paged list of Notice items held by the LoadMoreAdapter base into rows of the
 * item_notice layout. Each row shows a numbered title, a grouped view count and a dot-formatted
 * date. Every base item reports item_notice as its view type, so onCreateItemViewHolder and
 * onBindItem handle only that layout. Row taps go to the NoticeListView handler.
 * incrementViewCount lets a caller raise one notice's count in place and redraw just that row.
 */
package com.lanbelor.acropolis.mobile.view.inbox;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanbelor.acropolis.mobile.R;
import com.lanbelor.acropolis.mobile.ViewIds;
import com.lanbelor.acropolis.mobile.model.data.Notice;
import com.lanbelor.acropolis.mobile.util.DateFormats;
import com.lanbelor.acropolis.mobile.extensions.DateUtilsKt;
import com.lanbelor.acropolis.mobile.view.common.BaseViewHolder;
import com.lanbelor.acropolis.mobile.view.common.LoadMoreAdapter;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

/**
 * 공지사항에 대한 adapter 클래스
 */
public final class NoticeAdapter extends LoadMoreAdapter<Notice> {

    /**
     * The same handler is also passed to the base constructor, and here it receives row click
     * callbacks.
     */
    private final NoticeListView mHandler;

    private final SimpleDateFormat dateFormat;
    private final DecimalFormat countFormat;

    public NoticeAdapter(NoticeListView handler) {
        super(handler);

        mHandler = handler;

        dateFormat = DateFormats.INSTANCE.dotDateFormat();
        // Pattern grouping puts a separator every three digits, so 12345 is shown as 12,345 in a
        // locale using commas; one instance serves all rows.
        countFormat = new DecimalFormat("#,###");
    }

    private void bindTitle(TextView titleTextView, int no, String title) {
        Resources resources = titleTextView.getResources();
        // The row number and the title fill the two format arguments of the resource string, so
        // each title carries its list number.
        String string = resources.getString(R.string.notice_title_format, no, title);
        titleTextView.setText(string);
    }

    private void bindViewCount(TextView viewCountTextView, int viewCount) {
        String string = countFormat.format(viewCount);
        viewCountTextView.setText(string);
    }

    @Override
    public int getBaseItemViewType(int position) {
        // Every base item uses the single notice layout, whose resource id doubles as the view
        // type.
        return R.layout.item_notice;
    }

    @Override
    public void onBindItem(BaseViewHolder<Notice> holder, int position) {
        // Holders built for any other layout are left unbound here.
        if (holder.getLayoutId() == R.layout.item_notice) {
            Notice notice = getItems().get(position);
            TextView titleTextView = (TextView) holder.findCachedView(ViewIds.titleTextView);
            bindTitle(titleTextView, notice.getRownum(), notice.getTitle());
            TextView viewCountTextView = (TextView) holder.findCachedView(ViewIds.viewCountTextView);
            bindViewCount(viewCountTextView, notice.getViewCount());
            TextView dateTextView = (TextView) holder.findCachedView(ViewIds.dateTextView);
            dateTextView.setText(DateUtilsKt.formatDate(notice.getDate(), dateFormat));
        }
    }

    @Override
    public BaseViewHolder<Notice> onCreateItemViewHolder(ViewGroup parent, int viewType) {
        if (viewType != R.layout.item_notice) {
            throw new IllegalStateException("Must be implement view type holder. actual=" + viewType);
        }
        // 세 번째, 네 번째 인자는 기본값을 사용한다 (mask 12)
        final BaseViewHolder<Notice> holder = BaseViewHolder.Companion.create$default(BaseViewHolder.Companion, R.layout.item_notice, parent, 0, null, 12, null);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at click time because rows can move after binding; a
                // negative value means the holder has left the adapter, so the click is dropped.
                int position = holder.getAdapterPosition();
                if (position < 0) {
                    return;
                }
                mHandler.onNoticeClicked(getItems().get(position));
            }
        });
        return holder;
    }

    public void incrementViewCount(String noticeId) {
        // The loop finds the first notice with a matching id; with no match idx stays -1 and
        // nothing is changed or redrawn.
        int idx = -1;
        for (Notice item : getItems()) {
            if (noticeId.equals(item.getNoticeId())) {
                idx = getItems().indexOf(item);
                break;
            }
        }

        if (idx != -1) {
            Notice item = getItems().get(idx);
            // This mutates the Notice object inside the list itself, then notifyItemChanged
            // rebinds only that row so the new count appears.
            item.setViewCount(item.getViewCount() + 1);
            notifyItemChanged(idx);
        }
    }
}
