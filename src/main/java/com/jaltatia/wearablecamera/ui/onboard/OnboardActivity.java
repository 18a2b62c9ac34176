/*
 * Entry activity that starts loading the user session on a background thread and shows the device
 * list. While no fragment is on the back stack, back must be pressed twice within two seconds to
 * exit. finish tears down shared state: all sticky events, the splash state, the current device
 * context and the stored user session. That way a later launch loads everything again.
 */
package com.jaltatia.wearablecamera.ui.onboard;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.KeyEvent;

import com.jaltatia.wearablecamera.R;
import com.jaltatia.wearablecamera.app.WearableCameraApplication;
import com.jaltatia.wearablecamera.core.DeviceContext;
import com.jaltatia.wearablecamera.ui.ToastUtils;
import com.jaltatia.wearablecamera.ui.onboard.connect.DeviceListFragment;
import com.jaltatia.wearablecamera.utils.Logger;

import de.greenrobot.event.EventBus;

/**
 * Home screen that hosts the device list.
 */
public class OnboardActivity extends Activity {
    private static final String TAG = OnboardActivity.class.getSimpleName();

    private long lastBackPressTime;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Logger.flush();

        // With fragments on the back stack, keys get default handling, so back pops a step instead
        // of reaching the exit logic.
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            return super.dispatchKeyEvent(event);
        }

        long current = System.currentTimeMillis();
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                // a second back press within two seconds exits
                if (current - lastBackPressTime > 2 * 1000) {
                    // Example: a press at 10000 ms stores 10000 and shows the toast. A press at
                    // 11500 ms is 1500 ms later, within 2000, so the activity finishes. A press at
                    // 12500 ms instead would be 2500 ms later, so it would toast again and restart
                    // the window.
                    lastBackPressTime = current;
                    ToastUtils.showResId(R.string.liveview_exit);
                } else {
                    finish();
                }

                // A back key-down is consumed whether it toasts or finishes; key-up events and
                // other keys go to the default dispatch.
                return true;
            } else {
                return super.dispatchKeyEvent(event);
            }
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public void finish() {
        super.finish();

        Logger.flush();

        Logger.flush();
        // This also drops the sticky DataBootstrapEvent posted by UserInitThread, so later
        // subscribers don't receive a session from this run.
        EventBus.getDefault().removeAllStickyEvents();
        DeviceListFragment.resetSplashState();

        DeviceContext deviceContext = WearableCameraApplication.getInstance().getCurrentAccount();
        if (deviceContext != null) {
            deviceContext.deinit();
        }
        // Clearing the session means the next onCreate sees none, and startIfNeeded loads the user
        // again.
        WearableCameraApplication.getInstance().setUserSession(null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.flush();
        StrictMode.enableDefaults();

        setContentView(R.layout.activity_onboard);

        // The user loads off the main thread, and the result arrives later as a sticky
        // DataBootstrapEvent.
        UserInitThread.startIfNeeded();

        // Only on a fresh create: an existing fragment found under the device list tag is removed
        // in the same transaction that adds the new device list.
        if (savedInstanceState == null) {
            Logger.flush();

            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();

            Fragment fragment = fragmentManager.findFragmentByTag(DeviceListFragment.TAG);
            if (fragment != null) {
                Logger.info(TAG, "Remove old " + DeviceListFragment.TAG);
                ft.remove(fragment);
            }

            ft.add(R.id.container, new DeviceListFragment(), TAG).commit();
        }
    }

    @Override
    protected void onDestroy() {
        Logger.flush();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.flush();
    }

    @Override
    protected void onPause() {
        Logger.flush();

        super.onPause();
    }

    @Override
    protected void onRestart() {
        Logger.flush();
        super.onRestart();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Logger.warn(TAG, "onRestoreInstanceState " + savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.flush();
    }

    @Override
    protected void onSaveInstanceState(Bundle saveInstanceState) {
        Logger.warn(TAG, "onSaveInstanceState");
        super.onSaveInstanceState(saveInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();

        Logger.flush();
    }

    @Override
    protected void onStop() {
        Logger.flush();
        super.onStop();
    }
}
