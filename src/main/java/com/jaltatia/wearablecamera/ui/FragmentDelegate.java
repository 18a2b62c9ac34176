package com.jaltatia.wearablecamera.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lifecycle delegate for {@link BaseFragment}. Each callback runs after BaseFragment's matching
 * super call.
 */
interface FragmentDelegate {

    void onCreate();

    /**
     * Returns the fragment's view, or {@code null} for none.
     */
    View createView(LayoutInflater inflater, ViewGroup container);

    void onActivityCreated();

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroyView();

    void onDestroy();
}
