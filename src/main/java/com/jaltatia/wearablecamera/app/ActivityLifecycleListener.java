package com.jaltatia.wearablecamera.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * The Class ActivityLifecycleListener.
 * Counts the started activities. When the last one stops the app is in the background, and a
 * SessionCheckRunnable is scheduled that disconnects the camera once no transfer is running. An
 * activity that starts again cancels the pending check.
 */
final class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks {
	
	/** The delay before each session check, in milliseconds. */
	static final long CHECK_DELAY = 5000;
	
	/** The application. */
	final WearableCameraApplication application;
	
	/** The handler on the main looper that runs the checks. */
	private final Handler handler = new Handler(Looper.getMainLooper());
	
	/** The number of started activities. */
	private int startedCount;
	
	/**
	 * Instantiates a new activity lifecycle listener.
	 *
	 * @param application the application
	 */
	ActivityLifecycleListener(WearableCameraApplication application)
	{
		this.application = application;
	}
	
	/**
	 * Schedules a session check after CHECK_DELAY, replacing any pending one.
	 */
	final void checkSession()
	{
		handler.removeCallbacksAndMessages(null);
		handler.postDelayed(new SessionCheckRunnable(this), CHECK_DELAY);
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
		startedCount++;
		// Back in the foreground: the session stays.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onActivityResumed(Activity activity) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
		startedCount--;
		if(startedCount <= 0)
		{
			startedCount = 0;
			checkSession();
		}
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}
