/*
 * Reuses WifiSetupFragment's Wi-Fi setup flow inside camera settings. It inflates a wrapper layout
 * and, on resume, sets a title formatted by the device context and shows the finish action wired
 * to this fragment.
 */
package com.jaltatia.wearablecamera.ui.settings;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaltatia.wearablecamera.R;
import com.jaltatia.wearablecamera.ui.onboard.connect.WifiSetupFragment;

public class WifiSettingFragment extends WifiSetupFragment {
    public static final String TAG = WifiSettingFragment.class.getSimpleName();

    public WifiSettingFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Sets the inherited keyboardShown flag on attach, before the view is created.
        keyboardShown = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent the attach flag has no effect, so the layout's own root is returned
        // without parent layout params.
        return inflater.inflate(R.layout.fragment_setting_wifi_wrapper, null, true);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((CameraSettingActivity) getActivity()).ensureBusyDialog();
        ((CameraSettingActivity) getActivity()).setTitleText(((CameraSettingActivity) getActivity()).getDeviceContext().getFormattedString((CameraSettingActivity) getActivity(), R.string.setting_title_wifi));
        ((CameraSettingActivity) getActivity()).setFinAction(getString(R.string.setting_fin_wifi), this);
        ((CameraSettingActivity) getActivity()).setFinVisible(true);
    }
}
