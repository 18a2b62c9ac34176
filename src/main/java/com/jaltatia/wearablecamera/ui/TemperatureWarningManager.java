package com.jaltatia.wearablecamera.ui;

import android.content.Context;

import com.jaltatia.wearablecamera.R;
import com.jaltatia.wearablecamera.core.BatteryTemperatureEvent;
import com.jaltatia.wearablecamera.core.DeviceContext;
import com.jaltatia.wearablecamera.ui.view.TPAlertDialog;
import com.jaltatia.wearablecamera.utils.Logger;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * Display a warning dialog when the device reports a temperature exception.
 */
public class TemperatureWarningManager {

    private static final String LOG_TAG = TemperatureWarningManager.class.getSimpleName();

    /**
     * Built on the first warning and kept after dismissal. release dismisses it and drops it.
     */
    protected TPAlertDialog busyDialog;
    private DeviceContext deviceContext;
    private Reference contextRef;

    /**
     * Release to prevent leaking.
     */
    public final void release() {
        if (busyDialog != null && busyDialog.isShowing()) {
            busyDialog.dismiss();
        }
        busyDialog = null;
        contextRef = null;
        if (deviceContext != null) {
            // Paired with addEventListener in attach. This is a different registration from the
            // busy manager's.
            deviceContext.getDeviceMonitor().unsubscribeIfPresent(this);
            deviceContext = null;
        }
    }

    /**
     * Attach a UI host and a valid device context to enable the functionality.
     *
     * @param change a valid UI context
     * @param dev    the context
     */
    public final void attach(Context change, DeviceContext dev) {
        if (change == null) {
            throw new NullPointerException();
        }
        if (dev == null) {
            throw new NullPointerException();
        }
        // Weak, so the manager never keeps the UI alive. Once it is cleared, warnings only log.
        contextRef = new WeakReference<Context>(change);
        deviceContext = dev;
        deviceContext.getDeviceMonitor().subscribeIfAbsent(this);
    }

    /**
     * Handle the temperature warning event.
     */
    public void onEventMainThread(BatteryTemperatureEvent event) {
        String logMessage = "onEventMainThread " + event.toString();
        Logger.flush();

        deviceContext.removeStickyEvent(event);

        if (contextRef == null) {
            Logger.flush();
            return;
        }

        Context uiContext = (Context) contextRef.get();
        if (uiContext == null) {
            Logger.flush();
            return;
        }

        // Built on the attached context at the first warning. Later warnings reuse it, and the show check prevents
        // stacking.
        if (busyDialog == null) {
            busyDialog = new TPAlertDialog(uiContext, 0, 0);
            busyDialog.setMessageRes(R.string.device_temperature_exception);
            busyDialog.getFirstButton().setText(R.string.device_temperature_exception_ok);
            busyDialog.setFirstButtonListener(new TemperatureDialogClickListener(this));
        }

        if(!busyDialog.isShowing())
            busyDialog.show();
    }
}
