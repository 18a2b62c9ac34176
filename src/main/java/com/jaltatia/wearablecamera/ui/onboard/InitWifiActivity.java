/*
 * Activity that places the Wi-Fi setup fragment in its container and slides out to the right when
 * back is pressed.
 */
package com.jaltatia.wearablecamera.ui.onboard;

import android.os.Bundle;

import com.jaltatia.wearablecamera.R;
import com.jaltatia.wearablecamera.ui.BaseActivity;
import com.jaltatia.wearablecamera.ui.onboard.connect.InitWifiFragment;
import com.jaltatia.wearablecamera.utils.Logger;

/**
 * Shown when no Wi-Fi network is known for the current device.
 */
public class InitWifiActivity extends BaseActivity {
    private static final String TAG = InitWifiActivity.class.getSimpleName();

    @Override
    protected final void onAfterDelegateCreate(Bundle savedInstanceState) {
        super.onAfterDelegateCreate(savedInstanceState);

        setContentView(R.layout.activity_init_wifi);
        // The fragment is added only on a fresh create; after re-creation the fragment manager
        // restores the earlier one, so adding again would stack a duplicate.
        if (savedInstanceState == null) {
            InitWifiFragment fragment = new InitWifiFragment();
            getFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        } else {
            Logger.flush();
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes directly instead of using the default back handling, so the right-slide
        // transition applies to leaving this screen.
        finish();
        overridePendingTransition(R.anim.activity_slide_right_enter, R.anim.activity_slide_right_exit);
    }
}
