package com.jaltatia.wearablecamera.ui;

import android.os.Bundle;

/**
 * Lifecycle delegate for {@link BaseActivity}.
 */
interface ActivityDelegate {

    /**
     * Runs before Activity.onCreate. The other callbacks run after BaseActivity's matching super
     * call.
     */
    void onPreCreate(Bundle savedInstanceState);

    /**
     * Activity is created.
     */
    void onPostCreate(Bundle savedInstanceState);

    void onDestroy();

    void onPause();

    void onResume();

    void onStart();

    void onStop();

    /**
     * Enable or disable busy dialog from showing up. Only effective if the delegate has busy dialog.
     */
    void setBusyDialogEnabled(boolean enabled);

}
