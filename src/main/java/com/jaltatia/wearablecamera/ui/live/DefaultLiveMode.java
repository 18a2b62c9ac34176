/*
 * Builds its own LiveSession in the constructor and immediately runs start(), which loads the
 * camera info, the camera queue and the camera name from the core, then fills a fresh LiveState
 * and the view's two lists: capture modes with their labels, and delay values with their labels.
 * Delay entries come from the format setting's options when that setting is switchable, otherwise
 * from a fixed list. In landscape both lists are reversed before the view gets them. After setting
 * the preview size, the video source and the counters, start() resets the pending and retry fields
 * to -1 and marks the state clean; all other callbacks do nothing.
 */
package com.jaltatia.wearablecamera.ui.live;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.jaltatia.wearablecamera.R;
import com.jaltatia.wearablecamera.core.DeviceContext;
import com.jaltatia.wearablecamera.core.beans.OptionList;
import com.jaltatia.wearablecamera.core.beans.Setting;
import com.jaltatia.wearablecamera.ui.view.TPModeLayout;
import com.jaltatia.wearablecamera.utils.CommonUtils;

/**
 * Live mode that only sets up the session and the view; all callbacks are no-ops.
 */
public class DefaultLiveMode extends LivePresenter {

    /**
     * Construct the default live mode.
     * 
     * @param context UI context
     * @param view bounding layout whose subviews are to be updated
     * @param coreApi core library
     */
    public DefaultLiveMode(Context context, LiveView view, DeviceContext coreApi) {
        // The superclass gets no session; model is assigned on the next line, and it must be set
        // before start() runs, since start() reads it on almost every line.
        super(null);
        model = new LiveSession(context, view, coreApi);
        start();
    }

    /**
     * Read the setting value as a rate ("n" or "n/m", an "S" is ignored) and convert it to an
     * interval in milliseconds.
     * 
     * @param setting model state descriptor
     * @return interval in milliseconds, 500 if the value is missing or not a number
     */
    private static int parseIntervalMillis(Setting setting) {
        // Kept when the value is null or a part fails to parse; NumberFormatException is thrown
        // before any assignment, so the 500 survives.
        int startupDelay = 500;
        try {
            Object value = setting.getValue();
            if (null != value) {
                // Trace: "30" gives 1000 / 30 = 33, "5S" becomes "5" and gives 200, and "2/5"
                // gives 1000 * 5 / 2 = 2500, all in integer arithmetic.
                String[] fraction = String.valueOf(value).replace("S", "")
                        .split("/");
                if (fraction.length > 1) {
                    // Multiplying by 1000 before dividing keeps precision in integer math: "3/2"
                    // gives 666 here, while 2 / 3 * 1000 would give 0.
                    startupDelay = 1000 * Integer.valueOf(fraction[1]) / Integer.valueOf(fraction[0]);
                } else {
                    startupDelay = 1000 / Integer.valueOf(fraction[0]);
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return startupDelay;
    }

    /*
     * (non-Javadoc)
     * @see com.jaltatia.wearablecamera.ui.live.LivePresenter#start()
     */
    @Override
    public final void start() {
        // A new LiveState is created each time, so nothing from an earlier state carries over.
        model.currentState = new LiveState(model);

        // Fetch system info and seed state
        model.cameraInfo = model.coreApi.getSystemInfo();
        model.camera = model.coreApi.getSystemModule().getQueue();
        model.cameraId = model.coreApi.getCameraModule().getName();
        // Falls back to "record" when the extras hold no "mode" entry.
        model.currentState.resumeState = model.coreApi.getExtras().getString(
                "mode", "record");

        // qualityNames runs parallel to cameraInfo.captureModes. An entry matching none of the four
        // mode names stays null.
        model.qualityNames = new String[model.cameraInfo.captureModes.length];
        // qualityNames lines up with captureModes by index, for example {"single", "record",
        // "other"} gives {capture label, record label, null}.
        for (int i = 0; i < model.cameraInfo.captureModes.length; i++) {
            if (model.cameraInfo.captureModes[i].equals("single")) {
                model.qualityNames[i] = model.context.getResources().getString(R.string.liveview_mode_capture);
                continue;
            }
            if (model.cameraInfo.captureModes[i].equals("burst")) {
                model.qualityNames[i] = model.context.getResources().getString(R.string.liveview_mode_burst);
                continue;
            }
            if (model.cameraInfo.captureModes[i].equals("record")) {
                model.qualityNames[i] = model.context.getResources().getString(R.string.liveview_mode_record);
                continue;
            }
            if (model.cameraInfo.captureModes[i].equals("elapsed")) {
                model.qualityNames[i] = model.context.getResources().getString(R.string.liveview_mode_elapsed);
                continue;
            }
        }
        Setting elapsedSetting = model.camera.getFormat();
        OptionList list = model.camera.getFormat().getOptions();
        if(elapsedSetting.isSwitchable()){
            // Index 0 is reserved for the "delay_time" header, so options "1" and "3" give
            // modeNames {"delay_time", "1", "3"} and durationNames {label, "1s", "3s"}.
            model.modeNames = new String[list.getCount() + 1];
            model.durationNames = new String[list.getCount() + 1];
            model.modeNames[0] = "delay_time";
            model.durationNames[0] = model.context.getResources().getString(R.string.liveview_delay_time);
            for(int i = 0;i< list.getCount(); i++){
                String description = String.valueOf(list.getValue(i, ""));
                model.modeNames[i + 1] = description;
                model.durationNames[i + 1] = model.modeNames[i + 1] + "s";
            }
        }else{
            // Fallback when the format setting is not switchable: values "500" to "5000", labelled
            // 0.5s to 5s.
            model.modeNames = new String[] {
                    "delay_time", "500", "1000", "2000", "5000"
            };
            model.durationNames = new String[] {
                    model.context.getResources().getString(R.string.liveview_delay_time), "0.5s", "1s", "2s", "5s"
            };
        }
        // Must run before the preview sizing and the checked-mode steps below, which read
        // currentState.state.
        model.currentState.updateState(model.coreApi.getDeviceState());
        
        // "single" uses a 640x480 (4:3) video size; every other mode uses 432x240.
        // adjustPreviewSize gets the same pair with width and height swapped.
        if( "single".equals(model.currentState.state)){
            model.view.getVideoView().setVideoSize(640, 480);
            model.view.adjustPreviewSize( 480, 640);
        } else {
            model.view.getVideoView().setVideoSize(432, 240);
            model.view.adjustPreviewSize(240, 432);
        }
        
        // Labels and values are reversed together, so each label stays paired with its value at
        // the same index.
        if (!model.view.isPortrait()) {
            CommonUtils commonUtils = new CommonUtils();
            model.view.getModeList().setItems(commonUtils.reverseArray(model.qualityNames),
                    commonUtils.reverseArray(model.cameraInfo.captureModes));
            model.view.getModeItemList().setItems(commonUtils.reverseArray(model.durationNames),
                    commonUtils.reverseArray(model.modeNames));
        } else {
            model.view.getModeList().setItems(model.qualityNames, model.cameraInfo.captureModes);
            model.view.getModeItemList().setItems(model.durationNames, model.modeNames);
        }
        // Apply current system state
        model.view.getModeList().setItemVisibility("burst");
        model.view.getModeList().setItemChecked(model.currentState.state );
        model.view.getModeItemList().setItemCheckable("delay_time");
        int defaultDelayTime;
        // A null or "off" format value maps to a delay of 1; otherwise the value's text is parsed,
        // so "3" gives 3.
        if (model.coreApi.getSystemModule().getQueue().getFormat().getValue() == null || model.coreApi.getSystemModule().getQueue().getFormat().getValue().equals("off")) {
            defaultDelayTime = 1;
        }else{
            defaultDelayTime = Integer.parseInt(model.coreApi.getSystemModule().getQueue().getFormat().getValue().toString());
        }
        // The delay item is looked up by its string form, for example "1" when the format is off.
        model.view.getModeItemList().setItemChecked(String.valueOf(defaultDelayTime));
        model.view.setTimingText(defaultDelayTime);
        model.view.setCameraName(model.camera.getWifiSettings().ssid);
        // Shows the "preview not supported" hint when the camera info cannot preview the current
        // mode.
        if (!model.cameraInfo.supportsPreviewMode(model.currentState.state)) {
            model.view.showHint(model.context.getString(R.string.liveview_preview_not_support));
        }
        
        // Configure preview layout
        model.view.getVideoView().setUseTPMediaPlayer(true);
        model.view.getVideoView().setBlackOnStop(true);
        model.view.getVideoView().setVideoSource(model.cameraId);

        model.view.getModeList().setItemChecked(model.currentState.state );

        // The quality setting is turned into milliseconds, for example "30" gives 33 and a missing
        // value gives 500.
        model.currentState.lastStateType = parseIntervalMillis(model.camera.getQuality());
        model.currentState.errorCode = model.camera.getMaxCount();
        model.currentState.connectCount = model.camera.getCount();
        model.currentState.stateType = 0;
        model.view.applyLock(true);
        // Reset state
        model.currentState.pendingId = -1;
        model.currentState.pendingType = -1;
        model.currentState.retryCount = -1;
        model.currentState.dirty = false;
    }

    /**
     * Mode selection, lifecycle and press callbacks are deliberately empty in this mode.
     */
    @Override
    public final void onModeSelected(TPModeLayout view, int pos, String value) {
    }

    @Override
    public final void onModeConfirmed(TPModeLayout view, int pos, String value, int pos2,
            String value2) {
    }

    @Override
    public final void prepare() {
    }

    @Override
    public final void stop() {
    }

    @Override
    public final void destroy() {
    }

    @Override
    public final void onLongPressTick() {
    }

    @Override
    public final void onLongPressStart() {
    }

    @Override
    public final void onLongPressEnd() {
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves each touch event unconsumed for other handlers.
        return false;
    }

    @Override
    public String toString() {
        return DefaultLiveMode.class.getSimpleName();
    }
}
