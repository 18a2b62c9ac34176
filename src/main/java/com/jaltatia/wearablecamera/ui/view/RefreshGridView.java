/*
 * Pull-to-refresh container whose content is a sticky-header grid. setContentView creates the
 * StickyGridHeadersGridView and registers this layout as its scroll listener, and every other
 * method casts contentView back to that type. isAtTop and isAtBottom compare the on-screen
 * positions of the edge children with the grid's own position, and the selection methods move the
 * grid through setSelection.
 */
package com.jaltatia.wearablecamera.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

public class RefreshGridView extends PullToRefreshLayout {
	/**
	 * Only stored and returned by this class.
	 */
	private int refreshHeight;
	private View emptyView;

	public RefreshGridView(Context context) {
		this(context, null);
	}

	public RefreshGridView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RefreshGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Moves relative to the first visible item: with item 12 first on screen, a delta of 3 selects
	 * item 15.
	 */
	public final void scrollByDelta(int delta) {
		setSelectionWithoutLayout(delta);
	}
	
	public final void setStickyHeaders(boolean permit){
		((StickyGridHeadersGridView)contentView).setAreHeadersSticky(permit);
	}

	@Override
	public final boolean isAtTop() {
		// At the top only when the first item is visible and its child's screen y equals the
		// grid's; a grid with no children counts as at the top.
		if (((StickyGridHeadersGridView)contentView).getFirstVisiblePosition() == 0) {
			View topChildView = ((StickyGridHeadersGridView)contentView).getChildAt(0);
			if (topChildView == null) {
				return true;
			}
			int[] location2 = new int[2];
			topChildView.getLocationOnScreen(location2);
			int[] location3 = new int[2];
			((StickyGridHeadersGridView)contentView).getLocationOnScreen(location3);
			if (location2[1] == location3[1]) {
				return true;
			}
		}
		return false;
	}

	@Override
	public final boolean isAtBottom() {
		if (((StickyGridHeadersGridView)contentView).getLastVisiblePosition() == ((StickyGridHeadersGridView)contentView)
				.getCount() - 1) {
			View bottomChildView = ((StickyGridHeadersGridView)contentView)
					.getChildAt(((StickyGridHeadersGridView)contentView).getChildCount() - 1);
			if (bottomChildView == null) {
				return true;
			}
			int[] location2 = new int[2];
			final int childHeight = bottomChildView.getHeight();
			bottomChildView.getLocationOnScreen(location2);

			int[] location3 = new int[2];
			((StickyGridHeadersGridView)contentView).getLocationOnScreen(location3);
			// At the bottom when the last child's bottom edge is at or above the grid's: a child
			// at y 900 with height 100, against a grid at y 200 with height 800, gives 1000 <=
			// 1000.
			if (location2[1] + childHeight <= location3[1]
					+ ((StickyGridHeadersGridView)contentView).getHeight()) {
				return true;
			}
		}
		return false;
	}

	public int getRefreshGridViewHeight() {
		return refreshHeight;
	}

	@Override
	protected void setContentView(Context context) {
		contentView = new StickyGridHeadersGridView(context);
		((StickyGridHeadersGridView)contentView).setOnScrollListener(this);
		((StickyGridHeadersGridView)contentView)
				.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
	}

	/**
	 * Inflates the layout and shows it in the grid's place while the grid's adapter is empty.
	 */
	public void setEmptyView(int emptyViewId) {
		if (emptyView != null) {
			removeView(emptyView);
		}
		// Inflated with this layout as parent but not attached, so the layout's params resolve,
		// and then added just after the grid in child order.
		emptyView = LayoutInflater.from(getContext()).inflate(emptyViewId, this, false);
		addView(emptyView, indexOfChild(contentView) + 1);
		((StickyGridHeadersGridView)contentView).setEmptyView(emptyView);
	}

	/**
	 * Makes the same call as setRawSelection.
	 */
	public void setGridSelectionWithHeader(int index) {
		((StickyGridHeadersGridView)contentView).setSelection(index);
	}
	
	public void setRawSelection(int position){
		((StickyGridHeadersGridView)contentView).setSelection(position);
	}

	public void setRefreshGridViewHeight(int height) {
		this.refreshHeight = height;
	}

	/**
	 * Measures with the grid's current size, so this forced pass keeps the grid's size and
	 * position.
	 */
	protected void setSelectionWithoutLayout(int delta) {
		StickyGridHeadersGridView grid = (StickyGridHeadersGridView)contentView;
		// Lays out a pending data change first: its sync to the first visible row would win over the selection.
		grid.measure(MeasureSpec.makeMeasureSpec(grid.getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(grid.getHeight(), MeasureSpec.EXACTLY));
		grid.layout(grid.getLeft(), grid.getTop(), grid.getRight(), grid.getBottom());
		grid.setSelection(grid.getFirstVisiblePosition() + delta);
	}
}
