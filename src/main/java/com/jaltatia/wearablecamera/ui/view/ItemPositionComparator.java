/*
 * Orders PagerItemInfo objects by ascending position; any other argument type throws
 * ClassCastException.
 */
package com.jaltatia.wearablecamera.ui.view;

import java.util.Comparator;

final class ItemPositionComparator implements Comparator {

	public final int compare(Object p1, Object p2) {
		return (((PagerItemInfo) p1).position - ((PagerItemInfo) p2).position);
	}
}
