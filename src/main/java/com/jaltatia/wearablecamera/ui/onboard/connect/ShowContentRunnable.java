/*
 * Runnable that makes the fragment's content container visible; posted after the splash reveal and
 * removed on pause.
 */
package com.jaltatia.wearablecamera.ui.onboard.connect;

final class ShowContentRunnable implements Runnable {
    final DeviceListFragment fragment;

    ShowContentRunnable(final DeviceListFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        this.fragment.showContent();
    }
}
