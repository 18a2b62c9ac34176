/*
 * Modal loading spinner with a timeout. Showing starts the spinning animation on the progress
 * image and schedules timeoutRunnable on that image after timeoutMillis; dismissing stops the
 * animation and removes the pending runnable. The message constructor uses a layout with a text
 * view that setMessage can later change, and with the other constructors setMessage has no effect.
 * Timeout settings take effect at the next show.
 */
package com.jaltatia.wearablecamera.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltatia.wearablecamera.R;

public final class LoadingDialog extends Dialog {

    private final Runnable timeoutRunnable = new TimeoutRunnable(this);
    TimeoutListener timeoutListener;
    private Animation loadingAnimation;
    private ImageView progressImg;
    private TextView messageView;
    /**
     * 60 seconds by default; useLongTimeout raises it to 120 seconds.
     */
    private long timeoutMillis = 60000;

    public LoadingDialog(Context context) {
        super(context, R.style.dialog_common);
        setContentView(R.layout.dialog_progress);
        // The back key cannot cancel it, so it stays up until dismiss is called.
        setCancelable(false);
        progressImg = (ImageView) findViewById(R.id.dialog_progress_img);
        loadingAnimation = AnimationUtils.loadAnimation(context, R.anim.round_loading);
    }

    public LoadingDialog(Context context, byte variant) {
        super(context, R.style.dialog_common);
        setContentView(R.layout.dialog_progress);
        setCancelable(false);
        progressImg = (ImageView) findViewById(R.id.dialog_progress_img);
        loadingAnimation = AnimationUtils.loadAnimation(context, R.anim.round_loading);
        timeoutMillis = 60000;
    }

    public LoadingDialog(Context context, String msg) {
        super(context, R.style.dialog_common);
        setContentView(R.layout.dialog_progress_with_msg);
        setCancelable(false);
        progressImg = (ImageView) findViewById(R.id.dialog_progress_img);
        loadingAnimation = AnimationUtils.loadAnimation(context, R.anim.round_loading);
        messageView = ((TextView) findViewById(R.id.msg));
        messageView.setText(msg);
    }

    public final void useLongTimeout() {
        this.timeoutMillis = 120000;
    }

    public final void setTimeoutListener(TimeoutListener timeoutListener) {
        this.timeoutListener = timeoutListener;
    }

    public final void setMessage(String message) {
        if (messageView != null) {
            messageView.setText(message);
        }
    }

    @Override
    public final void dismiss() {
        // If the image is missing from the layout, no animation or timeout was set up, so there is
        // nothing to clear.
        if (progressImg != null) {
            progressImg.clearAnimation();
            progressImg.removeCallbacks(this.timeoutRunnable);
        }
        super.dismiss();
    }

    @Override
    public final void show() {
        if (progressImg != null) {
            progressImg.startAnimation(loadingAnimation);
            // Any earlier pending timeout is removed first, so calling show twice leaves a single
            // scheduled run and restarts the countdown.
            progressImg.removeCallbacks(this.timeoutRunnable);
            progressImg.postDelayed(this.timeoutRunnable, timeoutMillis);
        }
        super.show();
    }
}
