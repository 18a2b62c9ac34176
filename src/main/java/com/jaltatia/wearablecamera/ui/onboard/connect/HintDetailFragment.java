/*
 * Shows a hint screen for either a camera or a dock, chosen by the "is_camera" argument, with a
 * looping how-to video, a title, a detail text, a problem image and a next button. For a camera,
 * next opens the connect-type screen for the HTTP and TCP camera types. For a dock, it replaces
 * the container with BaseWifiHintFragment on the back stack. Tapping the problem image shows an
 * alert for a device that cannot be opened. Video playback goes through VideoPreparedListener and
 * VideoInfoListener, which read animationSupported, videoView and placeholder.
 */
package com.jaltatia.wearablecamera.ui.onboard.connect;

import android.animation.Animator;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltatia.wearablecamera.R;
import com.jaltatia.wearablecamera.core.beans.DeviceType;
import com.jaltatia.wearablecamera.ui.FragmentAnimator;
import com.jaltatia.wearablecamera.ui.onboard.OnboardNavigator;
import com.jaltatia.wearablecamera.ui.onboard.view.ScaledVideoView;
import com.jaltatia.wearablecamera.ui.view.TPAlertDialog;

import java.util.EnumSet;

public class HintDetailFragment extends Fragment implements View.OnClickListener {
    public final static String TAG = HintDetailFragment.class.getSimpleName();
    boolean animationSupported = false;
    /**
     * Read from the arguments in onViewCreated; with no arguments or no "is_camera" key it stays
     * false, so the dock variant is shown.
     */
    private boolean isCamera;
    private View rootView;
    private TPAlertDialog dialog;
    private TextView detailText;
    private TextView titleText;
    private Button nextButton;
    private ImageView problemImage;
    ScaledVideoView videoView;
    View placeholder;
    private ImageView backButton;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hint_detail_problem_imgvu:
                if (isCamera) {
                    showDialog(R.string.add_device_cannot_open_camera, R.string.main_open_camera_fail_msg);
                } else {
                    showDialog(R.string.add_device_cannot_open_dock, R.string.main_open_base_fail_msg);
                }
                break;
            case R.id.hint_next_btn:
                if (isCamera) {
                    OnboardNavigator.showConnectTypeFragment(getFragmentManager(), EnumSet.of(DeviceType.DEV_TYPE_CAMERA_HTTP, DeviceType.DEV_TYPE_CAMERA_TCP));
                } else {
                    FragmentManager manager = getFragmentManager();
                    // The transaction is added to the back stack, so pressing back pops it and
                    // returns to this hint screen.
                    manager.beginTransaction().setCustomAnimations(1, 2, 4, 8)
                            .replace(R.id.container, new BaseWifiHintFragment(), BaseWifiHintFragment.TAG).addToBackStack(null).commit();

                }
                break;
            case R.id.back:
                getActivity().onBackPressed();
                break;
        }
    }

    /**
     * Builds the alert once and reuses it, swapping only the message and sub-message; show is
     * skipped when the alert is already visible, so a second tap just updates its texts.
     */
    private void showDialog(int titleId, int contentId) {
        if (null == dialog) {
            // The OK button's listener only dismisses the dialog.
            dialog = new TPAlertDialog(getActivity(), 1, 0).setFirstButtonTextRes(R.string.okay).
                    setFirstButtonListener(new OkDialogListener(this));
        }
        dialog.setMessageRes(titleId);
        dialog.setSubMessageRes(contentId);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        Animator anim = FragmentAnimator.createAnimator(this, transit, enter, nextAnim);
        return anim == null ? super.onCreateAnimator(transit, enter, nextAnim) : anim;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the earlier inflated root across view recreations, removing it from any previous
        // parent before handing it back to the framework.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_connect_hint_detail, container, false);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (null != parent) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        // A visible dialog is dismissed and dropped before the fragment is destroyed; a hidden one
        // keeps its reference.
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        if (null != videoView) {
            videoView.stopPlayback();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (null != videoView) videoView.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (null == view) return;
        Bundle bundle = getArguments();
        if (bundle != null) {
            isCamera = bundle.getBoolean("is_camera");
        }
        placeholder = view.findViewById(R.id.placeholder);
        // Same API-16 threshold as the base hint screen; at or below it the placeholder is hidden
        // and never faded.
        animationSupported = Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN;
        if (animationSupported) {
            placeholder.setVisibility(View.VISIBLE);
            placeholder.setAlpha(1.0f);
        } else {
            placeholder.setVisibility(View.GONE);
        }
        videoView = (ScaledVideoView) view.findViewById(R.id.video);
        videoView.setVideoRatio(1.3333334f);
        videoView.setWidthPadding(0);
        // The resource URI ends with the raw video id, open_camera or open_dock depending on
        // isCamera, so the argument must be read before this point.
        String path = new StringBuilder().append("android.resource://").append(getActivity().getPackageName())
                .append("/").append(isCamera ? R.raw.open_camera : R.raw.open_dock).toString();
        videoView.setVideoPath(path);
        // VideoPreparedListener reads animationSupported and videoView, which are assigned above,
        // before preparation completes.
        videoView.setOnPreparedListener(new VideoPreparedListener(this));

        detailText = (TextView) view.findViewById(R.id.hint_detail_tv);
        titleText = (TextView) view.findViewById(R.id.hint_title_tv);
        problemImage = (ImageView) view.findViewById(R.id.hint_detail_problem_imgvu);
        nextButton = (Button) view.findViewById(R.id.hint_next_btn);

        // Both branches attach the back button the same way; only the three texts differ.
        if (isCamera) {
            detailText.setText(R.string.main_open_camera_detail);
            titleText.setText(R.string.main_open_camera_title);
            nextButton.setText(R.string.main_open_camera_wifi_open);
            this.initBackButton(view);

        } else {
            detailText.setText(R.string.main_open_base_detail);
            titleText.setText(R.string.main_open_base_title);
            nextButton.setText(R.string.add_device_already_open_dock);
            this.initBackButton(view);
        }
        problemImage.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    private void initBackButton(View rootView) {
        backButton = (ImageView) rootView.findViewById(R.id.back);
        backButton.setOnClickListener(this);
    }

}
