/*
 * Shows read-only details of the connected device: its WLAN MAC, the DevInfo name in the
 * product-type field and the description in the product-name field. These values are read from the
 * host CameraSettingActivity's device context each time the view is built. onResume sets the
 * screen title and hides the finish action, and onClick hands the back image to the activity's
 * back handling.
 */
package com.jaltatia.wearablecamera.ui.settings;

import android.animation.Animator;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltatia.wearablecamera.R;
import com.jaltatia.wearablecamera.core.beans.DevInfo;
import com.jaltatia.wearablecamera.ui.FragmentAnimator;

public class DeviceInfoFragment extends Fragment implements OnClickListener {
    public static final String TAG = DeviceInfoFragment.class.getSimpleName();

    public DeviceInfoFragment() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nvg_back_img:
                getActivity().onBackPressed();
                break;
        }
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        // When FragmentAnimator returns null, the default fragment animator is used.
        Animator animator = FragmentAnimator.createAnimator(this, transit, enter, nextAnim);
        if (animator == null) {
            animator = super.onCreateAnimator(transit, enter, nextAnim);
        }
        return animator;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting_deviceinfo, container, false);
        TextView macTextView = (TextView) view.findViewById(R.id.device_mac_address_tv);
        TextView typeTextView = (TextView) view.findViewById(R.id.device_product_type_tv);
        TextView nameTextView = (TextView) view.findViewById(R.id.device_product_name_tv);
        CameraSettingActivity activity = (CameraSettingActivity) getActivity();

        // The values are read only when the view is created, so a change to the device bean while
        // the screen is visible doesn't show until the view is rebuilt.
        DevInfo devInfo = activity.getDeviceContext().getDeviceBean();
        macTextView.setText(devInfo.getWlanMac());
        typeTextView.setText(devInfo.name);
        nameTextView.setText(devInfo.description);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((CameraSettingActivity) getActivity()).ensureBusyDialog();
        ((CameraSettingActivity) getActivity()).setTitleText(getString(R.string.setting_device_info));
        ((CameraSettingActivity) getActivity()).setFinVisible(false);
    }
}
