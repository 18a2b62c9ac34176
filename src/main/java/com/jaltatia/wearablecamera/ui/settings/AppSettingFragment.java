/*
 * Shows the app, camera and dock software versions on a settings screen and lets the user check
 * each one for an update. onActivityCreated registers the fragment on the default EventBus and
 * dispatches a type-3 TaskMessage for deviceId. The holder code 4 event stores the camera and dock
 * DevInfo, fills the three version rows and makes them clickable. A row click calls requestVersion
 * with type 1, 2 or 3, which shows a loading dialog and starts a task on the UpdateHelper. Results
 * arriving as holder codes 1 to 3 pass through handleVersionResult into requestVersionResult,
 * which opens UpdateFragment or shows a toast, and onDestroy undoes the bus registration.
 */
package com.jaltatia.wearablecamera.ui.settings;

import android.animation.Animator;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltatia.wearablecamera.R;
import com.jaltatia.wearablecamera.app.WearableCameraApplication;
import com.jaltatia.wearablecamera.core.beans.DevInfo;
import com.jaltatia.wearablecamera.core.beans.LatestDevInfo;
import com.jaltatia.wearablecamera.ui.FragmentAnimator;
import com.jaltatia.wearablecamera.ui.ToastUtils;
import com.jaltatia.wearablecamera.ui.settings.update.UpdateFragment;
import com.jaltatia.wearablecamera.ui.view.LoadingDialog;
import com.jaltatia.wearablecamera.ui.view.TPAlertDialog;
import com.jaltatia.wearablecamera.update.IntObjectHolder;
import com.jaltatia.wearablecamera.update.ServiceMessage;
import com.jaltatia.wearablecamera.update.TaskMessage;
import com.jaltatia.wearablecamera.update.UpdateHelper;
import com.jaltatia.wearablecamera.utils.CommonUtils;

import de.greenrobot.event.EventBus;

public class AppSettingFragment extends Fragment implements OnClickListener {
    public static final String TAG = AppSettingFragment.class.getSimpleName();

    /**
     * Passed as the argument of both tasks this fragment starts: the initial type-3 request and
     * each version check.
     */
    private int deviceId;
    /**
     * Set only by the holder code 4 event. Until then it is null, so its row shows empty text and
     * a camera update screen gets a null devinfo.
     */
    private DevInfo cameraInfo;
    private DevInfo dockInfo;

    /**
     * Created on the first online version check and reused after that. handleVersionResult
     * dismisses it, and onDestroy dismisses it and drops it.
     */
    private LoadingDialog progressDialog;
    /**
     * Created on the first offline version check and reused after that. onDestroy dismisses it and
     * drops it.
     */
    private TPAlertDialog networkDialog;

    private TextView appVersionText;
    private TextView cameraVersionText;
    private TextView dockVersionText;

    /**
     * Taken from the application's device manager in onActivityCreated, so requestVersion and the
     * initial dispatch need that step to have run first.
     */
    private UpdateHelper presenter;

    public AppSettingFragment() {
    }

    /**
     * Checks connectivity first. When online, it shows the shared loading dialog (only if it is
     * not already visible) and asks the presenter to start the task for type and deviceId. When
     * offline, it shows the no-network alert instead and starts no task.
     */
    private void requestVersion(int type) {
        if (CommonUtils.isNetworkConnected(getActivity())) {
            if (progressDialog == null) {
                progressDialog = new LoadingDialog(getActivity());
            }
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
            presenter.startTask(type, deviceId);
        } else {
            if (networkDialog == null) {
                networkDialog = new TPAlertDialog(getActivity(), 0, 0)
                        .setMessageRes(R.string.setting_err_no_network)
                        .setFirstButtonTextRes(R.string.setting_dialog_btn_positive);
            }
            if (!networkDialog.isShowing()) {
                networkDialog.show();
            }
        }
    }

    // result 0: an update is available, 103: update not supported, 104: already the latest version
    private void requestVersionResult(int result, int type) {
        switch (result) {
            case 0:
                // For example, a camera check answered with 0 opens UpdateFragment with updateType
                // 2, type "appsetting" and the camera DevInfo.
                UpdateFragment fragment = new UpdateFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("updateType", type);
                bundle.putString("type", "appsetting");
                // The type decides which DevInfo is passed on: 2 passes the camera's, 3 the
                // dock's, and 1 (the app) passes none.
                switch (type) {
                    case 2:
                        bundle.putSerializable("devinfo", cameraInfo);
                        break;
                    case 3:
                        bundle.putSerializable("devinfo", dockInfo);
                        break;
                    default:
                        break;
                }
                fragment.setArguments(bundle);
                // Replaces the settings content and adds the transaction to the back stack, so
                // pressing back returns to this screen.
                getFragmentManager().beginTransaction().setCustomAnimations(1, 2, 4, 8)
                        .replace(R.id.setting_content, fragment, UpdateFragment.TAG).addToBackStack(null)
                        .commit();
                break;
            case 104:
                // Resets the checked row to its current version, which replaces any update label
                // set by the code 4 event, before the latest-version toast appears.
                switch (type) {
                    case 1:
                        appVersionText.setText(CommonUtils.getVersionName(getActivity()));
                        break;
                    case 2:
                        if (cameraInfo != null) {
                            cameraVersionText.setText(cameraInfo.swVersion);
                        } else {
                            cameraVersionText.setText("");
                        }
                        break;
                    case 3:
                        if (dockInfo != null) {
                            dockVersionText.setText(dockInfo.swVersion);
                        } else {
                            dockVersionText.setText("");
                        }
                        break;
                    default:
                        break;
                }
                ToastUtils.showResId(R.string.setting_err_latest_version);
                break;
            case 103:
                ToastUtils.showResId(R.string.setting_err_not_support_update);
                break;
            // Any result other than 0, 103 and 104 shows the generic detection-failure toast.
            default:
                ToastUtils.showResId(R.string.setting_err_detect_fail);
                break;
        }
    }

    /**
     * Dismisses the loading dialog before acting on the result, so the dialog closes even when the
     * result only raises a toast.
     */
    private void handleVersionResult(int result, int type) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        requestVersionResult(result, type);
    }

    /**
     * Makes this fragment the row's click listener in both cases, but the row reacts to clicks
     * only when enabled is true. A disabled row also turns its label gray, and nothing here
     * restores the color when the row is enabled.
     */
    private void setVersionRowEnabled(View view, boolean enabled, TextView textView) {
        if (!enabled) {
            textView.setTextColor(getResources().getColor(R.color.gray));
        }
        view.setOnClickListener(this);
        view.setClickable(enabled);
    }

    /**
     * Adds a right-arrow drawable with a 6 dp gap (from ChooseSettingFragment.dpToPixels) to the
     * version text. The text turns dark blue only when highlight says a newer version exists.
     */
    private void styleVersionRow(boolean highlight, TextView textView) {
        int drawablePadding = ChooseSettingFragment.dpToPixels(getActivity());
        textView.setCompoundDrawablePadding(drawablePadding);
        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.btn_all_toright, 0);
        if (highlight) {
            textView.setTextColor(getResources().getColor(R.color.blue_dark));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        WearableCameraApplication app;
        app = WearableCameraApplication.getInstance();
        presenter = app.getDeviceManager();

        // The isRegistered guard stops a repeated onActivityCreated from registering twice, which
        // EventBus refuses with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // queue a task of type 3 for the current device
        TaskMessage message = new TaskMessage();
        message.arg = deviceId;
        message.type = 3;
        presenter.manager.handler.dispatchRequest(message);
    }

    @Override
    public void onClick(View v) {
        // Maps each version row to its update type: 1 for the app, 2 for the camera, 3 for the
        // dock. The same numbers choose the row in requestVersionResult and match event codes 1 to
        // 3.
        switch (v.getId()) {
            case R.id.appsetting_back_imgvu:
                getActivity().onBackPressed();
                break;
            case R.id.setting_app_app_version_linear:
                requestVersion(1);
                break;
            case R.id.setting_app_camera_version_linear:
                requestVersion(2);
                break;
            case R.id.setting_app_dock_version_linear:
                requestVersion(3);
                break;
        }
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        // When FragmentAnimator returns null, the platform's default animator is used.
        Animator animator = FragmentAnimator.createAnimator(this, transit, enter, nextAnim);
        if (animator == null) {
            animator = super.onCreateAnimator(transit, enter, nextAnim);
        }
        return animator;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the three version text views are cached here. The row containers and labels are
        // looked up through getView() when the code 4 event arrives, so that event needs the view
        // to exist.
        View view = inflater.inflate(R.layout.fragment_setting_app, container, false);
        appVersionText = (TextView) view.findViewById(R.id.setting_app_app_version_tv);
        cameraVersionText = (TextView) view.findViewById(R.id.setting_app_camera_version_tv);
        dockVersionText = (TextView) view.findViewById(R.id.setting_app_dock_version_tv);

        ((AppSettingActivity) getActivity()).setTitleText(getString(R.string.title_activity_setting));
        ((AppSettingActivity) getActivity()).hideDeleteButton();

        return view;
    }

    @Override
    public void onDestroy() {
        // Dismisses and clears both dialogs so neither outlives the fragment, then leaves the
        // event bus joined in onActivityCreated.
        super.onDestroy();
        if (null != progressDialog) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (null != networkDialog) {
            networkDialog.dismiss();
            networkDialog = null;
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls this on the main thread for each posted IntObjectHolder. Codes 1 to 3 carry
     * version-check results, code 4 fills the rows, and any other code is ignored.
     */
    public void onEventMainThread(IntObjectHolder holder) {
        switch (holder.code) {
            case 1: {
                ServiceMessage message = (ServiceMessage) holder.data;
                int result = message.info.errorCode;

                // Only for the app is an errorCode of 0 checked again on the device. It stays 0
                // only when the installed versionCode is lower than the offered one and otherwise
                // becomes 104. For example, installed 12 and offered 12 gives 104, so the user
                // sees the latest-version toast instead of the update screen.
                if (result == 0) {
                    int oldVersionCode = CommonUtils.getVersionCode(WearableCameraApplication
                            .getInstance());
                    if (oldVersionCode < message.info.versionCode) {
                        result = 0;
                    } else {
                        result = 104;
                    }
                }

                handleVersionResult(result, 1);
                break;
            }
            case 2: {
                ServiceMessage message = (ServiceMessage) holder.data;
                int result = message.info.errorCode;
                // Camera and dock results are passed on unchanged.
                handleVersionResult(result, 2);
                break;
            }
            case 3: {
                ServiceMessage message = (ServiceMessage) holder.data;
                int result = message.info.errorCode;
                handleVersionResult(result, 3);
                break;
            }
            case 4: {
                ServiceMessage message = (ServiceMessage) holder.data;
                LatestDevInfo info = message.hardware;
                // Kept in the fields so a later update check can hand the DevInfo to
                // UpdateFragment.
                cameraInfo = info.camera;
                dockInfo = info.dock;
                // flags holds the new-version state in the order app, camera, dock.
                boolean appHasNewVersion = message.flags[0];
                boolean cameraHasNewVersion = message.flags[1];
                boolean dockHasNewVersion = message.flags[2];
                String appHasNewVersionString = getString(R.string.setting_app_has_update);

                String appNewVersion = CommonUtils.getVersionName(getActivity());
                // The app row is enabled only when the version name is known.
                boolean hasAppVersion = appNewVersion != null;
                setVersionRowEnabled(getView().findViewById(R.id.setting_app_app_version_linear),
                        hasAppVersion, (TextView) getView().findViewById(R.id.setting_app_app_tv));
                // A row whose flag is set shows the shared "has update" string instead of its
                // version.
                appVersionText.setText(appHasNewVersion ?
                        appHasNewVersionString : CommonUtils.getVersionName(getActivity()));
                styleVersionRow(appHasNewVersion, appVersionText);

                String cameraNewVersion = null;
                boolean hasCameraVersion = false;
                // The camera row is enabled only when both the DevInfo and its swVersion are
                // present. Otherwise the row is gray, can't be clicked, and shows empty text
                // unless its flag is set.
                DevInfo cameraInfo = this.cameraInfo;
                if (null != cameraInfo && null != cameraInfo.swVersion) {
                    cameraNewVersion = cameraInfo.swVersion;
                    hasCameraVersion = true;
                }
                setVersionRowEnabled(getView().findViewById(R.id.setting_app_camera_version_linear),
                        hasCameraVersion, (TextView) getView().findViewById(R.id.setting_app_camera_tv));
                String cameraHasNewVersionString = getString(R.string.setting_app_has_update);
                String cameraNewVersionString = "";
                // For example, with the flag false and swVersion "1.0.3" the row shows 1.0.3,
                // while with the flag true it shows the update string whatever the version.
                if (!cameraHasNewVersion) {
                    cameraNewVersionString += (cameraNewVersion == null ? "" : cameraNewVersion);
                } else {
                    cameraNewVersionString = cameraHasNewVersionString;
                }
                cameraVersionText.setText(cameraNewVersionString);
                styleVersionRow(cameraHasNewVersion, cameraVersionText);

                String dockNewVersion = null;
                boolean hasDockVersion = false;
                // The dock row follows the same rules as the camera row.
                DevInfo dockInfo = this.dockInfo;
                if (null != dockInfo && null != dockInfo.swVersion) {
                    dockNewVersion = dockInfo.swVersion;
                    hasDockVersion = true;
                }
                setVersionRowEnabled(getView().findViewById(R.id.setting_app_dock_version_linear),
                        hasDockVersion, (TextView) getView().findViewById(R.id.setting_app_dock_tv));
                String dockHasNewVersionString = getString(R.string.setting_app_has_update);
                String dockNewVersionString = "";
                if (!dockHasNewVersion) {
                    dockNewVersionString += (dockNewVersion == null ? "" : dockNewVersion);
                } else {
                    dockNewVersionString = dockHasNewVersionString;
                }
                dockVersionText.setText(dockNewVersionString);
                styleVersionRow(dockHasNewVersion, dockVersionText);
                break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
