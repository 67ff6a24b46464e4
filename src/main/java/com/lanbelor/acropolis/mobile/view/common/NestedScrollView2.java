/*
 * Lets this scroll view take vertical nested scrolls from a child list before the child does:
 * going down, it scrolls itself until it reaches its bottom, and going up, it scrolls itself once
 * the list is back at its top.
 */
package com.lanbelor.acropolis.mobile.view.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public final class NestedScrollView2 extends NestedScrollView {
	public NestedScrollView2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private boolean isAtBottom(NestedScrollView nestedScrollView) {
		return !nestedScrollView.canScrollVertically(1);
	}

	private boolean isAtTop(RecyclerView recyclerView) {
		// Needs a LinearLayoutManager; the list counts as at top only when item 0 is visible with
		// its top edge at 0.
		LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
		int first = lm.findFirstVisibleItemPosition();
		boolean result = false;
		if (first == 0) {
			View topView = lm.findViewByPosition(0);
			if (topView.getTop() == 0) {
				result = true;
			}
		}

		return result;
	}

	@Override
	public void onNestedPreScroll(View target, int dx, int dy, int[] consumed, int type) {
		// The nested target is cast without a check, so it must be a RecyclerView.
		RecyclerView recyclerView = (RecyclerView) target;
		//1. 위로 스크롤시 view 가 top 일 경우
		//2. 아래로 스크롤시 scrollview 가 최하단이 아닐 경우 이 뷰가 직접 스크롤한다.
		if ((dy < 0 && isAtTop(recyclerView)) || (dy > 0 && !isAtBottom(this))) {
			scrollBy(0, dy);
			consumed[1] = dy;
		} else {
			super.onNestedPreScroll(target, dx, dy, consumed, type);
		}
	}
}
