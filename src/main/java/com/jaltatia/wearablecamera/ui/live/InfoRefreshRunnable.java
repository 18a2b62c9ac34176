/*
 * Shows the latest pending info text once infoText has no tag; while a tag is set it re-posts
 * itself every second.
 */
package com.jaltatia.wearablecamera.ui.live;

final class InfoRefreshRunnable implements Runnable {
    final LiveViewFragment fragment;

    InfoRefreshRunnable(LiveViewFragment liveViewFragment) {
        this.fragment = liveViewFragment;
    }

    @Override
    public final void run() {
        // setInfoText clears the tag, which lets the next run write the text.
        if (fragment.infoText.getTag() != null) {
            fragment.infoText.postDelayed(this, 1000);
        }
        else if (fragment.pendingInfoText != null) {
            fragment.infoText.setText(fragment.pendingInfoText);
        }
    }
}
