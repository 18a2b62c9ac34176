package com.jaltatia.wearablecamera.ui.view;

/**
 * Called once the state is REFRESHING. Finish by calling onRefreshComplete.
 */
public interface OnRefreshListener {
    /**
     This method will be invoked when refreshing data.
     */
    void onRefresh();
}
