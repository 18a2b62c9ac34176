/*
 * Shows the manual Wi-Fi setup form with SSID and password fields, and implements WifiSetupView so
 * that WifiSetupPresenter can drive it. The presenter is created in onCreate, given the device's
 * system module in onStart and started with beginConnect in onResume. Its events are unregistered
 * in onPause, it is stopped in onStop, and it is detached and cleared in onDestroy. Clicks flow
 * from onClick into presenter.connect or togglePasswordVisibility, while the presenter calls back
 * into the show and dismiss methods for errors, the loading dialog, the failure dialog and the
 * lose-connection warning. The package-private fields are read and changed directly by the small
 * listener classes in this package.
 */
package com.jaltatia.wearablecamera.ui.onboard.connect;

import android.animation.Animator;
import android.app.Activity;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltatia.wearablecamera.R;
import com.jaltatia.wearablecamera.ui.BaseActivity;
import com.jaltatia.wearablecamera.ui.FragmentAnimator;
import com.jaltatia.wearablecamera.ui.ToastUtils;
import com.jaltatia.wearablecamera.ui.live.MainActivity;
import com.jaltatia.wearablecamera.ui.onboard.OnboardActivity;
import com.jaltatia.wearablecamera.ui.onboard.view.WifiEditText;
import com.jaltatia.wearablecamera.ui.onboard.view.WifiInputWatcher;
import com.jaltatia.wearablecamera.ui.view.LoadingDialog;
import com.jaltatia.wearablecamera.ui.view.TPAlertDialog;
import com.jaltatia.wearablecamera.ui.view.TimeoutListener;
import com.jaltatia.wearablecamera.utils.CommonUtils;

public class WifiSetupFragment extends Fragment implements View.OnClickListener,WifiSetupView{


    /**
     * Passed unchanged to presenter.connect on each connect click.
     */
    protected boolean keyboardShown;
    /**
     * Is the setup view currently displayed in portrait or landscape format
     */
    boolean landscape;

    /**
     * Root of the form. KeyboardLayoutListener and PasswordFocusListener scroll it in landscape.
     */
    LinearLayout rootLayout;

    protected WifiSetupPresenter presenter;

    private WifiEditText ssidEdit;
    WifiEditText pwdEdit;
    /**
     * Vertical scroll in pixels used in landscape, computed in setupViews from 56 dp via
     * CommonUtils.dipToPx.
     */
    int scrollOffset;

    /**
     * Kept so onDestroyView can unregister the same instance; it stays null in portrait, where no
     * listener is added.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    TextView ssidError;

    TextView pwdError;

    /**
     * Set by showLoadingDialog and cleared only when dismissLoadingDialog closes a showing dialog;
     * while it is non-null, showLoadingDialog creates nothing new.
     */
    private LoadingDialog loadingDialog;

    /**
     * One timeout listener serves every loading dialog; when a dialog times out, it makes the
     * presenter refresh the view.
     */
    private TimeoutListener dialogCallback= new ConnectCallbackListener(this);

    private TPAlertDialog connectFailDialog;

    private DisplayMetrics displayMetrics;


    /**
     * Built on the first call to showLoseConnectDialog and reused after that; onDestroy dismisses
     * it and clears it if it is showing.
     */
    private TPAlertDialog loseConnectDialog;


    /**
     * makeRestartActivityTask sets the new-task and clear-task flags, so OnboardActivity becomes
     * the root of a fresh task. The calling activity is then finished, and the slide-right
     * animation is applied.
     */
    protected static void restartOnboarding(Activity activity){
        Intent intent = Intent.makeRestartActivityTask(
                new ComponentName(activity.getApplicationContext(), OnboardActivity.class));
        activity.startActivity(intent);
        activity.finish();
        activity.overridePendingTransition(R.anim.activity_slide_right_enter, R.anim.activity_slide_right_exit);
    }

    private void dismissConnectFailDialog() {
        // Only a dialog that is showing is dismissed and dropped; a hidden one keeps its
        // reference.
        if (connectFailDialog != null && connectFailDialog.isShowing()) {
            connectFailDialog.dismiss();
            connectFailDialog = null;
        }
    }

    @Override
    public void openMainScreen() {
        final Activity activity = getActivity();
        // getActivity() returns null once the fragment is detached; in that case the main screen
        // is not opened.
        if (activity != null) {
            Intent intent = new Intent(getActivity(), MainActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("type", "normal");
            intent.putExtras(bundle);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.activity_slide_right_enter, R.anim.activity_slide_right_exit);
        }
    }

    @Override
    public void showTip(int resourceId) {
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            // Both R.id.nvg_fin_tv and R.id.main_next submit the current SSID and password text,
            // together with keyboardShown, to the presenter.
            case R.id.nvg_fin_tv:
            case R.id.main_next:
                presenter.connect(keyboardShown,ssidEdit.getText().toString(),pwdEdit.getText().toString());
                break;
            case R.id.setting_wifi_newPwd_visibility_img: {
                ImageView imageView = (ImageView) v;
                v.getTag();
                // setupViews stores pwdEdit as this icon's tag, so the icon alone is passed on to
                // the presenter.
                presenter.togglePasswordVisibility(imageView);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created here rather than with the view, so it exists before onStart and
        // onResume call into it and it outlives any recreation of the view.
        presenter = new WifiSetupPresenter(this);
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        Animator animator = FragmentAnimator.createAnimator(this,transit, enter, nextAnim);
        return animator != null? animator : super.onCreateAnimator(transit, enter, nextAnim);
    }

    @Override
    public void onDestroy() {
        // The presenter is set to null so ConnectCallbackListener's null check skips refreshes
        // from a dialog that times out after destruction.
        presenter.detach();
        presenter = null;
        super.onDestroy();
        ((BaseActivity)getActivity()).setDialogEnabled(true);
        dismissLoadingDialog();
        dismissConnectFailDialog();

        if (loseConnectDialog != null && loseConnectDialog.isShowing()) {
            loseConnectDialog.dismiss();
            loseConnectDialog = null;
        }
    }

    @Override
    public void onDestroyView() {
        // Removes the landscape layout listener from the root's observer, so it does not keep
        // firing after this view tree is gone.
        if (layoutListener != null) {
            rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
        dismissConnectFailDialog();
        // The keyboard is hidden through this view's window token, which is taken while getView()
        // still returns the view, before super.onDestroyView.
        CommonUtils.hideKeyboard(getActivity(),getView().getWindowToken());
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // Events are unregistered while the fragment is paused; onResume calls beginConnect again.
        presenter.unregisterEvents();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.beginConnect();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The host must be a BaseActivity with a device context. On every start, the presenter
        // receives that device's system module.
        presenter.initConnect(((BaseActivity) getActivity()).getDeviceContext().getSystemModule());
    }

    @Override
    public void onStop() {
        presenter.stop();
        super.onStop();
    }
    protected void setupViews(View view){
        // Any orientation other than portrait, including an undefined one, is treated as
        // landscape.
        landscape = getActivity().getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT;
        rootLayout = (LinearLayout) view.findViewById(R.id.setting_wifi_root_layout);
        displayMetrics= new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The same 56 dp offset drives both KeyboardLayoutListener and PasswordFocusListener.
        scrollOffset = CommonUtils.dipToPx(displayMetrics, 56);
        // In landscape, scroll the layout while the keyboard is shown
        if (landscape) {
            layoutListener = new KeyboardLayoutListener(this, rootLayout);
            rootLayout.getViewTreeObserver()
                    .addOnGlobalLayoutListener(layoutListener);
        }
        /*
         * SSID
         */
        ssidEdit = (WifiEditText) view.findViewById(R.id.setting_wifi_ssid_et);
        ssidError = (TextView) view.findViewById(R.id.setting_ssid_error_tv);
        // Selecting all on focus means typing replaces an SSID that fillSsid put in.
        ssidEdit.setSelectAllOnFocus(true);
        // The SSID field and its watcher use type 0; the password field and its watcher use type
        // 1.
        ssidEdit.addTextChangedListener(new WifiInputWatcher(0, ssidError));
        ssidEdit.setType(0);
        ssidEdit.setPasteListener(new PasteSsidListener(this));
        ssidEdit.setOnFocusChangeListener(new SsidFocusListener(this));
        // password
        pwdEdit = (WifiEditText) view.findViewById(R.id.setting_wifi_pwd_et);
        pwdError = (TextView) view.findViewById(R.id.setting_psw_error_tv);
        // The Boolean tag must exist before the toggle below, which reads it with an unchecked
        // cast.
        pwdEdit.setTag(false);
        pwdEdit.setType(1);
        pwdEdit.setPasteListener(new PastePasswordListener(this));
        pwdEdit.addTextChangedListener(new WifiInputWatcher(1, pwdError));
        pwdEdit.setOnFocusChangeListener(new PasswordFocusListener(this));

        final ImageView imageView = (ImageView) view.findViewById(R.id.setting_wifi_newPwd_visibility_img);
        imageView.setOnClickListener(this);
        imageView.setTag(pwdEdit);
        // The first toggle reads false, so it flips the tag to true, shows the invisible icon and
        // sets a masked password input type; the form therefore opens with the password hidden.
        togglePasswordVisibility(imageView, pwdEdit);

        if (landscape) {
            final WindowManager wm = getActivity().getWindowManager();
            // In landscape, each field row is sized to the display height minus 30 dp. Each error
            // line is indented by half the width left beside a row. Example: a 1920x1080 display
            // with a 60 px margin gives 1020 px rows and an indent of (1920-1080+60)/2 = 450,
            // which equals (1920-1020)/2.
            int height = wm.getDefaultDisplay().getHeight();
            int width = wm.getDefaultDisplay().getWidth();
            final RelativeLayout ssidLayout = (RelativeLayout) getView().findViewById(R.id.setting_wifi_ssid_layout);
            final RelativeLayout pswLayout = (RelativeLayout) getView().findViewById(R.id.setting_wifi_psw_layout);
            final int margin = CommonUtils.dipToPx(displayMetrics, 30);
            LinearLayout.LayoutParams ssidParams = (LinearLayout.LayoutParams) ssidLayout.getLayoutParams();
            ssidParams.width = height -margin;

            ssidLayout.setLayoutParams(ssidParams);

            LinearLayout.LayoutParams pswParams = (LinearLayout.LayoutParams) pswLayout.getLayoutParams();
            pswParams.width = height -margin;
            pswLayout.setLayoutParams(pswParams);

            LinearLayout.LayoutParams ssidErrorParams = (LinearLayout.LayoutParams) ssidError.getLayoutParams();
            ssidErrorParams.leftMargin = (width -height + margin)/2;
            ssidError.setLayoutParams(ssidErrorParams);

            LinearLayout.LayoutParams pswErrorParams = (LinearLayout.LayoutParams) pwdError.getLayoutParams();
            pswErrorParams.leftMargin = (width -height + margin)/2;
            pwdError.setLayoutParams(pswErrorParams);
        }
    }

    @Override
    public final void togglePasswordVisibility(ImageView imageView, EditText pwdEdit) {
        // The tag is read before it is flipped. A false tag gives the invisible icon and the
        // masked type; a true tag gives the visible icon and the visible-password type.
        final boolean pwdVisibility = (Boolean)pwdEdit.getTag();
        pwdEdit.setTag(!pwdVisibility);
        imageView.setImageResource(pwdVisibility ? R.drawable.icon_appsetting_pwd_visible: R.drawable.icon_appsetting_pwd_invisible);
        pwdEdit.setInputType(pwdVisibility? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Puts the cursor at the end of the text after the input type changes.
        pwdEdit.setSelection(pwdEdit.getText().length());
    }

    @Override
    public final void fillSsid(String ssid) {
        // Only an empty field is filled, so an SSID the user has typed is never replaced by the
        // presenter's value.
        if(TextUtils.isEmpty(ssidEdit.getText())) {
            ssidEdit.setText(ssid);
            ssidEdit.setSelection(ssidEdit.getText().length());

        }
    }

    @Override
    public final void showLoadingDialog() {
        // Does nothing while a dialog is held. The dialog uses the long timeout, and when it
        // expires, dialogCallback refreshes the presenter.
        if (loadingDialog == null) {
            loadingDialog= new LoadingDialog(getActivity(), getString(R.string.setting));
            loadingDialog.useLongTimeout();
            loadingDialog.setTimeoutListener(dialogCallback);
            loadingDialog.show();
        }
    }

    @Override
    public final void showPasswordError(int res) {

        pwdError.setVisibility(View.VISIBLE);
        // Stays visible until a focus change or a later connect attempt hides it.
        pwdError.setText(res);
    }

    @Override
    public final void showConnecting() {
        // Clears both error lines and turns off the activity's dialogs until onDestroy turns them
        // on again. It then changes the loading dialog's message, so showLoadingDialog must
        // already have created that dialog.
        pwdError.setVisibility(View.GONE);
        ssidError.setVisibility(View.GONE);
        BaseActivity baseActivity = (BaseActivity) getActivity();
        baseActivity.setDialogEnabled(false);
        // The text comes from the device context, which formats the connecting string for the
        // current device.
        String deviceModel = baseActivity.getDeviceContext().getFormattedString(baseActivity, R.string.connecting);
        loadingDialog.setMessage(deviceModel);
    }

    @Override
    public final void showSsidError(int res) {
        ssidError.setVisibility(View.VISIBLE);
        ssidError.setText(res);
    }

    @Override
    public final void showConnectFailDialog() {
        connectFailDialog = new TPAlertDialog(getActivity(), 0, 0);
        // Not cancelable, so the only way out is the reconnect button, and
        // ConnectFailDialogListener restarts onboarding from there.
        connectFailDialog.setCancelable(false);
        connectFailDialog.setMessageRes(R.string.connect_fail);
        connectFailDialog.setFirstButtonTextRes(R.string.reconnect);
        connectFailDialog.setFirstButtonListener(new ConnectFailDialogListener(this));
        connectFailDialog.show();
    }

    @Override
    public final void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public final void showConnectTimeout() {
        // A timeout closes the loading dialog first and then shows the failure dialog in its
        // place.
        dismissLoadingDialog();
        showConnectFailDialog();
    }

    @Override
    public final void showLoseConnectDialog() {
        if (loseConnectDialog == null) {
            BaseActivity baseActivity = (BaseActivity) getActivity();
            String deviceModel = baseActivity.getDeviceContext().getFormattedString(baseActivity,R.string.set_wifi_will_lost_connect);

            loseConnectDialog = new TPAlertDialog(baseActivity, 0, 1);
            // Cancelable: the first button only dismisses, and the second dismisses and retries
            // through the presenter.
            loseConnectDialog.setCancelable(true);
            loseConnectDialog.setMessage(deviceModel);
            loseConnectDialog.setFirstButtonTextRes(R.string.cancel);
            loseConnectDialog.setSecondButtonTextRes(R.string.set_wifi_dialog_sure);
            loseConnectDialog.setFirstButtonListener(new DialogCancelListener(this));
            loseConnectDialog.setSecondButtonListener(new ConnectCancelListener(this));
        }
        // The shared instance is shown only when it is hidden, so repeated calls never stack
        // dialogs.
        if (!loseConnectDialog.isShowing()) {
            loseConnectDialog.show();
        }
    }

    @Override
    public final void clearFocus() {
        // Clearing both fields fires their focus listeners, which validates the password and
        // resets the landscape scroll.
        ssidEdit.clearFocus();
        pwdEdit.clearFocus();
    }

    @Override
    public final void showSettingFailed() {
        // A toast is used here, so this message needs no dialog and is independent of the
        // fragment's dialog state.
        ToastUtils.showResId(R.string.setting_dialog_title_failed);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setupViews runs after super.onViewCreated, by which point getView() already returns this
        // view, as its landscape branch relies on.
        setupViews(view);
    }

}
