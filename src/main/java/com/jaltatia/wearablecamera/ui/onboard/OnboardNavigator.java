/*
 * Static navigation helpers for onboarding. launchEntry picks the next activity based on whether
 * the current device has a stored Wi-Fi network name. The other two methods replace the
 * container's fragment with the scan step or the setup step, passing their options as fragment
 * arguments.
 */
package com.jaltatia.wearablecamera.ui.onboard;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.jaltatia.wearablecamera.R;
import com.jaltatia.wearablecamera.app.WearableCameraApplication;
import com.jaltatia.wearablecamera.core.DeviceContext;
import com.jaltatia.wearablecamera.ui.live.MainActivity;
import com.jaltatia.wearablecamera.ui.onboard.connect.HintDetailFragment;
import com.jaltatia.wearablecamera.ui.onboard.connect.ScanDeviceFragment;

import java.util.EnumSet;

/**
 * Navigation helpers for the onboarding screens.
 */
public final class OnboardNavigator {

    public static void launchEntry(Activity host) {
        Intent intent;
        DeviceContext deviceContext = WearableCameraApplication.getInstance()
                .getCurrentAccount();
        // True when there is no current device context or its SSID is null or empty
        // (TextUtils.isEmpty covers both). Then Wi-Fi setup opens; otherwise the main activity
        // opens with the "type" extra set to "normal".
        boolean notConnectWifi = deviceContext == null || TextUtils.isEmpty(deviceContext.getSystemModule().getQueue().getWifiSettings().ssid);
        if (notConnectWifi) {
            intent = new Intent(host, InitWifiActivity.class);
        } else {//launch the main activity
            intent = new Intent(host, MainActivity.class);
            Bundle bundle = new Bundle();
            //type of the main activity
            bundle.putString("type", "normal");
            intent.putExtras(bundle);
        }
        host.startActivity(intent);
        host.overridePendingTransition(R.anim.activity_slide_left_enter, R.anim.activity_slide_left_exit);
    }

    /**
     * Shows the device scan step for the given connection types.
     */
    public final static void showConnectTypeFragment(FragmentManager manager, EnumSet to) {
        ScanDeviceFragment fragment = new ScanDeviceFragment();
        Bundle bundle = new Bundle();
        // An EnumSet is Serializable, so the set of connection types travels in the argument
        // Bundle under "key_to_connect_type".
        bundle.putSerializable("key_to_connect_type", to);
        fragment.setArguments(bundle);

        // replace swaps out whatever fragment is in the container. addToBackStack lets back return
        // to the previous step, and in OnboardActivity it also makes back skip the double-press
        // exit check.
        manager.beginTransaction().setCustomAnimations(1, 2, 4, 8)
                .replace(R.id.container, fragment, ScanDeviceFragment.TAG).addToBackStack(null).commit();
    }

    public final static void showCameraSetupFragment(FragmentManager manager, boolean addToBackStack, boolean isCamera) {

        HintDetailFragment fragment = new HintDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_camera", isCamera);
        fragment.setArguments(bundle);

        FragmentTransaction transaction = manager.beginTransaction();
        transaction.setCustomAnimations(1, 2, 4, 8).replace(R.id.container,
                fragment, HintDetailFragment.TAG);
        // WizardActivity passes false when this is its first screen, so no back stack entry is
        // recorded for it.
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }
}
