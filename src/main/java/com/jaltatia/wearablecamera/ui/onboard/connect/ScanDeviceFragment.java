/*
 * Lists nearby Wi-Fi networks and connects to the one tapped; when the device type is among those
 * passed in the arguments, it stores the new session and launches OnboardNavigator's entry screen.
 * While resumed, refreshTask and the EventBus form a loop: the task starts a scan, and every
 * finished scan event in onEventMainThread re-posts it five seconds later and, on success, refills
 * the sorted list. A tap starts an open-network connect whose request id is kept in remoteId, and
 * only connect events with that id are acted on. onPause unregisters from the bus and stops the
 * loop, and onResume restarts it.
 */
package com.jaltatia.wearablecamera.ui.onboard.connect;

import android.animation.Animator;
import android.app.Activity;
import android.app.Fragment;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jaltatia.wearablecamera.R;
import com.jaltatia.wearablecamera.app.WearableCameraApplication;
import com.jaltatia.wearablecamera.core.DeviceContext;
import com.jaltatia.wearablecamera.core.beans.DeviceType;
import com.jaltatia.wearablecamera.device.DevRequest;
import com.jaltatia.wearablecamera.device.RequestChangedEvent;
import com.jaltatia.wearablecamera.device.RequestStatus;
import com.jaltatia.wearablecamera.device.ResultCode;
import com.jaltatia.wearablecamera.device.WifiDeviceManager;
import com.jaltatia.wearablecamera.ui.FragmentAnimator;
import com.jaltatia.wearablecamera.ui.ToastUtils;
import com.jaltatia.wearablecamera.ui.onboard.OnboardNavigator;
import com.jaltatia.wearablecamera.ui.onboard.view.WifiPasswordDialog;
import com.jaltatia.wearablecamera.ui.view.LoadingDialog;
import com.jaltatia.wearablecamera.ui.view.TPAlertDialog;
import com.jaltatia.wearablecamera.utils.Logger;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;

public class ScanDeviceFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    public static final String TAG = ScanDeviceFragment.class.getSimpleName();
    /**
     * Authentication-failure alert, built on the first failure after a typed password and reused
     * afterwards; the other dialogs dismiss it before they show.
     */
    protected TPAlertDialog dialog;
    WifiPasswordDialog connectDialog;
    /**
     * Id of the latest scan request started by refreshTask; onPause cancels it.
     */
    Long connectId;
    LoadingDialog loadingDialog;
    /**
     * Id of the current connect request; connect events carrying another id are only logged.
     */
    Long remoteId;
    /**
     * Row tapped last; its SSID is reused when asking for a password after an authentication
     * failure.
     */
    ScanResult selectedResult;
    /**
     * Device types this screen accepts, read from the key_to_connect_type argument; both the
     * success check and the choice of not-connected message depend on it.
     */
    private EnumSet connectTypes;
    private ImageView backButton;
    private WifiListAdapter adapter;
    private ListView listView;
    private View rootView;
    private ProgressBar progressBar;
    /**
     * Backing list shared with the adapter; it is refilled in place so the adapter keeps the same
     * reference.
     */
    private List scanResults;
    private TextView titleText;
    /**
     * One shared instance, so removing it before each postDelayed leaves at most one refresh
     * pending.
     */
    final Runnable refreshTask = new ScanRefreshTask(this);
    /**
     * Cleared on each row tap and set by prepareConnect before a typed-password attempt; its value
     * decides what the next ERROR_AUTH does.
     */
    boolean authRetried = false;
    Comparator comparator = new WifiSignalComparator(this);
    /**
     * Bound to the looper of the thread that creates the fragment, so refreshTask runs on that
     * thread.
     */
    final Handler handler = new Handler();

    /**
     * Called before connecting with a typed password, so a second authentication failure shows
     * the cancel or re-enter dialog instead of prompting again.
     */
    final void prepareConnect() {
        authRetried = true;
    }

    /**
     * Closes the password and alert dialogs, then shows one lazily created loading dialog; the
     * isShowing guard avoids a second show. While it shows, ScanRefreshTask skips scanning and
     * retries later.
     */
    final void showScanningDialog() {
        if (connectDialog != null) {
            connectDialog.dismiss();
        }
        if (dialog != null) {
            dialog.dismiss();
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity());
        }

        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * Matches by prefix only and case-sensitively: "ACME_CAM_01" and "ACME_Dock2" qualify,
     * "acme_cam" does not.
     */
    static boolean isTargetCamera(ScanResult scanResult) {
        return scanResult.SSID.startsWith("ACME_CAM") || scanResult.SSID.startsWith("ACME_Dock");
    }

    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Picks the smart-charger message whenever the accepted types include DEV_TYPE_SMART_CHARGER,
     * even if camera types are accepted too.
     */
    private void showNotConnectTip() {
        int resId;
        if (connectTypes.contains(DeviceType.DEV_TYPE_SMART_CHARGER)) {
            resId = R.string.not_connect_smart_charger;
        } else {
            resId = R.string.not_connect_camera;
        }
        ToastUtils.showResId(resId);
    }

    /**
     * After closing the other dialogs, a fresh password dialog is built for the given SSID each
     * time instead of reusing the old one.
     */
    final void showConnectDialog(Activity activity, String ssid) {
        if (connectDialog != null) {
            connectDialog.dismiss();
            connectDialog = null;
        }
        if (dialog != null) {
            dialog.dismiss();
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        connectDialog = new WifiPasswordDialog(activity, new SavePasswordClickListener(this), ssid);
        connectDialog.show();
    }

    /**
     * INVISIBLE rather than GONE keeps the bar's layout space, so the list does not shift when
     * scans start or end.
     */
    public final void setProgressVisible(boolean visible) {
        Logger.debug();
        if (visible) {
            progressBar.setVisibility(View.VISIBLE);
            return;
        }
        progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        // Reads the types only when arguments exist and contain the key; otherwise connectTypes
        // keeps its previous value.
        if (!(bundle == null || !bundle.containsKey("key_to_connect_type"))) {
            connectTypes = (EnumSet) bundle.getSerializable("key_to_connect_type");
            String message = "mToConnectType=" + connectTypes;
            Logger.debug();
        }
        // Created here because listView was already found in onViewCreated, which runs before
        // onActivityCreated.
        scanResults = new ArrayList();
        adapter = new WifiListAdapter(getActivity(), scanResults);
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                getActivity().onBackPressed();
                return;
            default:
                return;
        }
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        // Uses the shared FragmentAnimator result when there is one, else the default fragment
        // animation.
        Animator anim = FragmentAnimator.createAnimator(this, transit, enter, nextAnim);
        return anim == null ? super.onCreateAnimator(transit, enter, nextAnim) : anim;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debug();
        // Same root caching as the history screen: inflate once, then detach from the old parent
        // before returning it again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_scan_device, container, false);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending callback, so no queued refreshTask runs after the
        // fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
        setProgressVisible(false);
        dismissLoading();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.debug();
    }

    /**
     * Delivered by EventBus on the main thread for each RequestChangedEvent, but only between
     * register in onResume and unregister in onPause.
     */
    public void onEventMainThread(RequestChangedEvent event) {
        boolean isOwnRequest = true;
        DevRequest request = event.request;
        switch (request.type) {
            // A finished scan, whether it succeeded or not, schedules the next refresh five
            // seconds later.
            case 0: // wifi scan
                if (request.getStatus() == RequestStatus.FINISHED) {
                    handler.removeCallbacks(refreshTask);
                    handler.postDelayed(refreshTask, 5000);
                }
                if (request.resultCode == ResultCode.SUCCESS) {
                    List scanResultList = (List) request.getResult();
                    Logger.debug();
                    // A null result leaves the current list and progress bar as they are.
                    if (scanResultList == null) {
                        Logger.warn(TAG, "new scan result pointer is null");
                        return;
                    }
                    setProgressVisible(false);
                    // Clearing and then adding keeps the list object the adapter holds, so
                    // notifyDataSetChanged redraws the new order.
                    scanResults.clear();
                    String countMessage = "new scan result count = " + scanResultList.size();
                    Logger.debug();
                    Collections.sort(scanResultList, comparator);
                    scanResultList.toString();
                    Logger.debug();
                    scanResults.addAll(scanResultList);
                    adapter.notifyDataSetChanged();
                    return;
                }
                return;
            case 1: // device connect
                // Ids are compared with equals; before any tap remoteId is null, so every connect
                // event counts as another request and goes to the log line.
                if (!request.getId().equals(remoteId)) {
                    isOwnRequest = false;
                }
                if (isOwnRequest) {
                    if (request.getStatus() == RequestStatus.FINISHED) {
                        // Any finished own request closes the loading dialog before its result
                        // code is handled.
                        dismissLoading();
                        if (request.resultCode == ResultCode.SUCCESS) {
                            DeviceContext session = (DeviceContext) request.getResult();
                            // A session whose device type is not accepted is deinitialised and the
                            // not-connected message is shown instead of continuing.
                            if (connectTypes.contains(session.getDeviceBean().type)) {
                                WifiDeviceManager.getInstance().release();
                                WearableCameraApplication.getInstance().getUserSession().setAccount(session);
                                OnboardNavigator.launchEntry(getActivity());
                                return;
                            }
                            session.deinit();
                            showNotConnectTip();
                            return;
                        }
                        if (request.resultCode == ResultCode.ERROR_LOAD) {
                            ToastUtils.showResId(R.string.main_loading_data_fail);
                            return;
                        } else if (request.resultCode == ResultCode.ERROR_NOT_WEARABLE_DEVICE) {
                            showNotConnectTip();
                            return;
                        } else if (request.resultCode == ResultCode.ERROR_NO_DEVICE) {
                            ToastUtils.showResId(R.string.main_connect_timeout);
                            return;
                        } else if (request.resultCode == ResultCode.ERROR_AUTH) {
                            // Example: tap a row, the open connect fails authentication, so the
                            // password dialog opens; after prepareConnect the typed attempt fails
                            // too, so the cancel or re-enter alert shows.
                            if (authRetried) {
                                if (connectDialog != null) {
                                    connectDialog.dismiss();
                                }
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                }
                                // Dismissing above does not clear the field, so the alert is built
                                // once and then shown again on later failures.
                                if (dialog == null) {
                                    dialog = new TPAlertDialog(getActivity());
                                    dialog.setCancelable(true);
                                    dialog.setMessageRes(R.string.main_authentication_fail);
                                    dialog.getFirstButton().setText(R.string.cancel);
                                    dialog.setFirstButtonListener(new DialogDismissListener(this));
                                    dialog.setSecondButtonTextRes(R.string.input_pwd_again);
                                    dialog.setSecondButtonListener(new WifiConnectDialogListener(this));
                                }
                                if (!dialog.isShowing()) {
                                    dialog.show();
                                    return;
                                }
                                return;
                            }
                            showConnectDialog(getActivity(), selectedResult.SSID);
                            return;
                        } else if (request.resultCode == ResultCode.ERROR_SET_CLOCK) {
                            ToastUtils.showResId(R.string.main_loading_clock_fail);
                            return;
                        } else {
                            // Other result codes only close the loading dialog.
                            return;
                        }
                    }
                    return;
                }
                Logger.info(TAG, "local onboard id " + remoteId + ",remote id " + request.getId());
                return;
            default:
                return;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Logs out any current session and clears authRetried, so the first authentication failure
        // for this network asks for a password.
        WearableCameraApplication.getInstance().logout();
        authRetried = false;
        selectedResult = (ScanResult) scanResults.get(position);
        showScanningDialog();
        // The loading dialog is already showing, so refreshTask stops scanning while this connect
        // runs.
        remoteId = WifiDeviceManager.getInstance().connectOpenWifi(selectedResult.SSID);
    }

    @Override
    public void onPause() {
        EventBus.getDefault().unregister(this);
        // Only the latest scan is cancelled here; the connect request in remoteId is not.
        WifiDeviceManager.getInstance().cancelRequest(connectId);
        handler.removeCallbacks(refreshTask);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
        // post without delay starts a scan right away on each resume.
        handler.post(refreshTask);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (view != null) {
            progressBar = (ProgressBar) view.findViewById(R.id.scan_pb);
            listView = (ListView) view.findViewById(R.id.scan_camera_list);
            listView.setOnItemClickListener(this);
            backButton = (ImageView) view.findViewById(R.id.back);
            backButton.setOnClickListener(this);
            titleText = (TextView) view.findViewById(R.id.title);
            titleText.setText(R.string.main_connect_add_new_device);
        }
    }
}
