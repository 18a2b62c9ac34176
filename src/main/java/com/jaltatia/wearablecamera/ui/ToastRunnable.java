/*
 * Builds a custom toast layout with an optional icon and a message, and shows it through the
 * single Toast kept in ToastUtils.toast. The first run creates that Toast from the application
 * context. ToastUtils posts this runnable to the main looper, so the shared toast is used on the
 * main thread.
 */
package com.jaltatia.wearablecamera.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltatia.wearablecamera.R;
import com.jaltatia.wearablecamera.app.WearableCameraApplication;

final class ToastRunnable implements Runnable {
    final Integer iconRes;
    final String message;

    ToastRunnable(Integer iconRes, String message) {
        super();
        this.iconRes = iconRes;
        this.message = message;
    }

    @Override
    public final void run() {
        // Reusing one Toast means a new message replaces the view of the toast already on screen
        // instead of stacking another.
        if(ToastUtils.toast == null) {
            ToastUtils.toast = new Toast(WearableCameraApplication.getInstance());
        }

        LayoutInflater layoutInflater = (LayoutInflater) WearableCameraApplication.getInstance().getSystemService("layout_inflater");
        View toastView = layoutInflater.inflate(R.layout.layout_toast, null);
        ImageView iconView = toastView.findViewById(R.id.toast_img);
        TextView msgText = toastView.findViewById(R.id.toast_tv);
        // The icon is hidden when no icon resource is given
        int visibility = 8;
        if(this.iconRes.intValue() != 0) {
            visibility = 0;
        }

        iconView.setVisibility(visibility);
        if(this.iconRes.intValue() != 0) {
            iconView.setImageResource(this.iconRes.intValue());
        }

        msgText.setText(this.message);
        // 0 is Toast.LENGTH_SHORT.
        ToastUtils.toast.setDuration(0);
        ToastUtils.toast.setView(toastView);
        ToastUtils.toast.show();
    }
}
