/*
 * Entry points for showing a short toast from any thread: each resolves its text and posts a
 * ToastRunnable with icon 0 to the main looper. The class holds the one Toast that the runnable
 * creates lazily and reuses.
 */
package com.jaltatia.wearablecamera.ui;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.jaltatia.wearablecamera.app.WearableCameraApplication;

@SuppressWarnings("deprecation")
public final class ToastUtils {
    static Toast toast;

    static {
        ToastUtils.toast = null;
    }

    public ToastUtils() {
        super();
    }

    public static void showResId(int stringId) {
        ToastUtils.showToast(WearableCameraApplication.getInstance().getString(stringId), Integer.valueOf(0));
    }

    public static void show(String text) {
        ToastUtils.showToast(text, Integer.valueOf(0));
    }

    /**
     * A new Handler bound to the main looper is made on each call, and the toast appears later,
     * when the main thread runs the posted task.
     */
    private static void showToast(String title, Integer iconId) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new ToastRunnable(iconId, title));
    }
}
