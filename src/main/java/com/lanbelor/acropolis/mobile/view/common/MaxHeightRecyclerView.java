/*
 * A RecyclerView whose measured height can be capped through setMaxHeight; the default of -1 means
 * no cap.
 */
package com.lanbelor.acropolis.mobile.view.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class MaxHeightRecyclerView extends RecyclerView {
	private int maxHeight = -1;

	public MaxHeightRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		int height = View.MeasureSpec.getMode(heightSpec);
		int size = View.MeasureSpec.getSize(heightSpec);
		int spec = heightSpec;
		// 최대 높이가 지정되어 있으면 그 높이를 넘지 않도록 제한한다.
		if (this.maxHeight >= 0 && (height == MeasureSpec.UNSPECIFIED || size > this.maxHeight)) {
			// Integer.MIN_VALUE is MeasureSpec.AT_MOST; with a cap of 300, UNSPECIFIED or EXACTLY
			// 500 become AT_MOST 300, while AT_MOST 200 passes unchanged.
			spec = View.MeasureSpec.makeMeasureSpec(this.maxHeight, Integer.MIN_VALUE);
		}

		super.onMeasure(widthSpec, spec);
	}

	public final void setMaxHeight(int value) {
		// A relayout is requested only when the value changes.
		if (this.maxHeight != value) {
			this.maxHeight = value;
			this.requestLayout();
		}
	}
}
