/*
 * Camera settings host activity that, depending on an integer type extra, shows an UpdateFragment
 * or the CameraSettingsFragment in setting_content. It serves those fragments a header with a
 * title, a back arrow and an optional action text, along with a lazily created loading dialog,
 * error toasts and an SD-card error flag. Back presses pop the fragment back stack; once the stack
 * is empty, they reopen MainActivity and finish this activity.
 */
package com.jaltatia.wearablecamera.ui.settings;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltatia.wearablecamera.R;
import com.jaltatia.wearablecamera.ui.BaseActivity;
import com.jaltatia.wearablecamera.ui.live.MainActivity;
import com.jaltatia.wearablecamera.ui.settings.update.UpdateFragment;
import com.jaltatia.wearablecamera.ui.ToastUtils;
import com.jaltatia.wearablecamera.ui.view.LoadingDialog;
import com.jaltatia.wearablecamera.utils.Logger;

public class CameraSettingActivity extends BaseActivity implements View.OnClickListener,
        ProgressView, StorageCallback {
    private static final String TAG = CameraSettingActivity.class.getSimpleName();
    private TextView titleView;
    private TextView finView;
    private ImageView backView;
    private View.OnClickListener finListener;
    private LoadingDialog loadingDialog;
    /**
     * Set by onSdCardError and only read through isFlagSet; nothing here clears it.
     */
    private boolean markerFlag;

    @Override
    protected final void onAfterDelegateCreate(Bundle savedInstanceState) {
        super.onAfterDelegateCreate(savedInstanceState);
        // Fullscreen is applied before setContentView, and only when the activity starts in
        // landscape.
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.fragment_camera_setting);
        titleView = (TextView) findViewById(R.id.nvg_title_tv);
        finView = (TextView) findViewById(R.id.nvg_fin_tv);
        backView = (ImageView) findViewById(R.id.nvg_back_img);
        backView.setImageResource(R.drawable.btn_all_back_black);
        backView.setOnClickListener(this);
        finView.setOnClickListener(this);
        Bundle bundle = getIntent().getExtras();
        // A missing bundle or key leaves -1, which falls through to the default settings page.
        int type = -1;
        if (bundle != null) {
            type = bundle.getInt("type", -1);
        }
        // Types 2 and 3 open the update screen with the same updateType and no back stack entry,
        // so back from it goes straight to MainActivity. The tag lookup avoids adding a second
        // fragment when the activity is recreated and the manager has restored one.
        if (type == 2) {
            FragmentManager fragmentManager = getFragmentManager();
            Fragment fragment = fragmentManager.findFragmentByTag(
                    UpdateFragment.TAG);
            if (fragment == null) {
                UpdateFragment updateFragment = new UpdateFragment();
                Bundle bundle1 = new Bundle();
                bundle1.putInt("updateType", 2);
                bundle1.putString("type", "camerasetting");
                updateFragment.setArguments(bundle1);
                fragmentManager.beginTransaction()
                        .replace(R.id.setting_content, updateFragment, UpdateFragment.TAG)
                        .commit();
            }
            return;
        } else if (type == 3) {
            FragmentManager fragmentManager = getFragmentManager();
            Fragment fragment = fragmentManager.findFragmentByTag(
                    UpdateFragment.TAG);
            if (fragment == null) {
                UpdateFragment updateFragment = new UpdateFragment();
                Bundle bundle1 = new Bundle();
                bundle1.putInt("updateType", 3);
                bundle1.putString("type", "camerasetting");
                updateFragment.setArguments(bundle1);
                fragmentManager.beginTransaction()
                        .replace(R.id.setting_content, updateFragment, UpdateFragment.TAG)
                        .commit();
            }
            return;
        } else {
            FragmentManager fragmentManager = getFragmentManager();
            Fragment fragment = fragmentManager.findFragmentByTag(
                    "CameraSettingsFragment");
            if (fragment == null) {
                fragmentManager.beginTransaction()
                        .replace(R.id.setting_content, new CameraSettingsFragment(),
                                "CameraSettingsFragment").commit();
            }
            return;
        }
    }

    public final void setTitleText(String title) {
        titleView.setText(title);
    }

    /**
     * The tip text is shown at once, but clicks reach the listener only through onClick, which
     * ignores them while no listener is set.
     */
    public final void setFinAction(String tip, View.OnClickListener listener) {
        finListener = listener;
        finView.setText(tip);
    }

    @Override
    public final void showError(String msg) {
        // A null message falls back to the generic failure string.
        if (msg == null) {
            msg = getString(R.string.setting_dialog_title_failed);
        }
        ToastUtils.show(msg);
    }

    public final void setFinVisible(boolean visible) {
        // INVISIBLE keeps the action's layout space.
        finView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    protected final void onDestroyed() {
        super.onDestroyed();
        // Dismisses any loading dialog still showing when the activity goes away.
        hideLoading();
    }

    @Override
    public void onBackPressed() {
        int stackEntryCount = getFragmentManager().getBackStackEntryCount();
        String message = "onBackPressed count = " + stackEntryCount;
        Logger.d();
        // An empty stack means no settings child page is open, so back leaves settings by opening
        // MainActivity with type "setting" and playing the slide-right transition; otherwise super
        // pops the top child page.
        if (stackEntryCount == 0) {
            Intent settingIntent = new Intent(this, MainActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("type", "setting");
            settingIntent.putExtras(bundle);
            startActivity(settingIntent);
            finish();
            overridePendingTransition(R.anim.activity_slide_right_enter,
                    R.anim.activity_slide_right_exit);
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        int viewID = view.getId();
        switch (viewID) {
            case R.id.nvg_back_img:
                onBackPressed();
                break;
            case R.id.nvg_fin_tv:
                if (finListener != null) {
                    finListener.onClick(view);
                }
                break;
        }
    }

    public final void ensureBusyDialog() {
        // Only makes the back arrow visible; CameraSettingsFragment calls it on every refresh.
        backView.setVisibility(View.VISIBLE);
    }

    @Override
    public final void showLoading() {
        // Created once and reused; the user cannot cancel it, so it stays until hideLoading
        // dismisses it.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setCancelable(false);
        }
        loadingDialog.show();
    }

    @Override
    public final void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }

    }

    @Override
    public final void onSdCardError() {
        markerFlag = true;
    }

    public final boolean isFlagSet() {
        return markerFlag;
    }
}
