/*
 * Hosts the live screen: on first creation it binds the title bar, reads the "type" extra from the
 * launch intent, and places either CollectionChooseFragment or LiveViewFragment in the main
 * layout, chosen by the device context's supportsFeatureThree. The title bar's back button goes
 * through onBackPressed, and the option button opens camera or app settings depending on whether
 * setConnected has been called. Most lifecycle hooks only flush the logger; onPaused sets the
 * paused flag and onReadyChanged clears it.
 */
package com.jaltatia.wearablecamera.ui.live;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltatia.wearablecamera.R;
import com.jaltatia.wearablecamera.ui.BaseActivity;
import com.jaltatia.wearablecamera.ui.collection.CollectionChooseFragment;
import com.jaltatia.wearablecamera.ui.settings.AppSettingActivity;
import com.jaltatia.wearablecamera.ui.settings.CameraSettingActivity;
import com.jaltatia.wearablecamera.utils.Logger;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = MainActivity.class.getSimpleName();

    /**
     * When true, Back restarts onboarding instead of finishing with a right-slide animation.
     */
    private boolean backToOnboarding = true;
    /**
     * Set only through setConnected; decides which settings screen the option button opens.
     */
    private boolean connected = false;
    /**
     * Set by onPaused and cleared on the next onReadyChanged.
     */
    private boolean paused = false;

    private ImageView backImage;
    private ImageView optionImage;
    private TextView titleText;
    private View titleLayout;
    private View divider;
    /**
     * True when the launch intent's type is "normal"; SettingRedDotSubscriber reads it and clears
     * it after showing the firmware dialog.
     */
    public boolean normalMode;
    private String type;

    @Override
    protected final void onAfterDelegateCreate(Bundle savedInstanceState) {
        active = false;

        Logger.flush();
        setContentView(R.layout.activity_main);
        titleLayout = findViewById(R.id.main_title_layout);
        titleText = (TextView) findViewById(R.id.nvg_title_tv);
        backImage = (ImageView) findViewById(R.id.nvg_back_img);
        optionImage = (ImageView) findViewById(R.id.nvg_opt_img);
        divider = findViewById(R.id.nvg_divider);

        findViewById(R.id.nvg_fin_tv).setVisibility(View.GONE);

        optionImage.setOnClickListener(this);
        backImage.setOnClickListener(this);
        // getExtras is used without a null check, so the launching intent must carry extras; a
        // missing "type" leaves normalMode false.
        Bundle bundle = getIntent().getExtras();
        type = bundle.getString("type");

        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        // Fragments are added only on first creation; after recreation the fragment manager
        // restores the existing one.
        if (savedInstanceState == null) {
            Logger.flush();
            if (getDeviceContext().supportsFeatureThree()) {
                clearFragmentBackStack();
                FragmentManager fmgr = getFragmentManager();
                FragmentTransaction ft = fmgr.beginTransaction();

                // The tag check avoids adding a second copy, and normalMode is set only when the
                // fragment is actually added.
                if (fmgr.findFragmentByTag(CollectionChooseFragment.TAG) == null) {
                    normalMode = ("normal".equals(type)) ? true : false;
                    ft.replace(R.id.main_layout, new CollectionChooseFragment(), CollectionChooseFragment.TAG);
                    ft.commit();
                    backToOnboarding = true;
                }
            } else {
                Logger.flush();
                clearFragmentBackStack();
                FragmentManager fmgr = getFragmentManager();
                FragmentTransaction ft = fmgr.beginTransaction();

                if (fmgr.findFragmentByTag(LiveViewFragment.TAG) == null) {
                    normalMode = ("normal".equals(type)) ? true : false;
                    ft.replace(R.id.main_layout, new LiveViewFragment(), LiveViewFragment.TAG);
                    ft.commit();
                    backToOnboarding = true;
                }
            }
        }
    }

    /**
     * A null name with POP_BACK_STACK_INCLUSIVE pops every entry; the pop is asynchronous and runs
     * once control returns to the event loop.
     */
    private void clearFragmentBackStack() {
        Logger.flush();
        getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * The back image is always made visible, while the option icon and divider are shown or
     * removed per flag.
     */
    public final void setTitle(String text, boolean optVisible, boolean dividerVisible) {
        titleText.setText(text);
        backImage.setVisibility(View.VISIBLE);
        optionImage.setVisibility(optVisible ? View.VISIBLE : View.GONE);
        divider.setVisibility(dividerVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * The ready value itself is ignored.
     */
    @Override
    protected final void onReadyChanged(boolean ready) {
        Logger.flush();

        if (paused) {
            paused = false;
        }
    }

    @Override
    public void finish() {
        Logger.flush();
        super.finish();
    }

    @Override
    protected final void onStarted() {
        Logger.flush();
    }

    @Override
    protected final void onPaused() {
        Logger.flush();
        paused = true;
    }

    @Override
    protected final void onStopped() {
        Logger.flush();
    }

    @Override
    protected final void onDestroyed() {
        Logger.flush();
    }

    @Override
    public void onBackPressed() {
        Logger.flush();

        if (backToOnboarding) {
            restartToOnboarding();
        } else {
            finish();
            overridePendingTransition(R.anim.activity_slide_right_enter, R.anim.activity_slide_right_exit);
        }
    }

    /**
     * The option button opens CameraSettingActivity and finishes this screen once connected;
     * otherwise it opens AppSettingActivity and keeps this screen, passing a nested Bundle under
     * "isConnect" whose own "isConnect" is false, so the receiver must read it as a bundle extra,
     * not a boolean.
     */
    @Override
    public void onClick(View view) {
        Bundle bundle;
        switch (view.getId()) {
            case R.id.nvg_back_img:
                onBackPressed();
                break;
            case R.id.nvg_opt_img:
                if (connected) {
                    startActivity(new Intent(this, CameraSettingActivity.class));
                    finish();
                    overridePendingTransition(R.anim.activity_slide_left_enter, R.anim.activity_slide_left_exit);
                } else {
                    bundle = new Bundle();
                    bundle.putBoolean("isConnect", false);
                    Intent intent = new Intent(this, AppSettingActivity.class);
                    intent.putExtra("isConnect", bundle);
                    startActivity(intent);
                    overridePendingTransition(R.anim.activity_slide_left_enter, R.anim.activity_slide_left_exit);
                }
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.flush();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Logger.flush();
    }

    public final void setBackImageResource(int resId) {
        backImage.setImageResource(resId);
    }

    public final void setTitleTextColor(int color) {
        titleText.setTextColor(color);
    }

    public final void setOptionIcon() {
        optionImage.setImageResource(R.drawable.icon_setting_dock);
    }

    /**
     * Only this setter guards against a missing title layout, logging and returning instead of
     * throwing.
     */
    public final void setTitleBackground(int color) {
        if (titleLayout == null) {
            Logger.error(TAG, "TitleLayout is null. Activity was destroyed by system?");
            return;
        }
        titleLayout.setBackgroundColor(color);
    }

    public final void setConnected() {
        connected = true;
    }

    public final void hideTitleLayout() {
        titleLayout.setVisibility(View.GONE);
    }

    public final void showTitle() {
        titleLayout.setVisibility(View.VISIBLE);
    }

    public final void enableBackToOnboarding() {
        backToOnboarding = true;
    }
}
