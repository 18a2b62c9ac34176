/*
 * A ReadyListener that, when loading reports ready, swaps the controller's presenter for a
 * MainLiveMode built on the current presenter's model.
 */
package com.jaltatia.wearablecamera.ui.live;

final class ModeCallback implements ReadyListener {

    final LiveViewController controller;


    ModeCallback(LiveViewController liveViewController) {
        controller = liveViewController;
    }


    @Override
    public final void onReady() {
        controller.strategy = controller.strategy.then(new MainLiveMode(controller.strategy.getModel()));
    }
}
