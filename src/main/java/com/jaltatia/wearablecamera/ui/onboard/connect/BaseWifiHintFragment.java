/*
 * Shows a hint screen with a looping video, a title, a detail text and a next button. The next
 * button opens the connect-type screen for the smart charger type, and the back image defers to
 * the activity's back handling. onViewCreated wires the views and gives the video view a
 * BaseVideoPreparedListener, which starts playback and fades the placeholder through
 * BaseVideoInfoListener. Those listeners read the package-private fields animationSupported,
 * videoView and placeholder, so onViewCreated must set them before the video is prepared. Playback
 * pauses in onPause and stops in onDestroy.
 */
package com.jaltatia.wearablecamera.ui.onboard.connect;

import android.animation.Animator;
import android.app.Fragment;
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

import java.util.EnumSet;

public class BaseWifiHintFragment extends Fragment implements View.OnClickListener {
    public final static String TAG = BaseWifiHintFragment.class.getSimpleName();
    /**
     * Stays false until onViewCreated checks the platform version; the prepared listener reads it
     * to decide whether to attach the fade.
     */
    boolean animationSupported = false;
    private View rootView;
    private TextView detailText;
    private Button nextButton;
    ScaledVideoView videoView;
    View placeholder;
    private ImageView backButton;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hint_next_btn:
                OnboardNavigator.showConnectTypeFragment(getFragmentManager(), EnumSet.of(DeviceType.DEV_TYPE_SMART_CHARGER));
                break;
            case R.id.back:
                getActivity().onBackPressed();
                break;
        }
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        Animator anim = FragmentAnimator.createAnimator(this, transit, enter, nextAnim);
        // Falls back to the platform animator whenever the shared FragmentAnimator returns null
        // for this transition.
        return anim == null ? super.onCreateAnimator(transit, enter, nextAnim) : anim;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view recreations; when reused it is first detached from
        // its old parent, because adding a view that already has a parent throws.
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
        super.onDestroy();
        if (null != videoView) {
            videoView.stopPlayback();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (null != videoView) videoView.pause();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (null == view) return;
        placeholder = view.findViewById(R.id.placeholder);
        // Animation counts as supported only above API 16 (Jelly Bean); on 16 and below the
        // placeholder is hidden and never faded.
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
        // Builds an android.resource URI that names the raw video by its numeric resource id
        // inside this package.
        String path = "android.resource://" + getActivity().getPackageName() + "/2131034115";
        videoView.setVideoPath(path);
        videoView.setOnPreparedListener(new BaseVideoPreparedListener(this));

        View problemImg = view.findViewById(R.id.hint_detail_problem_imgvu);
        // The problem image that HintDetailFragment uses for troubleshooting is hidden here, and
        // no click listener is attached to it.
        problemImg.setVisibility(View.GONE);
        TextView titleTv = (TextView) view.findViewById(R.id.hint_title_tv);

        titleTv.setText(R.string.main_open_base_wifi);

        detailText = (TextView) view.findViewById(R.id.hint_detail_tv);
        detailText.setText(R.string.main_open_base_detail_next);

        this.backButton = (ImageView) view.findViewById(R.id.back);
        this.backButton.setOnClickListener(this);

        nextButton = (Button) view.findViewById(R.id.hint_next_btn);

        nextButton.setText(R.string.add_device_already_open_dock_wifi);

        nextButton.setOnClickListener(this);
    }
}
