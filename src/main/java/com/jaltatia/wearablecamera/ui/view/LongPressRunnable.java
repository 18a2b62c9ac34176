/*
 * Long-press action for LongPressButton: marks the press as long, sends one tick to any listener,
 * then posts the repeat runnable only when actionInterval is positive.
 */
package com.jaltatia.wearablecamera.ui.view;

final class LongPressRunnable implements Runnable {
    final LongPressButton button;

    LongPressRunnable(final LongPressButton b) {
        this.button = b;
    }

    public final void run() {
        this.button.longPressed = true;
        if (this.button.listener != null) {
            this.button.listener.onLongPressTick();
        }
        if (this.button.actionInterval > 0) {
            this.button.handler.post(this.button.repeatRunnable);
        }
    }
}
