/*
 * Deferred task that finishes the pager's scroll and only then repopulates it.
 */
package com.jaltatia.wearablecamera.ui.view;

final class PagerScrollRunnable implements Runnable {

	final TPViewPager pager;

	PagerScrollRunnable(TPViewPager pager) {
		this.pager = pager;
	}

	public final void run() {
		pager.finishScroll();
		pager.populate();
	}
}
