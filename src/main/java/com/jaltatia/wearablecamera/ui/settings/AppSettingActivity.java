/*
 * Settings host activity that reads an action and device info from its launching intent. On start
 * it shows, in setting_content, either an UpdateFragment for the app, camera or dock, or the
 * general AppSettingFragment. Its back arrow routes to onBackPressed and finish adds a slide-left
 * transition. hideDeleteButton and setTitleText let hosted fragments adjust the header.
 */
package com.jaltatia.wearablecamera.ui.settings;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltatia.wearablecamera.R;
import com.jaltatia.wearablecamera.core.beans.DevInfo;
import com.jaltatia.wearablecamera.core.beans.LatestDevInfo;
import com.jaltatia.wearablecamera.ui.settings.update.UpdateFragment;

public class AppSettingActivity extends Activity implements View.OnClickListener {
    private TextView titleView;
    private ImageView backView;
    private ImageView deleteView;
    private String action;
    private LatestDevInfo latestDevInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_setting_wrapper);
        titleView = (TextView) findViewById(R.id.appsetting_title_tv);
        backView = (ImageView) findViewById(R.id.appsetting_back_imgvu);
        backView.setOnClickListener(this);
        deleteView = (ImageView) findViewById(R.id.appsetting_delete_imgvu);
        // Fallback used when there is no intent; an intent with a null action also reaches the
        // default branch of onStart, because equals with a null argument returns false.
        action = "default";
        Intent intent = getIntent();
        if(intent != null){
            action = intent.getAction();
            // Only the camera and dock branches dereference this, so those actions need the extra
            // to be present.
            latestDevInfo = (LatestDevInfo) getIntent().getSerializableExtra("key_latest_dev_info");
        }

    }


    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so the update branches replace the content with a new
        // UpdateFragment each time, while the default branch adds AppSettingFragment only when the
        // tag lookup finds none.
        if("action_camera_update".equals(action)){
            showUpdate(2, latestDevInfo.camera);
        }else if("action_app_update".equals(action)){
            showUpdate(1, null);
        }else if("action_dock_update".equals(action)){
            showUpdate(3, latestDevInfo.dock);
        } else {
            FragmentManager fragmentManager = getFragmentManager();
            Fragment fragment = fragmentManager.findFragmentByTag(
                    AppSettingFragment.TAG);
            if (fragment == null) {
                fragmentManager.beginTransaction()
                        .replace(R.id.setting_content, new AppSettingFragment(),
                                AppSettingFragment.TAG).commit();
            }
        }
    }

    /**
     * updateType is 1 for the app, 2 for the camera and 3 for the dock, matching the three onStart
     * branches; the fragment is swapped in without a back stack entry.
     */
    private void showUpdate(int updateType, DevInfo devInfo) {
        UpdateFragment updateFragment = new UpdateFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("updateType", updateType);
        bundle.putString("type", "appsetting");
        bundle.putSerializable("devinfo", devInfo);
        updateFragment.setArguments(bundle);
        getFragmentManager().beginTransaction()
                .setCustomAnimations(1, 2, 4, 8)
                .replace(R.id.setting_content, updateFragment, UpdateFragment.TAG)
                .commit();
    }

    public final void hideDeleteButton() {
        // INVISIBLE keeps the icon's layout space, so the header does not shift.
        deleteView.setVisibility(View.INVISIBLE);
    }

    public final void setTitleText(String title) {
        titleView.setText(title);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.activity_slide_left_enter, R.anim.activity_slide_left_exit);
    }

    @Override
    public void onClick(View view) {
        int viewID = view.getId();
        switch (viewID) {
            case R.id.appsetting_back_imgvu:
                onBackPressed();
                break;
        }
    }
}
