/*
 * Strip of selectable mode buttons built from parallel label and value arrays; each value is its
 * item's tag and the key for selection. selectItem marks the matching item by enabling its label
 * and showing its point view. It notifies the listener when called from selectPrevious and
 * selectNext, but not from setItemChecked. Values held in disabledItems are skipped when stepping.
 */
package com.jaltatia.wearablecamera.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltatia.wearablecamera.R;
import com.jaltatia.wearablecamera.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class TPModeLayout extends LinearLayout {
	private static final String TAG = TPModeLayout.class.getSimpleName();
	private String[] labels;
	private String[] values;
	private View[] items;
	private List disabledItems = new ArrayList();

	/**
	 * -1 until the first selection; calling getCheckedItem before that throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private int checkedIndex = -1;
	private View.OnClickListener itemClickListener = new ModeClickListener(this);

	OnModeSelectListener onItemChangedListener;

	public TPModeLayout(Context context) {
		super(context);
	}

	public TPModeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TPModeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	void selectItem(String value, boolean notifyListener) {
		int previousIndex = checkedIndex;
		// Reselecting the checked value does nothing. Otherwise every item is updated, and with
		// duplicate values the last match becomes checkedIndex.
		if (checkedIndex < 0 || !values[checkedIndex].equals(value)) {
			for (int i = 0; i < values.length; ++i) {
				boolean selected = false;
				if (values[i].equals(value)) {
					selected = true;
					checkedIndex = i;
				}
				((TextView) items[i].findViewById(R.id.liveview_mode))
						.setEnabled(selected);
				items[i].findViewById(R.id.liveview_mode_point).setVisibility(
						selected ? View.VISIBLE : View.INVISIBLE);
			}
			if (notifyListener && onItemChangedListener != null) {
				// The previous value is "" when nothing was checked before.
				onItemChangedListener.onModeConfirmed(this, checkedIndex,
						values[checkedIndex], previousIndex, previousIndex < 0 ? "" :
							values[previousIndex]);
			}
		}
	}

	public final void setItems(String[] labels, String[] values) {
		if (labels == null) {
			Logger.error(TAG, "Labels is null");
			return;
		}

		Logger.info(TAG, String.valueOf(labels.length));
		if (values != null) {
			Logger.info(TAG, String.valueOf(values.length));
		}
		this.labels = labels;
		// Values are used only when their count matches the labels; otherwise the labels double as
		// values, so labels {A, B} with values {x} select by A and B.
		if (values != null && values.length == labels.length) {
			this.values = values;
		} else {
			this.values = this.labels;
		}

		items = new View[labels.length];

		for (int i = 0; i < labels.length; i++) {

			// Horizontal strips use the vertical item layout at width 0 and weight 1, so items
			// share the width equally; vertical strips split the height instead.
			if (getOrientation() == HORIZONTAL) {
				items[i] = inflate(getContext(),
						R.layout.item_liveivew_mode_button_vertical, null);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						0, LayoutParams.WRAP_CONTENT);
				params.weight = 1;
				((View)items[i]).setVisibility(View.VISIBLE);
				((TextView) ((View)items[i]).findViewById(R.id.liveview_mode))
						.setText(labels[i]);
				addView(items[i], params);
			} else {
				items[i] = inflate(getContext(),
						R.layout.item_liveview_mode_button_horizontal, null);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, 0);
				params.weight = 1;
				((View)items[i]).setVisibility(View.VISIBLE);
				((TextView) ((View)items[i]).findViewById(R.id.liveview_mode))
						.setText(labels[i]);
				addView(items[i], params);
			}
			((View)items[i]).setTag(this.values[i]);
			((View)items[i]).setOnClickListener(itemClickListener);
		}
	}

	public final boolean selectPrevious() {
		for (int i = 1;; ++i) {
			// Walks back from checkedIndex past disabled values: with item 3 checked and item 2
			// disabled it selects 1; with nothing checked it returns false at once.
			if (checkedIndex - i >= 0) {
				String mode = values[checkedIndex - i];
				if (isItemCheckable(mode)) {
					selectItem(mode, true);
					return true;
				}
			} else {
				return false;
			}
		}
	}

	protected final boolean isItemCheckable(String value) {
		return !disabledItems.contains(value);
	}
	
	protected final int indexOf(String value) {
		for (int i = 0; i < values.length; i++) {
			if (values[i].equals(value)) {
				return i;
			}
		}

		return -1;
	}
	
	public final boolean selectNext() {

		for (int i = 1;; ++i) {
			// Starting from -1, the walk begins at index 0, so with nothing checked it selects the
			// first enabled item.
			if (checkedIndex + i < values.length) {
				String mode = values[checkedIndex + i];
				if (isItemCheckable(mode)) {
					selectItem(mode, true);
					return true;
				}
			} else {
				return false;
			}
		}
	}
	
	public String getCheckedItem() {
		return values[checkedIndex];
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		// Only item clickability and alpha change; super.setEnabled is not called, so this
		// layout's isEnabled stays as it was.
		if(items != null){
			for (int i = 0; i < items.length; i++) {
				items[i].setClickable(enabled);
			}
		}
		setAlpha(enabled ? 1.0f : 0.5f);
	}

	
	public final void setItemCheckable(String value) {
		// Adds the value once; from then on selectPrevious and selectNext skip it.
		if (!disabledItems.contains(value)) {
			disabledItems.add(value);
		} else {
			disabledItems.contains(value);
		}
	}

	public void setItemChecked(String value) {
		// Selects without calling the listener.
		selectItem(value, false);
	}

	public final void setItemVisibility(String value) {
		View targetView = findViewWithTag(value);
		if (targetView != null) {
			// Removes the item from layout with GONE and excludes it from stepping; an unknown tag
			// does nothing.
			targetView.setVisibility(View.GONE);
			setItemCheckable(value);
		}
	}

	public void setOnItemChangedListener(OnModeSelectListener listener) {
		this.onItemChangedListener = listener;
	}
}
