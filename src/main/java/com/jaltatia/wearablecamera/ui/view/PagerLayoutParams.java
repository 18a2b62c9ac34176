/*
 * Layout params for pager children that carry a decor flag and a gravity read from XML.
 */
package com.jaltatia.wearablecamera.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;

@SuppressWarnings("unused")
public final class PagerLayoutParams extends ViewGroup.LayoutParams {

	int widthSpec;
	boolean widthSet;
	float weight = 0.0f;
	public boolean isDecor;
	public int gravity;
	int heightSpec;

	public PagerLayoutParams() {
		// -1 is MATCH_PARENT for both width and height.
		super(-1, -1);
	}

	public PagerLayoutParams(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray array = context.obtainStyledAttributes(attrs,
				TPViewPager.LAYOUT_ATTRS);
		// Reads the first attribute of TPViewPager.LAYOUT_ATTRS and falls back to 48, Gravity.TOP,
		// when it is absent.
		gravity = array.getInteger(0, 48);
		array.recycle();
	}
}
