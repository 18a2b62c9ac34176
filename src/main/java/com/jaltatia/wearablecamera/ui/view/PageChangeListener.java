/*
 * Callback interface for page scrolls, page selection and scroll-state changes.
 */
package com.jaltatia.wearablecamera.ui.view;

public interface PageChangeListener
{
	public void onPageScrolled(int position);

	public void onPageSelected(int position);

	public void onPageScrollStateChanged(int state);
}
