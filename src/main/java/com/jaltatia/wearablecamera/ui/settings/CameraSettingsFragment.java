/*
 * Root camera settings page that picks one setting page implementation from the device's feature
 * flags, lets that page inflate and bind the view, and acts as its SettingNavigator. Each
 * navigation method adds a child fragment over this one, hides this one and pushes a back stack
 * entry. Going back therefore reveals this fragment again, and onHiddenChanged refreshes the host
 * header and the page. Loading and error calls are forwarded to the host activity as a
 * ProgressView, and the code casts the host to CameraSettingActivity, so it must be hosted there.
 */
package com.jaltatia.wearablecamera.ui.settings;

import android.animation.Animator;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaltatia.wearablecamera.R;
import com.jaltatia.wearablecamera.core.DeviceContext;
import com.jaltatia.wearablecamera.core.beans.Setting;
import com.jaltatia.wearablecamera.ui.BaseActivity;
import com.jaltatia.wearablecamera.ui.FragmentAnimator;
import com.jaltatia.wearablecamera.ui.settings.items.BaseSettingFragment;
import com.jaltatia.wearablecamera.ui.settings.items.ChargerSettingFragment;
import com.jaltatia.wearablecamera.ui.settings.items.MeterModeSetting;
import com.jaltatia.wearablecamera.ui.settings.items.ResolutionSetting;
import com.jaltatia.wearablecamera.ui.settings.update.UpdateFragment;

public final class CameraSettingsFragment extends Fragment implements SettingNavigator {
    /**
     * Null when the device supports none of the three features; every use checks for that.
     */
    private BaseSettingFragment page;
    private View rootView;
    private DeviceContext deviceModel;

    /**
     * Resets the shared header for this page (back arrow shown, action text hidden). If a page
     * exists, it also sets the page's title and asks it to refresh and request data. It runs on
     * resume while visible and whenever a child page is popped.
     */
    private void refreshHost() {
        ((CameraSettingActivity) getActivity()).ensureBusyDialog();
        ((CameraSettingActivity) getActivity()).setFinVisible(false);
        if (page != null) {
            ((CameraSettingActivity) getActivity()).setTitleText(page.getTitle());
            page.refreshAndRequest();
        }
    }

    @Override
    public final BaseActivity getHostActivity() {
        return (BaseActivity) getActivity();
    }

    @Override
    public final void openUpdate(int type) {
        UpdateFragment updateFragment = new UpdateFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("updateType", type);
        bundle.putString("type", "camerasetting");
        updateFragment.setArguments(bundle);
        // animation codes are resolved in onCreateAnimator
        getFragmentManager().beginTransaction()
                .setCustomAnimations(1, 2, 4, 8)
                .add(R.id.setting_content, updateFragment, UpdateFragment.TAG)
                .hide(CameraSettingsFragment.this)
                .addToBackStack("CameraSettingsFragment")
                .commit();
    }

    @Override
    public final void openChooser(Setting setting, String title, String... shortOptionNames) {
        ChooseSettingFragment chooseSettingFragment = new ChooseSettingFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("type", setting.key);
        if (shortOptionNames != null && shortOptionNames.length != 0) {
            if (shortOptionNames.length != setting.getOptions().getCount()) {
                throw new RuntimeException();
            }
            bundle.putStringArray("options", shortOptionNames);
        }
        chooseSettingFragment.setArguments(bundle);
        getFragmentManager().beginTransaction()
                .setCustomAnimations(1, 2, 4, 8)
                .add(R.id.setting_content, chooseSettingFragment, "SettingChooseFragment")
                .hide(CameraSettingsFragment.this)
                .addToBackStack("CameraSettingsFragment")
                .commit();
    }

    @Override
    public final void openDetail() {
        DeviceInfoFragment deviceInfoFragment = new DeviceInfoFragment();
        getFragmentManager().beginTransaction()
                .setCustomAnimations(1, 2, 4, 8)
                .add(R.id.setting_content, deviceInfoFragment, DeviceInfoFragment.TAG)
                .hide(CameraSettingsFragment.this)
                .addToBackStack("CameraSettingsFragment")
                .commit();
    }

    @Override
    public final void openStorage() {
        StorageFragment storageFragment = new StorageFragment();
        getFragmentManager().beginTransaction()
                .setCustomAnimations(1, 2, 4, 8)
                .add(R.id.setting_content, storageFragment, "SettingStorageFragment")
                .hide(CameraSettingsFragment.this)
                .addToBackStack("CameraSettingsFragment")
                .commit();
    }

    @Override
    public final void openAbout() {
        WifiSettingFragment wifiSettingFragment = new WifiSettingFragment();
        getFragmentManager().beginTransaction()
                .setCustomAnimations(1, 2, 4, 8)
                .add(R.id.setting_content, wifiSettingFragment, WifiSettingFragment.TAG)
                .hide(CameraSettingsFragment.this)
                .addToBackStack("CameraSettingsFragment")
                .commit();
    }

    @Override
    public final void goBack() {
        // Goes through the activity's back handling, which pops the top child page or, with an
        // empty stack, returns to MainActivity.
        getActivity().onBackPressed();
    }

    @Override
    public final void showLoading() {
        ((ProgressView) getActivity()).showLoading();
    }

    @Override
    public final void hideLoading() {
        // Skipped while the fragment has no activity.
        if (getActivity() != null) {
            ((ProgressView) getActivity()).hideLoading();
        }
    }

    @Override
    public final void showError() {
        if (getActivity() != null) {
            ((ProgressView) getActivity()).showError(null);
        }
    }

    @Override
    public final void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public final Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        // FragmentAnimator gets the first chance to build the animation; a null result falls back
        // to the platform default.
        Animator animator = FragmentAnimator.createAnimator(this, transit, enter, nextAnim);
        if (animator == null) {
            return super.onCreateAnimator(transit, enter, nextAnim);
        } else {
            return animator;
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup,
            Bundle bundle) {
        deviceModel = ((CameraSettingActivity) getActivity()).getDeviceContext();
        // Feature checks run in order and the first supported one wins, so a device with features
        // one and two gets MeterModeSetting.
        if (deviceModel != null) {
            if (deviceModel.supportsFeatureOne()) {
                page = new MeterModeSetting();
            } else if (deviceModel.supportsFeatureTwo()) {
                page = new ResolutionSetting();
            } else if (deviceModel.supportsFeatureThree()) {
                page = new ChargerSettingFragment();
            }
        }
        if (page == null) {
            // With no page, the default Fragment view is returned, which is null, so this fragment
            // shows nothing.
            return super.onCreateView(layoutInflater, viewGroup, bundle);
        } else {
            // The page supplies its own layout id and binds to the inflated root; release in
            // onDestroyView is the counterpart of this setup.
            page.attach(this);
            rootView = layoutInflater.inflate(page.getLayoutId(), viewGroup, false);
            page.bindViews(rootView);
            return rootView;
        }
    }

    @Override
    public final void onDestroyView() {
        if (page != null) {
            page.release();
        }
        super.onDestroyView();
    }

    @Override
    public final void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only the change to visible triggers a refresh, which happens when a child page is popped
        // off the back stack.
        if (!hidden) {
            refreshHost();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        isHidden();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // A fragment hidden under a child page skips the refresh here and refreshes later through
        // onHiddenChanged.
        if (!isHidden()) {
            refreshHost();
        }
    }
}
