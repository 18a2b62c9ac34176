package com.jaltatia.wearablecamera.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Implementation of {@link FragmentDelegate} for {@link BaseFragment} when {@link
 * BaseFragment#getDeviceContext()} is {@code null}.
 */
final class OfflineFragmentDelegate implements FragmentDelegate {

    /**
     * Used when there is no account. No view is created, and any resume shows the lost-connection
     * dialog, whose only exits restart onboarding.
     */
    final BaseFragment fragment;

    OfflineFragmentDelegate(BaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onCreate() {

    }

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup container) {
        // The subclass view needs a device context, so none is made.
        return null;
    }

    @Override
    public final void onActivityCreated() {

    }

    @Override
    public final void onStart() {

    }

    @Override
    public final void onResume() {
        fragment.onConnectionLost();
    }

    @Override
    public final void onPause() {

    }

    @Override
    public final void onStop() {

    }

    @Override
    public final void onDestroyView() {

    }

    @Override
    public final void onDestroy() {
        // No subscribers or managers exist here, so the dialog is the only thing to clean up.
        fragment.dismissBusyDialog();
    }
}
