package com.jaltatia.wearablecamera.ui.view;

/**
 * Called on release past the footer threshold, before the LOADING state is set.
 */
public interface OnLoadListener {
    /**
     This method will be invoked when loading data.
     */
    void onLoad();
}
