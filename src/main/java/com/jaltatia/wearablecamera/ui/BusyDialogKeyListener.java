/*
 * Back-key handler for the busy-device dialog. On key release it forwards the press to a
 * MainActivity host, or else opens MainActivity with a "setting" type extra and a slide
 * transition. The key is consumed in both cases, while key-down events and other keys are left to
 * the dialog.
 */
package com.jaltatia.wearablecamera.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.jaltatia.wearablecamera.R;
import com.jaltatia.wearablecamera.ui.live.MainActivity;

/**
 * Handle the event that back key is pressed when {@link android.app.Dialog} shows up.
 */
final class BusyDialogKeyListener implements DialogInterface.OnKeyListener {

    final BusyDialogManager manager;
    final Context context;

    BusyDialogKeyListener(BusyDialogManager m, Context c) {
        manager = m;
        context = c;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Only ACTION_UP acts, so one press triggers once instead of on both down and up.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            // Back key is released
            if (context instanceof MainActivity) {
                ((MainActivity) context).onBackPressed();
            } else {
                Intent intent = new Intent(context, MainActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("type", "setting");
                intent.putExtras(bundle);
                context.startActivity(intent);
                // A context that is not an activity has no transition to override, so the
                // animation step is skipped.
                if (context instanceof Activity) {
                    ((Activity) context).overridePendingTransition(R.anim.activity_slide_right_enter, R.anim.activity_slide_right_exit);
                }
            }
            return true;
        } else {
            return false;
        }
    }
}
