/*
 * Overlays a check icon on an image and pins it near one corner of the area the image fills after
 * fit-center scaling, not near the view's corner. Both children sit at the layout's top-left.
 * After the parent measures them, onMeasure moves the icon by translation, so a new inset or icon
 * size takes effect on the next layout pass. setChecked and setCheckIcon only switch the icon's
 * visibility, and setCheckPosition picks the corner and the inset.
 */
package com.jaltatia.wearablecamera.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jaltatia.wearablecamera.utils.CommonUtils;

public class CheckSupportImageView extends RelativeLayout {

	// corner of the fitted image where the check icon is placed
	private static final int CHECK_TOP_LEFT = 1;
	private static final int CHECK_TOP_RIGHT = 2;
	private static final int CHECK_BOTTOM_LEFT = 3;
	private static final int CHECK_BOTTOM_RIGHT = 4;

	ImageView imageView;
	ImageView checkIcon;

	boolean checked = false;
	/**
	 * Inset in pixels from the fitted image's edges to the icon; 0 puts the icon flush in the
	 * corner.
	 */
	int checkPosition = 0;

	/**
	 * One of the CHECK_* constants used by onMeasure's switch; setCheckPosition sets it to
	 * bottom-right.
	 */
	int checkGravity = CHECK_TOP_LEFT;

	public CheckSupportImageView(Context context) {
		super(context);
		imageView = new ImageView(context);
		this.addView(imageView);
		checkIcon = new ImageView(context);
		this.addView(checkIcon);
		initViews();
	}

	public CheckSupportImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Passing attrs to the inner ImageView lets the XML attributes apply to the image; the
		// icon gets none.
		imageView = new ImageView(context, attrs);
		this.addView(imageView);
		checkIcon = new ImageView(context);
		this.addView(checkIcon);
		initViews();
	}

	public CheckSupportImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		imageView = new ImageView(context, attrs, defStyle);
		this.addView(imageView);
		checkIcon = new ImageView(context);
		this.addView(checkIcon);
		initViews();
	}

	private void initViews() {
		imageView.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		checkIcon.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));
		checkIcon.setVisibility(View.GONE);
	}

	public ImageView getCheckIcon() {
		return checkIcon;
	}

	public ImageView getImageView() {
		return imageView;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Read after super.onMeasure, so the container size and the icon's measured size used
		// below are current.
		int containerHeight = imageView.getMeasuredHeight();
		int containerWidth = imageView.getMeasuredWidth();

		// With no drawable (an image reset while it loads), the icon keeps its last translation too.
		if (imageView.getDrawable() == null) {
			return;
		}
		int contentHeight = imageView.getDrawable().getIntrinsicHeight();
		int contentWidth = imageView.getDrawable().getIntrinsicWidth();

		// Zero intrinsic size leaves the icon's translation as it was instead of fitting an empty
		// image.
		if (contentHeight == 0 || contentWidth == 0) {
			return;
		}
		// The cases below treat r.right and r.bottom as the fitted image's width and height, so
		// (containerWidth - r.right) / 2 is the blank margin beside it. They then overwrite r with
		// the icon's x and y translation.
		Rect r = CommonUtils.aspectFitRect(contentWidth, contentHeight,
				containerWidth, containerHeight);
		switch (checkGravity) {
		case CHECK_TOP_LEFT:
			// Top-left is margin plus inset: a 400x300 container with a 300x300 fit and inset 10
			// gives x = 10 + 50 = 60 and y = 10 + 0 = 10.
			r.right = checkPosition + (containerWidth - r.right) / 2;
			r.bottom = checkPosition + (containerHeight - r.bottom) / 2;
			break;
		case CHECK_TOP_RIGHT:
			r.right = (containerWidth + r.right) / 2 - checkPosition
					- checkIcon.getMeasuredWidth();
			r.bottom = checkPosition + (containerHeight - r.bottom) / 2;
			break;
		case CHECK_BOTTOM_LEFT:
			r.right = checkPosition + (containerWidth - r.right) / 2;
			r.bottom -= checkPosition + checkIcon.getMeasuredHeight()
					- (containerHeight - r.bottom) / 2;
			break;
		case CHECK_BOTTOM_RIGHT:
			// Bottom-right is the fit's far edge minus inset and icon size: the same numbers with
			// a 20x20 icon give x = 350 - 10 - 20 = 320 and y = 300 - 10 - 20 + 0 = 270.
			r.right = (containerWidth + r.right) / 2 - checkPosition
					- checkIcon.getMeasuredWidth();
			r.bottom -= checkPosition + checkIcon.getMeasuredHeight()
					- (containerHeight - r.bottom) / 2;
			break;
		default:
			break;
		}

		checkIcon.setTranslationX(r.right);
		checkIcon.setTranslationY(r.bottom);

	}

	/**
	 * Visibility is reapplied from checked, so changing the icon does not show it on an unchecked
	 * view.
	 */
	public void setCheckIcon(int resId) {
		checkIcon.setImageResource(resId);
		if (checked) {
			checkIcon.setVisibility(View.VISIBLE);
		} else {
			checkIcon.setVisibility(View.GONE);
		}
	}


	/**
	 * Selects the bottom-right corner on every call, then requestLayout reruns onMeasure so the
	 * new inset is applied.
	 */
	public final void setCheckPosition(int position) {
		checkGravity = CHECK_BOTTOM_RIGHT;
		checkPosition = position;

		requestLayout();
	}

	public void setChecked(boolean check) {
		checked = check;
		if (checkIcon != null) {
			if (checked) {
				checkIcon.setVisibility(View.VISIBLE);
			} else {
				checkIcon.setVisibility(View.GONE);
			}
		}
	}

}
