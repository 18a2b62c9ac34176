/*
 * Hosts one onboarding wizard step chosen by the "key_action" extra, and slides out to the right
 * when finishing. Without a user session it restarts onboarding instead. "wizard_0" shows the
 * add-device step. "wizard_1" shows camera setup with "key_is_camera" defaulting to true. Any
 * other or missing action leaves the container empty.
 */
package com.jaltatia.wearablecamera.ui.onboard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.jaltatia.wearablecamera.R;
import com.jaltatia.wearablecamera.app.WearableCameraApplication;
import com.jaltatia.wearablecamera.ui.onboard.connect.AddDeviceFragment;

/**
 * Hosts the onboarding wizard steps selected by the "key_action" extra.
 */
public class WizardActivity extends Activity {
    private static final String TAG = WizardActivity.class.getSimpleName();

    @Override
    public void finish() {
        super.finish();

        overridePendingTransition(R.anim.activity_slide_right_enter, R.anim.activity_slide_right_exit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returns right after restarting onboarding, so no layout or step is set up without a
        // session.
        if (WearableCameraApplication.getInstance().getUserSession() == null) {
            WearableCameraApplication.restartOnboarding(this);
            return;
        }

        setContentView(R.layout.activity_onboard);
        // Steps are added only on a fresh create; on re-creation the fragment manager restores the
        // shown step.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            String action = intent.getStringExtra("key_action");
            if ("wizard_0".equals(action)) {
                AddDeviceFragment fragment = new AddDeviceFragment();
                getFragmentManager().beginTransaction().setCustomAnimations(1, 2, 4, 8).replace(R.id.container, fragment, AddDeviceFragment.TAG).commit();
            } else if ("wizard_1".equals(action)) {
                boolean isCamera = intent.getBooleanExtra("key_is_camera", true);
                // Passed false because this is the first screen here, so there is no earlier step
                // to record on the back stack.
                OnboardNavigator.showCameraSetupFragment(getFragmentManager(), false, isCamera);
            }
        }
    }
}
