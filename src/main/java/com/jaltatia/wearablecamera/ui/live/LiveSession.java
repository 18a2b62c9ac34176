/*
 * Mutable holder for one live-view session. The constructor sets the context, view and device
 * context, and public fields for mode, camera, current state and name lists are read and written
 * directly by other code.
 */
package com.jaltatia.wearablecamera.ui.live;

import android.content.Context;

import com.jaltatia.wearablecamera.core.DeviceContext;
import com.jaltatia.wearablecamera.core.DeviceProfiler;
import com.jaltatia.wearablecamera.core.beans.SupportedModes;

public final class LiveSession {
    public boolean autoStart;
    public int captureMode;
    public String cameraId;

    public LiveState currentState;
    public String[] durationNames;
    public SupportedModes cameraInfo;
    public DeviceProfiler camera;

    protected Context context;
    protected DeviceContext coreApi;

    public String[] modeNames;
    public String[] qualityNames;

    public boolean showOverlay = true;
    public LiveView view;

    // Initiates the LiveSession
    public LiveSession(Context context, LiveView liveView, DeviceContext deviceContext) {
        // Only these three fields are set here; apart from showOverlay, every other field keeps
        // its Java default until assigned elsewhere.
        this.context = context;
        this.coreApi = deviceContext;
        this.view = liveView;
    }
}
