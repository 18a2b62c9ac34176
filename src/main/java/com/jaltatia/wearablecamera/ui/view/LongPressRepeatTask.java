package com.jaltatia.wearablecamera.ui.view;

final class LongPressRepeatTask implements Runnable {

	final LongPressButton button;

	LongPressRepeatTask(LongPressButton longPressButton) {
		button = longPressButton;
	}

	/**
	 * Posts itself again while longPressed is still set. endLongPress removes it from the
	 * handler.
	 */
	public final void run() {
		if (button.longPressed) {
			button.handler.postDelayed(button.repeatRunnable,
					button.actionInterval);
			if (button.listener != null) {
				button.listener.onLongPressStart();
			}
		}
	}
}
