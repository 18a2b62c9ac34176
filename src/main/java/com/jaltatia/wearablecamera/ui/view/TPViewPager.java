package com.jaltatia.wearablecamera.ui.view;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.os.ParcelableCompat;
import android.support.v4.view.AbsSavedState;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The album's page viewer: a support ViewPager that reports to a PageChangeListener, keeps adapter
 * and currentItem for its accessibility delegate, and can shift its current item after items are
 * prepended. The scroll state goes to onPageScrolled; when a scroll settles, the settled position
 * goes to onPageScrollStateChanged first.
 */
public class TPViewPager extends ViewPager {

	static final int[] LAYOUT_ATTRS = new int[] { android.R.attr.layout_gravity };

	PagerAdapter adapter;

	int currentItem;

	private PageChangeListener pageChangeListener;

	private final PagerDataSetObserver dataSetObserver = new PagerDataSetObserver(this, (byte) 0);

	public TPViewPager(Context context) {
		this(context, null);
	}

	public TPViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		ViewCompat.setAccessibilityDelegate(this, new TPViewPagerAccessibilityDelegate(this));
		addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageScrolled(int position, float offset, int offsetPixels) {
			}

			public void onPageSelected(int position) {
				currentItem = position;
				if (pageChangeListener != null) {
					pageChangeListener.onPageSelected(position);
				}
			}

			public void onPageScrollStateChanged(int state) {
				if (pageChangeListener == null) {
					return;
				}
				if (state == SCROLL_STATE_IDLE) {
					pageChangeListener.onPageScrollStateChanged(getCurrentItem());
				}
				pageChangeListener.onPageScrolled(state);
			}
		});
	}

	@Override
	public void setAdapter(PagerAdapter pagerAdapter) {
		if (adapter != null) {
			adapter.unregisterDataSetObserver(dataSetObserver);
		}
		super.setAdapter(pagerAdapter);
		adapter = pagerAdapter;
		currentItem = getCurrentItem();
		if (adapter != null) {
			adapter.registerDataSetObserver(dataSetObserver);
		}
	}

	public void setOnPageChangeListener(PageChangeListener listener) {
		pageChangeListener = listener;
	}

	public void setPageBackgroundColor(int color) {
		setBackgroundColor(color);
	}

	/**
	 * Moves the current item by count after count items were put in front of the adapter's list,
	 * so the same page stays shown once the adapter has been notified.
	 */
	public void shiftItems(int count) {
		currentItem = getCurrentItem() + count;
		post(new PagerScrollRunnable(this));
	}

	/**
	 * Called after the pager has taken in the adapter's change: keeps currentItem in the new range
	 * and shows it.
	 */
	void dataSetChanged() {
		if (currentItem >= adapter.getCount()) {
			currentItem = adapter.getCount() - 1;
		}
		post(new PagerScrollRunnable(this));
	}

	void finishScroll() {
		if (isFakeDragging()) {
			endFakeDrag();
		}
	}

	void populate() {
		if (adapter != null && adapter == getAdapter() && currentItem >= 0 && currentItem != getCurrentItem()) {
			setCurrentItem(currentItem, false);
		}
	}

	@Override
	public Parcelable onSaveInstanceState() {
		SavedState state = new SavedState(super.onSaveInstanceState());
		state.position = currentItem;
		return state;
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		if (!(state instanceof SavedState)) {
			super.onRestoreInstanceState(state);
			return;
		}
		super.onRestoreInstanceState(((SavedState) state).getSuperState());
		currentItem = ((SavedState) state).position;
	}

	/**
	 * The pager's own state wrapped with the current item.
	 */
	public static class SavedState extends AbsSavedState {

		public static final Parcelable.Creator<SavedState> CREATOR = ParcelableCompat.newCreator(new SavedStateCreator());

		int position;

		SavedState(Parcelable superState) {
			super(superState);
		}

		SavedState(Parcel in, ClassLoader loader) {
			super(in, loader);
			position = in.readInt();
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeInt(position);
		}
	}
}
