package com.jaltatia.wearablecamera.ui.view;

/**
 * Posted on LoadingDialog's progress image after its timeout. It only tells the listener; the
 * dialog stays shown.
 */
final class TimeoutRunnable implements Runnable {

    final LoadingDialog dialog;

    TimeoutRunnable(LoadingDialog dialog) {
        this.dialog = dialog;
    }

    public final void run() {
        if (dialog.timeoutListener != null) {
            dialog.timeoutListener.onTimeout();
        }
    }
}
