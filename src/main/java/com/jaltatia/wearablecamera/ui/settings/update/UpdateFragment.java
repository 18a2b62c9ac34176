/*
 * Screen for one app, firmware or dock update that acts as the UpdateView for a chain of
 * presenters. onCreateView reads the arguments, sets the title, takes a fresh requestId and
 * registers an UpdateEventSubscriber. onActivityCreated then sends a request tagged with that id,
 * and the subscriber's reply sets updateInfo, the views and the first presenter. Button clicks go
 * to the current presenter, delete-icon clicks open a confirm dialog, and presenters move the flow
 * on through switchPresenter. The subscription ends in onDestroyView and the presenter is detached
 * in onDestroy.
 */
package com.jaltatia.wearablecamera.ui.settings.update;

import android.animation.Animator;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import com.jaltatia.wearablecamera.R;
import com.jaltatia.wearablecamera.app.WearableCameraApplication;
import com.jaltatia.wearablecamera.core.DeviceContext;
import com.jaltatia.wearablecamera.core.beans.DevInfo;
import com.jaltatia.wearablecamera.ui.BaseActivity;
import com.jaltatia.wearablecamera.ui.FragmentAnimator;
import com.jaltatia.wearablecamera.ui.settings.AppSettingActivity;
import com.jaltatia.wearablecamera.ui.settings.CameraSettingActivity;
import com.jaltatia.wearablecamera.ui.view.TPAlertDialog;
import com.jaltatia.wearablecamera.update.TaskMessage;
import com.jaltatia.wearablecamera.update.UpdateHelper;
import com.jaltatia.wearablecamera.update.UpdateInfo;
import com.jaltatia.wearablecamera.update.UpdateManager;
import com.jaltatia.wearablecamera.utils.Logger;

public class UpdateFragment extends Fragment implements View.OnClickListener, UpdateView {
    public static final String TAG = UpdateFragment.class.getSimpleName();
    /**
     * Host activity, set in onCreateView; presenters cast it to Activity.
     */
    Context context;
    /**
     * Value of the type argument, appsetting or camerasetting; it picks the title's host class and
     * the delete icon view.
     */
    String settingType;
    int updateType;  //升级模块 1:apk  2:firmware  3:dock
    UpdateHelper updateController;
    /**
     * Tags the request sent in onActivityCreated; the subscriber acts only on replies with this
     * id.
     */
    int requestId;
    /**
     * This view and the next three are set by UpdateEventSubscriber when the reply arrives, and
     * are null before that.
     */
    ImageView deleteImage;
    TextView downloadedText;
    TextView updateButton;
    ProgressBar progressBar;
    private TPAlertDialog confirmDialog;
    /**
     * Created in the constructor so that it exists before onCreateView registers it.
     */
    private Object eventSubscriber;
    private DevInfo deviceInfo;

    UpdateInfo updateInfo;
    /**
     * Current step of the update flow; null until the first reply, then replaced through
     * switchPresenter and DeleteConfirmListener.
     */
    BaseUpdateController presenter;

    public UpdateFragment() {
        eventSubscriber = new UpdateEventSubscriber(this);
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        // FragmentAnimator supplies the animator; a null result falls back to the platform
        // default.
        Animator animator = FragmentAnimator.createAnimator(this, transit, enter, nextAnim);
        if (animator == null) {
            animator = super.onCreateAnimator(transit, enter, nextAnim);
        }
        return animator;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // queue a request tagged with this fragment's id; the reply arrives through the event subscriber
        UpdateManager manager = updateController.manager;
        // Uses updateController and requestId set in onCreateView, which runs before
        // onActivityCreated; arg carries requestId and value carries updateType.
        TaskMessage message = new TaskMessage();
        message.arg = requestId;
        message.value = updateType;
        message.type = 11;
        manager.handler.dispatchRequest(message);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting_update, container, false);
        context = getActivity();
        updateController = WearableCameraApplication.getInstance().getDeviceManager();
        Bundle bundle = getArguments();
        // Without an updateType argument, the type stays 0, no title is set, and settingType and
        // deviceInfo stay null.
        if (bundle != null && bundle.containsKey("updateType")) {
            settingType = bundle.getString("type");
            deviceInfo = (DevInfo) bundle.getSerializable("devinfo");
            updateType = bundle.getInt("updateType");
            // Type 1 expects an AppSettingActivity host, while types 2 and 3 pick the host class
            // from settingType; a different host fails the cast.
            switch (updateType) {
                case 1:
                    ((AppSettingActivity) getActivity()).setTitleText(getString(R.string.setting_update_title_app));
                    break;
                case 2:
                    if ("appsetting".equals(settingType)) {
                        ((AppSettingActivity) getActivity()).setTitleText(getString(R.string.setting_update_title_firmware));
                    } else {
                        ((CameraSettingActivity) getActivity()).setTitleText(getString(R.string.setting_update_title_firmware));
                    }
                    break;
                case 3:
                    if ("appsetting".equals(settingType)) {
                        ((AppSettingActivity) getActivity()).setTitleText(getString(R.string.setting_update_title_dock));
                    } else {
                        ((CameraSettingActivity) getActivity()).setTitleText(getString(R.string.setting_update_title_dock));
                    }
                    break;

                default:
                    Logger.error(TAG, "Unsupported update type " + updateType);
            }
        }
        // Taken before registering, so the subscriber's id check has its value when replies
        // arrive.
        requestId = WearableCameraApplication.getInstance().nextRequestId();
        // Paired with the unregister of eventSubscriber in onDestroyView. The subscriber writes
        // this fragment's fields.
        EventBus.getDefault().register(eventSubscriber);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_update_button:
                // The button's listener is set together with presenter in UpdateEventSubscriber,
                // so presenter exists by the time a click lands here.
                presenter.onClick(v);
                break;
            case R.id.appsetting_delete_imgvu:
            case R.id.nvg_opt_img:
                showDeleteDialog();
                break;
        }
    }
    private void showDeleteDialog() {
        // Starts from a fallback string for unknown types; types 1 to 3 replace it with their own
        // message.
        int msgId = R.string.setting_app_dialog_title_delete_new_firmware;
        switch (updateType) {
            case 1:
                msgId = R.string.setting_app_dialog_msg_delete_new_App;
                break;
            case 2:
                msgId = R.string.setting_app_dialog_msg_delete_new_firmware;
                break;
            case 3:
                msgId = R.string.setting_app_dialog_msg_delete_new_dock;
                break;
            default:
                break;
        }

        // Built once with the first message and reused after that, so the message stays fixed
        // after the first show.
        if (confirmDialog == null) {
            confirmDialog = new TPAlertDialog(getActivity(), 0)
                    .setMessageRes(msgId)
                    .setSecondButtonTextRes(R.string.setting_dialog_btn_positive)
                    .setFirstButtonTextRes(R.string.setting_dialog_btn_negative)
                    .setSecondButtonListener(new DeleteConfirmListener(this, (byte) 0));
        }

        if (!(confirmDialog.isShowing())) {
            confirmDialog.show();
        }
    }

    @Override
    public void onDestroy() {
        if (deleteImage != null) deleteImage.setVisibility(View.GONE);
        // Lets the current presenter undo its attach, for example unregistering from EventBus or
        // dismissing its dialog.
        if(presenter!=null) presenter.onDetach();
        // With updateButton null, setStatusText and setButtonEnabled do nothing afterwards.
        updateInfo = null;
        progressBar = null;
        updateButton = null;
        if (confirmDialog != null) {
            confirmDialog.dismiss();
            confirmDialog = null;
        }
        super.onDestroy();
    }

    @Override
    public final ProgressBar getProgressBar() {
        return progressBar;
    }

    @Override
    public final void switchPresenter(int state) {
        switch (state) {
            case 1:
                presenter = presenter.chainTo(new AppUpdatePresenter(presenter.params));
                break;
            case 2:
                presenter = presenter.chainTo(new UpdateInstallController(context,this,updateInfo));
                break;
            case 3:
                presenter = presenter.chainTo(new RestartOnboardPresenter(presenter.params));
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops replies once the view is gone, since the subscriber writes into this fragment's
        // views.
        EventBus.getDefault().unregister(eventSubscriber);
    }

    @Override
    public final void setStatusText(String message) {
        if (updateButton != null) {
            updateButton.setText(message);
        }
    }

    @Override
    public final void setButtonEnabled(boolean enabled) {
        if (updateButton != null) {
            updateButton.setEnabled(enabled);
        }
    }

    @Override
    public final void setHostEnabled(boolean enabled) {
        final Activity activity = getActivity();
        // Only a BaseActivity host has these switches; any other host is left unchanged.
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).setDialogEnabled(enabled);
            ((BaseActivity) activity).setDelegateBusyDialogEnabled(enabled);
        }
    }

    @Override
    public final boolean isDeviceOnline() {
        // Online means a current account exists and reports itself connected.
        final DeviceContext account = WearableCameraApplication.getInstance().getCurrentAccount();
        return account != null && account.isConnected();
    }

    @Override
    public final void showProgress() {
        // Shows the downloaded label and delete icon with a full bar, 100 out of 100.
        deleteImage.setVisibility(View.VISIBLE);
        downloadedText.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setMax(100);
        progressBar.setProgress(100);
    }

    @Override
    public final DevInfo getDeviceInfo() {
        return deviceInfo;
    }
}
