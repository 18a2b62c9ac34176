/*
 * Shows the known camera devices, plays a welcome splash video until the static splashPlayed flag
 * is set, and drives connecting, deleting and update prompts. It is driven by EventBus: it
 * registers sticky in onResume and unregisters in onPause. A type-0 DataBootstrapEvent triggers
 * requestDeviceList, and later RequestChangedEvent results are matched against the stored list,
 * connect and delete request ids. Tapping a device calls connectDevice, which either reopens the
 * entry screen for the already connected device or asks WifiDeviceManager to connect behind a
 * loading dialog, with authentication failures routed through the password dialog and authRetry.
 * In landscape no view is built: the activity is asked for portrait, and most lifecycle methods
 * return early.
 */
package com.jaltatia.wearablecamera.ui.onboard.connect;

import android.animation.Animator;
import android.app.Activity;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.jaltatia.wearablecamera.R;
import com.jaltatia.wearablecamera.app.WearableCameraApplication;
import com.jaltatia.wearablecamera.core.DeviceContext;
import com.jaltatia.wearablecamera.core.beans.DevInfo;
import com.jaltatia.wearablecamera.core.beans.LatestDevInfo;
import com.jaltatia.wearablecamera.device.DevRequest;
import com.jaltatia.wearablecamera.device.DeviceList;
import com.jaltatia.wearablecamera.device.DiscoverStateEvent;
import com.jaltatia.wearablecamera.device.RequestChangedEvent;
import com.jaltatia.wearablecamera.device.RequestStatus;
import com.jaltatia.wearablecamera.device.ResultCode;
import com.jaltatia.wearablecamera.device.WifiDeviceManager;
import com.jaltatia.wearablecamera.ui.FragmentAnimator;
import com.jaltatia.wearablecamera.ui.ToastUtils;
import com.jaltatia.wearablecamera.ui.onboard.DataBootstrapEvent;
import com.jaltatia.wearablecamera.ui.onboard.OnboardNavigator;
import com.jaltatia.wearablecamera.ui.onboard.WizardActivity;
import com.jaltatia.wearablecamera.ui.onboard.view.DeviceNotFoundDialog;
import com.jaltatia.wearablecamera.ui.onboard.view.ScaledVideoView;
import com.jaltatia.wearablecamera.ui.onboard.view.WifiPasswordDialog;
import com.jaltatia.wearablecamera.ui.settings.AppSettingActivity;
import com.jaltatia.wearablecamera.ui.view.LoadingDialog;
import com.jaltatia.wearablecamera.ui.view.TPAlertDialog;
import com.jaltatia.wearablecamera.ui.view.TimeoutListener;
import com.jaltatia.wearablecamera.ui.view.UpdateDialog;
import com.jaltatia.wearablecamera.update.IntObjectHolder;
import com.jaltatia.wearablecamera.update.ServiceMessage;
import com.jaltatia.wearablecamera.utils.Logger;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Fragment that also serves as its own listener for the settings and add buttons and for item taps
 * and long presses on the device list; small helper classes in the package call back into its
 * package-private fields.
 */
public class DeviceListFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    public static final String TAG = DeviceListFragment.class.getSimpleName();
    /**
     * Static, so it outlives fragment instances: the first onStart sets it, and only
     * resetSplashState clears it.
     */
    private static boolean splashPlayed = false;
    /**
     * Id of the latest connect request; type-1 RequestChangedEvents with any other id are ignored.
     */
    private Long onboardRequestId;
    /**
     * Id of the latest device-list request; only a type-11 result with this id updates the list.
     */
    private Long listRequestId;
    /**
     * Id of the latest delete request; only a type-6 result with this id shows the toast and
     * reloads the list.
     */
    Long deleteRequestId;
    private TPAlertDialog deleteDialog;
    private View rootView;
    String userId;
    private LoadingDialog loadingDialog;
    protected TPAlertDialog authDialog;
    /**
     * Holds a request id from nextRequestId, not a device id; it is passed to startTask(4, ...)
     * during bootstrap.
     */
    private int currentDeviceId;
    ImageView appSettingButton;
    /**
     * Becomes true when the splash video ends or the fragment pauses; maybeShowUpdates does
     * nothing until then.
     */
    boolean splashCompleted;
    LinearLayout deviceInfoLayout;
    ListView deviceListView;
    /**
     * DevInfo items backing deviceAdapter; they are changed in place so the adapter keeps seeing
     * the same list.
     */
    ArrayList devices;
    LinearLayout addDeviceLayout;
    private ProgressBar discoverProgressBar;
    WifiPasswordDialog passwordDialog;
    FrameLayout backgroundContainer;
    RelativeLayout contentContainer;
    ScaledVideoView videoView;
    private ViewStub videoStub;
    private HistoryListAdapter deviceAdapter;
    private TPAlertDialog updateDialog;
    /**
     * Counts update-check results with codes 1 to 3; the update prompt is only evaluated when it
     * is exactly 3.
     */
    private int checkCount = 0;
    /**
     * Holds the keys "has_app_update", "has_camera_update" and "has_dock_update", one per positive
     * check.
     */
    private List pendingUpdates = new ArrayList();
    DeviceNotFoundDialog noDeviceDialog;
    /**
     * Starts as landscape and is replaced in onCreateView; while it stays landscape, the lifecycle
     * methods skip their view work because no views were found.
     */
    private int orientation = Configuration.ORIENTATION_LANDSCAPE;
    private LatestDevInfo updateInfo;

    /**
     * Opens the setup wizard at its first step ("wizard_0") with the left-slide transition; also
     * used when the splash ends and no devices are known.
     */
    void openWizard(Activity activity) {
        Intent intent = new Intent(activity, WizardActivity.class);
        intent.putExtra("key_action", "wizard_0");
        startActivity(intent);
        activity.overridePendingTransition(R.anim.activity_slide_left_enter, R.anim.activity_slide_left_exit);
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        Animator animator = FragmentAnimator.createAnimator(this, transit, enter, nextAnim);
        if (animator != null) {
            return animator;
        } else {
            return super.onCreateAnimator(transit, enter, nextAnim);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Logger.flush();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.flush();
        // Portrait is required; in landscape the activity is switched to portrait and no view is
        // returned.
        orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            Logger.flush();
            // The root view is inflated once and reused when the view is recreated.
            if (rootView == null) {
                rootView = inflater.inflate(R.layout.fragment_history_device, container, false);
            } else {
                // A reused rootView may still be attached to its old container, and a View can
                // have only one parent, so it is detached before being returned.
                ViewGroup p = (ViewGroup) rootView.getParent();
                if (p != null) {
                    p.removeView(rootView);
                }
            }
            return rootView;
        } else {
            Logger.warn(DeviceListFragment.TAG, "Configuration.ORIENTATION_LANDSCAPE");
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // In landscape no view was created, so no fields are bound and the listeners are never
        // set.
        if (null != view) {
            Logger.flush();
            videoStub = (ViewStub) view.findViewById(R.id.video_stub);
            backgroundContainer = (FrameLayout) view.findViewById(R.id.bg_container);
            contentContainer = (RelativeLayout) view.findViewById(R.id.container);
            discoverProgressBar = (ProgressBar) view.findViewById(R.id.discover_progress_bar);
            addDeviceLayout = (LinearLayout) view.findViewById(R.id.connect_add_device_layout);
            deviceInfoLayout = (LinearLayout) view.findViewById(R.id.connect_info_layout);
            addDeviceButton = (ImageView) view.findViewById(R.id.connect_add_device);
            deviceListView = (ListView) view.findViewById(R.id.connect_device_list);
            appSettingButton = (ImageView) view.findViewById(R.id.app_setting);
            appSettingButton.setOnClickListener(this);
            addDeviceButton.setOnClickListener(this);
            deviceListView.setOnItemClickListener(this);
            deviceListView.setOnItemLongClickListener(this);
            // The discovery spinner starts hidden until a DiscoverStateEvent with state 0 arrives.
            hideProgress();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger.flush();
        // The list and adapter exist even in landscape, so later event handlers and the splash
        // callback have a list to read.
        if (devices == null) {
            devices = new ArrayList();
        }
        if (deviceAdapter == null) {
            deviceAdapter = new HistoryListAdapter(this, getActivity(), devices);
        }
        // deviceListView is only bound in portrait, so the adapter is attached only there.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return;
        }
        deviceListView.setAdapter(deviceAdapter);
    }

    private ImageView addDeviceButton;

    /**
     * Replaces the list contents with devInfos, sorts connected devices first using
     * DeviceComparator, then refreshes the adapter.
     */
    private void updateDeviceList(List devInfos) {
        if (devices == null) {
            devices = new ArrayList();
        }
        devices.clear();
        devices.addAll(devInfos);
        Collections.sort(devices, deviceComparator);
        deviceAdapter.notifyDataSetChanged();
    }

    /**
     * Main-looper handler used only for delayedShowTask, which onPause removes.
     */
    final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onStart() {
        super.onStart();
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return;
        }
        // After the first splash, later starts skip the video: the last-frame image becomes the
        // background and the content shows at once.
        if (splashPlayed) {
            releaseVideo();
            backgroundContainer.setBackgroundResource(R.drawable.bg_welcome_last_frame);
            contentContainer.setVisibility(View.VISIBLE);
        } else {
            // Set before playback starts, so a second start, even in a new fragment instance,
            // takes the no-video branch.
            splashPlayed = true;
            backgroundContainer.setBackgroundColor(getResources().getColor(R.color.black));
            Logger.flush();
            // The video view lives in a ViewStub and is inflated only on this first-play path; the
            // content stays hidden until VideoCompletionListener runs.
            videoView = (ScaledVideoView) videoStub.inflate().findViewById(R.id.video_view);
            videoView.setVideoRatio(16f / 9f);
            videoView.setWidthPadding(0);
            videoView.setOnCompletionListener(videoCompletionListener);
            contentContainer.setVisibility(View.GONE);
            final String uri = ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getActivity().getPackageName() + "/" + R.raw.video_welcome;
            videoView.setVideoPath(uri);
            videoView.start();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.flush();
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.flush();
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return;
        }
        // A fresh id on every resume; a later DataBootstrapEvent passes it to startTask.
        currentDeviceId = WearableCameraApplication.getInstance().nextRequestId();
        // registerSticky also delivers the most recent sticky event of each subscribed type right
        // away, so a DataBootstrapEvent posted before this resume is still handled.
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.flush();
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return;
        }
        // Leaving the screen counts as finishing the splash, so update prompts are no longer held
        // back on return.
        splashCompleted = true;
        // Drops a pending delayedShowTask so the content is not shown after the fragment has
        // paused.
        handler.removeCallbacks(delayedShowTask);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.flush();
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return;
        }
        // Open dialogs are closed here so their windows do not outlive the fragment's activity.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if (deleteDialog != null && deleteDialog.isShowing()) {
            deleteDialog.dismiss();
            deleteDialog = null;
        }
        dismissPasswordDialog();
        if (updateDialog != null && updateDialog.isShowing()) {
            updateDialog.dismiss();
        }
        releaseVideo();
    }

    /**
     * Closes the password dialog only when it exists and is showing; the instance is kept.
     */
    void dismissPasswordDialog() {
        if ((passwordDialog != null) && passwordDialog.isShowing()) {
            passwordDialog.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.flush();
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return;
        }
        hideProgress();
    }

    /**
     * Stops playback, hides the view and clears the field, so later calls do nothing.
     */
    private void releaseVideo() {
        if (videoView != null) {
            videoView.stopPlayback();
            videoView.setVisibility(View.GONE);
            videoView = null;
        }
    }

    /**
     * Handles request updates on the main thread; each type is acted on only when the request id
     * matches the one this fragment stored.
     */
    public void onEventMainThread(RequestChangedEvent event) {
        Logger.flush();
        DevRequest req = event.request;
        switch (req.type) {
            case 1:
                // A connect result from some other request is logged and ignored.
                if (!req.getId().equals(onboardRequestId)) {
                    Logger.info(TAG, "local onboard id " + onboardRequestId + ",remote id "
                            + req.getId());
                    break;
                }
                // Only finished requests are acted on; intermediate status changes fall through to
                // the break.
                if (req.getStatus() == RequestStatus.FINISHED) {
                    // loadingDialog was created by connectDevice in the same call that set
                    // onboardRequestId.
                    loadingDialog.dismiss();
                    if (req.resultCode == ResultCode.SUCCESS) {
                        DeviceContext deviceContext = (DeviceContext) req.getResult();
                        // On success the Wi-Fi manager is released, the new DeviceContext becomes
                        // the session account, and the entry screen opens.
                        WifiDeviceManager.getInstance().release();
                        WearableCameraApplication.getInstance().getUserSession().setAccount(deviceContext);
                        OnboardNavigator.launchEntry(getActivity());
                    } else if (req.resultCode == ResultCode.ERROR_LOAD) {
                        ToastUtils.showResId(R.string.main_loading_data_fail);
                    } else if (req.resultCode == ResultCode.ERROR_NO_DEVICE || req.resultCode == ResultCode.ERROR_NOT_WEARABLE_DEVICE) {
                        // The no-device dialog is built once and reused; its first button opens
                        // the wizard and its second just closes it.
                        if (noDeviceDialog == null) {
                            noDeviceDialog = new DeviceNotFoundDialog(getActivity());
                            noDeviceDialog.setCancelable(true);
                            noDeviceDialog.setFirstListener(new WizardLaunchListener(this));
                            noDeviceDialog.setSecondListener(new NoDeviceDismissListener(this));
                        }
                        if (!noDeviceDialog.isShowing()) {
                            noDeviceDialog.show();
                        }
                    } else if (req.resultCode == ResultCode.ERROR_AUTH) {
                        // authRetry is true when the failed attempt used a typed password, so the
                        // failure dialog offers another try; otherwise the first failure simply
                        // asks for a password.
                        if (authRetry) {
                            if (passwordDialog != null) {
                                passwordDialog.dismiss();
                            }
                            if (authDialog != null) {
                                authDialog.dismiss();
                            }
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                            // A dialog dismissed just above is reused rather than rebuilt.
                            if (authDialog == null) {
                                authDialog = new TPAlertDialog(getActivity());
                                authDialog.setCancelable(true);
                                authDialog.setMessageRes(R.string.main_authentication_fail);
                                authDialog.getFirstButton().setText(R.string.cancel);
                                authDialog.setFirstButtonListener(new DismissClickListener(this));
                                authDialog.setSecondButtonTextRes(R.string.input_pwd_again);
                                authDialog.setSecondButtonListener(new StartConnectListener(this));
                            }
                            if (!authDialog.isShowing()) {
                                authDialog.show();
                            }
                        } else {
                            showPasswordDialog(getActivity(), selectedDevice.ssid);
                        }
                    } else if (req.resultCode == ResultCode.ERROR_SET_CLOCK) {
                        ToastUtils.showResId(R.string.main_loading_clock_fail);
                    }
                }
                break;
            case 11:
                // Only a successful answer to the latest list request replaces the list.
                if (req.getId().equals(listRequestId) && req.resultCode == ResultCode.SUCCESS) {
                    updateDeviceList((List) req.getResult());
                }
                break;
            case 6:
                // After a successful delete, the list is requested again so the removed device
                // disappears.
                if (req.getId().equals(deleteRequestId) && req.resultCode == ResultCode.SUCCESS) {
                    ToastUtils.showResId(R.string.delete_sure);
                    requestDeviceList();
                }
                break;
        }
    }

    /**
     * Device lists posted directly on the bus replace the list without any request-id check.
     */
    public void onEventMainThread(DeviceList event) {
        updateDeviceList(event.devices);
    }

    /**
     * Discovery state 0 shows the spinner and state 1 hides it; any other state is ignored.
     */
    public void onEventMainThread(DiscoverStateEvent event) {
        if (event.state == 0) {
            Logger.flush();
            if (discoverProgressBar.getVisibility() != View.VISIBLE) {
                discoverProgressBar.setVisibility(View.VISIBLE);
            }
        } else if (event.state == 1) {
            hideProgress();
        }
    }

    /**
     * Update-check results: code 1 is the app, 2 the camera and 3 the dock. Each counts toward
     * checkCount, a positive flag queues its key and puts a red dot on the settings button, and
     * maybeShowUpdates runs after each one. For example, if codes 1, 2 and 3 arrive with only code
     * 2 flagged, checkCount reaches 3, pendingUpdates holds "has_camera_update", and the camera
     * update dialog is shown.
     */
    public void onEventMainThread(IntObjectHolder event) {
        // The hardware info is taken from every event, including one with an invalid code, and is
        // later handed to UpdateDialog.
        updateInfo = ((ServiceMessage) event.data).hardware;
        boolean flag;
        if (event.code == 1) {
            Logger.flush();
            flag = ((ServiceMessage) event.data).flag;
            checkCount++;
            if (flag) {
                pendingUpdates.add("has_app_update");
                appSettingButton.setImageResource(R.drawable.selector_connect_appsetting_reddot);
            }
            maybeShowUpdates();
            updateInfo = ((ServiceMessage) event.data).hardware;
        } else if (event.code == 2) {
            Logger.flush();
            flag = ((ServiceMessage) event.data).flag;
            checkCount++;
            if (flag) {
                pendingUpdates.add("has_camera_update");
                appSettingButton.setImageResource(R.drawable.selector_connect_appsetting_reddot);
            }
            maybeShowUpdates();
            updateInfo = ((ServiceMessage) event.data).hardware;
        } else if (event.code == 3) {
            Logger.flush();
            flag = ((ServiceMessage) event.data).flag;
            checkCount++;
            if (flag) {
                pendingUpdates.add("has_dock_update");
                appSettingButton.setImageResource(R.drawable.selector_connect_appsetting_reddot);
            }
            maybeShowUpdates();
            updateInfo = ((ServiceMessage) event.data).hardware;
        } else {
            Logger.warn(DeviceListFragment.TAG, "Invalid event " + event.toString());
        }
    }

    /**
     * Type 0 means the session data is ready: the user id is read and the device list is
     * requested.
     */
    public void onEventMainThread(DataBootstrapEvent event) {
        Logger.flush();
        if (event.type == 0) {
            userId = WearableCameraApplication.getInstance().getUserSession().getUserInfo().userId;
            requestDeviceList();
            // markNotInitialized right after startTask makes this run once per
            // initialization.
            if (WearableCameraApplication.getInstance().isInitialized()) {
                WearableCameraApplication.getInstance().getDeviceManager().startTask(4, currentDeviceId);
                WearableCameraApplication.getInstance().markNotInitialized();
            }
        } else {
            Logger.warn(TAG, "Invalid event " + event.toString());
        }
    }

    /**
     * Set false on every item tap and true when a password is confirmed; read when an ERROR_AUTH
     * result arrives.
     */
    boolean authRetry = false;

    /**
     * Posted 500 ms after the splash reveal animation starts.
     */
    final Runnable delayedShowTask = new ShowContentRunnable(this);

    public final void showContent() {
        Logger.flush();
        contentContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Shared by every loading dialog created in connectDevice.
     */
    private TimeoutListener timeoutListener = new TimeoutCallback(this);

    /**
     * Debug trace of the fragment state.
     */
    void logState() {
        Logger.flush();
    }

    /**
     * The list arrives later as a type-11 RequestChangedEvent carrying this id.
     */
    private void requestDeviceList() {
        Logger.flush();
        listRequestId = WifiDeviceManager.getInstance().getWifiInfo();
    }

    /**
     * The outcome arrives later as a type-6 RequestChangedEvent carrying this id.
     */
    void deleteDevice(DevInfo device) {
        deleteRequestId = WifiDeviceManager.getInstance().deleteDevice(device);
    }

    @Override
    public void onClick(View v) {
        // The add button opens the wizard, and the settings button opens AppSettingActivity with
        // the right-slide transition.
        switch (v.getId()) {
            case R.id.connect_add_device:
                openWizard(getActivity());
                break;
            case R.id.app_setting:
                Activity activity = getActivity();
                startActivity(new Intent(activity, AppSettingActivity.class));
                activity.overridePendingTransition(R.anim.activity_slide_right_enter, R.anim.activity_slide_right_exit);
        }
    }

    /**
     * Maps an update key to its message and action; null or any unknown key keeps the generic
     * "has_update" message and the "default" action, which is the case when several updates are
     * pending.
     */
    private void showUpdateDialog(String firmwareType) {
        int messageInt = R.string.has_update;
        String actionStr = "default";
        if ("has_camera_update".equals(firmwareType)) {
            messageInt = R.string.has_camera_firmware_update_info;
            actionStr = "action_camera_update";
        } else if ("has_app_update".equals(firmwareType)) {
            messageInt = R.string.has_app_update_info;
            actionStr = "action_app_update";
        } else if ("has_dock_update".equals(firmwareType)) {
            messageInt = R.string.has_dock_firmware_update_info;
            actionStr = "action_dock_update";
        }
        // The dialog is built on the first call only, so later calls show it again with the first
        // message and action.
        if (updateDialog == null) {
            updateDialog = new UpdateDialog(getActivity(), messageInt, actionStr, updateInfo);
        }
        if (!updateDialog.isShowing()) {
            updateDialog.show();
        }
    }

    /**
     * Called after each update-check event and when the splash ends, so the prompt appears on
     * whichever comes last. Nothing is shown before the splash completes, or unless exactly 3
     * checks have arrived; none pending shows nothing, one pending shows its own dialog, and two
     * or more show the generic dialog.
     */
    final void maybeShowUpdates() {
        if (!splashCompleted) {
            Logger.warn(TAG, "splash video is not completed");
            return;
        }
        Logger.flush();
        if (checkCount == 3) {
            int size = pendingUpdates.size();
            if (size == 0) {
                Logger.flush();
            } else if (size > 1) {
                showUpdateDialog(null);
            } else if (size == 1) {
                showUpdateDialog((String)pendingUpdates.get(0));
            }
        }
    }

    /**
     * Puts connected devices first when updateDeviceList sorts the list.
     */
    private final Comparator deviceComparator = new DeviceComparator(this);

    /**
     * A tap starts a fresh attempt: authRetry is reset and the device is connected without a
     * password.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Logger.flush();
        authRetry = false;
        selectedDevice = (DevInfo) devices.get(position);
        Logger.flush();
        connectDevice(selectedDevice.ssid, null);
    }

    /**
     * Reuses the current connection when the current account is connected, its session is ready,
     * and its device's WLAN MAC matches the selected device; otherwise it starts a Wi-Fi connect
     * and shows a new loading dialog. selectedDevice must be set before the call.
     */
    void connectDevice(String ssid, String password) {
        DevInfo device = selectedDevice;
        DeviceContext context = WearableCameraApplication.getInstance().getCurrentAccount();
        boolean flag = context != null && context.isConnected() && context.isSessionReady();
        if (flag) {
            if (!context.getDeviceBean().getWlanMac().equals(device.getWlanMac())) {
                Logger.flush();
                flag = false;
            }
        }
        if (flag) {
            Logger.info(TAG, "DevContext is connected");
            OnboardNavigator.launchEntry(getActivity());
        } else {
            // The returned id lets the RequestChangedEvent handler ignore results from earlier
            // attempts.
            onboardRequestId = WifiDeviceManager.getInstance().connectWifi(ssid, password);
            dismissPasswordDialog();
            // The old loading dialog has its timeout listener removed and is closed before a fresh
            // one replaces it.
            if (loadingDialog != null) {
                loadingDialog.setTimeoutListener(null);
                loadingDialog.dismiss();
            }
            loadingDialog = new LoadingDialog(getActivity(), (byte) 0);
            loadingDialog.setTimeoutListener(timeoutListener);
            loadingDialog.show();
        }
    }

    /**
     * Any open password dialog is closed first; the new dialog's confirm button reconnects through
     * PasswordConfirmListener.
     */
    void showPasswordDialog(Activity activity, String ssid) {
        dismissPasswordDialog();
        passwordDialog = new WifiPasswordDialog(activity, new PasswordConfirmListener(this), ssid);
        passwordDialog.show();
    }

    /**
     * The device last tapped or long-pressed; read by the connect, password, delete and
     * wizard-launch paths.
     */
    DevInfo selectedDevice;

    /**
     * Closes the delete dialog and deletes the currently selected device.
     */
    private View.OnClickListener deleteListener = new View.OnClickListener() {
        public void onClick(View v) {
            Logger.flush();
            deleteDialog.dismiss();
            deleteDevice(selectedDevice);
        }
    };

    /**
     * A connected device cannot be deleted, so its long press is consumed without a dialog;
     * returning true also keeps a normal item click from firing.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        Logger.flush();
        selectedDevice = (DevInfo) devices.get(position);
        if (selectedDevice.connected) {
            Logger.flush();
            return true;
        }
        // The delete confirmation dialog is built once and reused; only its selectedDevice changes
        // between uses.
        if (deleteDialog == null) {
            deleteDialog = new TPAlertDialog(getActivity(), 1).setMessageRes(R.string.main_connect_dialog_title_delete_device)
                    .setSubMessageRes(R.string.main_connect_dialog_msg_delete_device)
                    .setSecondButtonTextRes(R.string.setting_dialog_btn_positive)
                    .setFirstButtonTextRes(R.string.setting_dialog_btn_negative).setSecondButtonListener(new ConfirmClickListener(this));
            deleteDialog.setCancelable(true);
        }
        if (!deleteDialog.isShowing()) {
            deleteDialog.show();
        }
        return true;
    }

    private final MediaPlayer.OnCompletionListener videoCompletionListener = new VideoCompletionListener(this);

    /**
     * Hides the discovery spinner; called at view setup, when discovery reports state 1, and when
     * the view is destroyed.
     */
    private void hideProgress() {
        Logger.flush();
        if (discoverProgressBar.getVisibility() != View.GONE) {
            discoverProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Makes the next onStart play the splash video again.
     */
    public static void resetSplashState() {
        splashPlayed = false;
    }
}
