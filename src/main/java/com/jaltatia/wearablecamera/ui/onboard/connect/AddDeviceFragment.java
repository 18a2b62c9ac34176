/*
 * Shows the add-device screen, which has a camera row, a base row and a back arrow, and sends all
 * three to one click handler. The two rows open the camera setup step with a flag that tells them
 * apart, and the arrow hands control back to the activity. The content view is inflated once and
 * kept in a field, so a fragment that comes back from the back stack reuses the same view tree.
 * onViewCreated then sets the listeners and the title again each time that view is handed out.
 */
package com.jaltatia.wearablecamera.ui.onboard.connect;

import android.animation.Animator;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltatia.wearablecamera.R;
import com.jaltatia.wearablecamera.ui.FragmentAnimator;
import com.jaltatia.wearablecamera.ui.onboard.OnboardNavigator;

public class AddDeviceFragment  extends Fragment implements View.OnClickListener{

    public static final String TAG = AddDeviceFragment.class.getSimpleName();

    private View contentView;
    private LinearLayout cameraLayout;
    private LinearLayout baseLayout;
    private ImageView backView;
    private TextView titleView;

    @Override
    public void onClick(final View v) {
        // Both rows call showCameraSetupFragment with the same second argument, true. They differ
        // only in the third: true for the camera row and false for the base row.
        switch (v.getId()){
            case R.id.add_device_camera_layout:
                OnboardNavigator.showCameraSetupFragment(getFragmentManager(), true, true);
                break;
            case R.id.add_device_base_layout:
                OnboardNavigator.showCameraSetupFragment(getFragmentManager(),true, false);
                break;
            case R.id.back:
                // Back goes through the activity's onBackPressed, so the activity's own back-stack
                // handling decides what this screen returns to.
                getActivity().onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        // The shared animator helper may return null for a transition; in that case the framework
        // default animation is used.
        Animator animator =FragmentAnimator.createAnimator(this,transit,enter,nextAnim);
        return animator != null? animator : super.onCreateAnimator(transit, enter, nextAnim);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When the view already exists, it is detached from its old parent first. A View can have
        // only one parent, and adding a view that already has one throws IllegalStateException
        // when the container attaches it again.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_setting_add_device, container, false);
        } else {
            ViewGroup parent = (ViewGroup) contentView.getParent();
            if (parent != null) {
                parent.removeView(contentView);
            }
        }
        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Listeners and the title are set again on every onViewCreated, because a reused
        // contentView still passes through here.
        if (view != null) {
            cameraLayout = (LinearLayout) view.findViewById(R.id.add_device_camera_layout);
            baseLayout = (LinearLayout) view.findViewById(R.id.add_device_base_layout);
            cameraLayout.setOnClickListener(this);
            baseLayout.setOnClickListener(this);
            backView = (ImageView) view.findViewById(R.id.back);
            backView.setOnClickListener(this);
            titleView= (TextView) view.findViewById(R.id.title);
            titleView.setText(R.string.main_connect_add_new_device);
        }
    }
}
