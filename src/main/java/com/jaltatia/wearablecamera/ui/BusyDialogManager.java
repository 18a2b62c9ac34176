package com.jaltatia.wearablecamera.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.widget.TextView;

import com.jaltatia.wearablecamera.R;
import com.jaltatia.wearablecamera.core.DeviceContext;
import com.jaltatia.wearablecamera.core.TaskChangedEvent;
import com.jaltatia.wearablecamera.core.beans.TaskInfo;
import com.jaltatia.wearablecamera.utils.Logger;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * Show up a {@link android.app.Dialog} to tell the user that the device is currently busy.
 * <p/>
 * {@link #attach(android.content.Context, com.jaltatia.wearablecamera.core.DeviceContext,
 * DeviceBusyListener)} should be invoked to attach the manager to a specific device context. It
 * requires the context would not be {@code null}.
 */
public class BusyDialogManager {

    private static final String LOG_TAG = BusyDialogManager.class.getSimpleName();
    private DeviceContext deviceContext;
    /**
     * Weak, so an attached manager never keeps the UI alive. Once it is cleared, events only log.
     */
    private Reference contextRef;
    private Dialog dialog;
    private TextView messageView;
    private DeviceBusyListener listener;
    /**
     * Flag to enable dialog being shown.
     */
    private boolean enabled = true;

    /**
     * The dialog is kept after dismissal and reused on the next busy event.
     */
    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Release the manager to prevent memory leaks.
     */
    public final void release() {
        // May be called repeatedly or before any attach. Every step checks for null.
        dismissDialog();
        dialog = null;
        messageView = null;
        contextRef = null;
        if (deviceContext != null) {
            deviceContext.getDeviceMonitor().unsubscribeIfPresent(this);
            deviceContext = null;
        }
        listener = null;
    }

    /**
     * Attach the manager to a UI host and a valid device context.
     *
     * @param change a valid UI context
     * @param dev    the context
     */
    public final void attach(Context change, DeviceContext dev, DeviceBusyListener l) {
        // Fails fast on either null argument. A null here would only surface later, inside event
        // handling.
        if (change == null) {
            throw new NullPointerException();
        }
        if (dev == null) {
            throw new NullPointerException();
        }
        contextRef = new WeakReference<Context>(change);
        deviceContext = dev;
        listener = l;
        deviceContext.getDeviceMonitor().subscribeIfAbsent(this);
    }

    /**
     * Enable or disable showing the dialog.
     */
    public final void setEnabled(boolean flag) {
        enabled = flag;
    }

    /**
     * Handle the event when the remote device status changed.
     */
    public void onEventMainThread(TaskChangedEvent event) {
        String logMessage = "onEventMainThread " + event.toString();
        Logger.flush();

        // Events before attach or after release are dropped, including the listener call.
        if (contextRef == null) {
            Logger.flush();
            return;
        }

        Context uiContext = (Context) contextRef.get();
        if (uiContext == null) {
            Logger.flush();
            return;
        }

        boolean running = event.info.isRunning();
        // When disabled, a running task hides any dialog already shown.
        boolean needShow = running && enabled;
        if (needShow) {
            TaskInfo taskInfo = event.info;
            // The view and dialog are built on the first context seen after attach and reused
            // until release.
            if (messageView == null) {
                messageView = new TextView(uiContext);
                messageView.setTextColor(Color.WHITE);
                messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            }

            if (dialog == null) {
                dialog = new Dialog(uiContext, R.style.dialog_translucent);
                dialog.setCancelable(false);
                // Not cancellable. Back goes to the key listener instead.
                dialog.setOnKeyListener(new BusyDialogKeyListener(this, uiContext));

                dialog.setContentView(messageView);
            }
            // The generic busy text stays for any task type not listed. Checks run in order and
            // the first match wins.
            String message = uiContext.getString(R.string.liveview_dialog_dev_busy);
            String type = taskInfo.type;

            if (taskInfo.isSingle()) {
                message = uiContext.getString(R.string.liveview_dialog_single_capturing);
            } else if (taskInfo.isBurst()) {
                message = uiContext.getString(R.string.liveview_dialog_burst_capturing);
            } else if (taskInfo.isRecord()) {
                message = uiContext.getString(R.string.liveview_dialog_recording);
            } else if ("elapsed".equals(type)) {
                message = uiContext.getString(R.string.liveview_dialog_elapsing);
            } else if ("format".equals(type)) {
                message = uiContext.getString(R.string.liveview_dialog_format);
            } else if ("backup".equals(type)) {
                message = uiContext.getString(R.string.liveview_dialog_backup);
            } else if (taskInfo.isUpdate()) {
                message = uiContext.getString(R.string.liveview_dialog_upgrading);
            } else if ("connect_pc".equals(type)) {
                // Only the PC connection text is formatted by the device context.
                message = deviceContext.getFormattedString(uiContext,
                        R.string.liveview_dialog_pc_conn);
            }

            messageView.setText(message);
            if (!dialog.isShowing()) {
                dialog.show();
            }
        } else {
            dismissDialog();
        }
        // Runs for every event that passed the context checks, busy or idle, after the dialog
        // update.
        if (listener != null) {
            listener.onDeviceStatusChanged(event);
        }
    }
}
