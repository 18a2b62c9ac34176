package com.jaltatia.wearablecamera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.VideoView;

import com.jaltatia.wearablecamera.app.WearableCameraApplication;
import com.jaltatia.wearablecamera.device.RequestChangedEvent;
import com.jaltatia.wearablecamera.device.RequestStatus;
import com.jaltatia.wearablecamera.update.UpdateCheckThread;
import com.jaltatia.wearablecamera.utils.CommonUtils;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowScanResult;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import standin.camera.StandInCamera;
import standin.update.StandInUpdateServer;

/**
 * The README's start command (not a test: the test run skips it): starts the stand-in camera and
 * update server on 127.0.0.1, points the phone's Wi-Fi at the camera, starts the app's launcher
 * under Robolectric through the application class, lets the welcome video end and prints the
 * texts the first screen shows. Exits 0, or 1 on failure.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    public static void main(String[] args) {
        org.junit.runner.Result result = new JUnitCore().run(StartApp.class);
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() && result.getRunCount() == 1 ? 0 : 1);
    }

    private volatile boolean listed;

    /** The device list request (type 11) the first screen fills itself from. */
    public void onEvent(RequestChangedEvent event) {
        if (event.request.type == 11 && event.request.getStatus() == RequestStatus.FINISHED) {
            listed = true;
        }
    }

    @Test
    public void start() throws Exception {
        StandInCamera cam = StandInCamera.start(StandInCamera.Kind.HTTP, "127.0.0.1");
        StandInUpdateServer updates = StandInUpdateServer.start(0);
        try {
            UpdateCheckThread.appCheckUrl = updates.appCheckUrl();
            UpdateCheckThread.firmwareCheckUrl = updates.firmwareCheckUrl();
            WearableCameraApplication app = WearableCameraApplication.getInstance();
            // The update server offers the installed version: the start-up check finds nothing new.
            updates.setApp(CommonUtils.getVersionCode(app), CommonUtils.getVersionName(app), new byte[0], "");
            WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
            shadowOf(wifi).setScanResults(Collections.singletonList(ShadowScanResult.newInstance(
                    cam.wifiSsid(), "02:00:00:00:01:00", "[WPA2-PSK-CCMP][ESS]", -40, 2437)));
            TestDevices.pointWifiAt(cam);
            EventBus.getDefault().register(this);

            Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Class<? extends Activity> type = Class.forName(launcher.getComponent().getClassName())
                    .asSubclass(Activity.class);
            Activity screen = Robolectric.buildActivity(type, launcher).setup().get();
            TestDevices.waitFor(() -> listed, 30);

            // The welcome video ends, as a phone's player reports at the clip's end.
            VideoView video = screen.findViewById(R.id.video_view);
            shadowOf(video).getOnCompletionListener().onCompletion(null);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            }
            System.out.println("First screen: " + screen.getClass().getSimpleName());
            print(screen.getWindow().getDecorView());
        } finally {
            EventBus.getDefault().unregister(this);
            cam.stop();
            updates.stop();
        }
    }

    /** Visible TextViews and Buttons in layout order, list rows included. */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                print(list.getAdapter().getView(i, null, list));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
