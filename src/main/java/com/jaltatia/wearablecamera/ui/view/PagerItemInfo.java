/*
 * Mutable per-item record of position, offset, weight and a decor flag; it has no behaviour of its
 * own.
 */
package com.jaltatia.wearablecamera.ui.view;

final class PagerItemInfo {
	boolean isDecor;
	Object item;
	int position;
	float offset;
	float weight;
}
