package com.jaltatia.wearablecamera.ui.live;

/**
 * Terminal live mode installed when the fragment is destroyed; as idle as {@link NormalLiveMode}.
 */
public class BurstLiveMode extends NormalLiveMode {

    public BurstLiveMode(LiveSession model) {
        super(model);
    }

    @Override
    public String toString() {
        return BurstLiveMode.class.getSimpleName();
    }
}
