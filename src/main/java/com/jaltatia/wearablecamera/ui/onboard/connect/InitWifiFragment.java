/*
 * Builds the first Wi-Fi onboarding screen on top of WifiSetupFragment: setupViews binds the tip
 * text, next button, back arrow and title, and the WifiSetupView methods let the setup logic
 * change the tip or open MainActivity. The inflated root view is cached and reused across view
 * recreations. onAttach stores the host as a BaseActivity, which openMainScreen needs to start the
 * next activity.
 */
package com.jaltatia.wearablecamera.ui.onboard.connect;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltatia.wearablecamera.R;
import com.jaltatia.wearablecamera.ui.BaseActivity;
import com.jaltatia.wearablecamera.ui.live.MainActivity;

/**
 * Onboarding screen with a next button and a back arrow. It overrides WifiSetupView's openMainScreen
 * and showTip, so callers can open the main screen and change the tip text.
 */
public class InitWifiFragment extends WifiSetupFragment implements View.OnClickListener, WifiSetupView {
    public static final String TAG = InitWifiFragment.class.getSimpleName();

    /**
     * Set in onAttach; stays null when the host is not a BaseActivity, as the cast exception is
     * caught and only printed.
     */
    private BaseActivity activity;
    private ImageView backButton;
    private TextView tipText;
    private TextView titleText;

    private Button nextButton;

    private View rootView;

    @Override
    public final void openMainScreen() {
        // Sends the string extra "type" with value "normal" to MainActivity, then plays a
        // left-slide transition instead of the default one.
        Intent intent = new Intent(this.activity, MainActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("type", "normal");
        intent.putExtras(bundle);
        this.activity.startActivity(intent);
        this.activity.overridePendingTransition(R.anim.activity_slide_left_enter, R.anim.activity_slide_left_exit);
    }

    @Override
    public final void showTip(int resId) {
        tipText.setText(resId);
    }

    @Override
    protected final void setupViews(View view) {
        // The base implementation runs first, then this screen's widgets are bound; the next
        // button sends its clicks to this fragment.
        super.setupViews(view);
        tipText = (TextView) view.findViewById(R.id.init_device_tip_tv);
        nextButton = (Button) view.findViewById(R.id.main_next);
        nextButton.setOnClickListener(this);
        backButton = (ImageView) view.findViewById(R.id.back);
        backButton.setOnClickListener(new BackClickListener(this));
        titleText = (TextView) view.findViewById(R.id.title);
        titleText.setText(R.string.init_device);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            this.activity = (BaseActivity) activity;
        } catch (ClassCastException ccex) {
            ccex.printStackTrace();
        }
        // The inherited keyboardShown flag is reset on every attach.
        keyboardShown = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is inflated only once; later calls detach it from its previous parent, because
        // Android refuses to add a view that already has a parent to the new container.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_init_wifi, container, false);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // WifiSetupFragment.onViewCreated runs setupViews on every view creation, including for
        // the reused root, so listeners and title are rebound each time.
        super.onViewCreated(view, savedInstanceState);
    }
}
