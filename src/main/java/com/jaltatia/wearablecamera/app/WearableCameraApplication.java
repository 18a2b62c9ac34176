package com.jaltatia.wearablecamera.app;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.jaltatia.wearablecamera.R;
import com.jaltatia.wearablecamera.core.DeviceContext;
import com.jaltatia.wearablecamera.core.SessionHolder;
import com.jaltatia.wearablecamera.crash.SdkInitializer;
import com.jaltatia.wearablecamera.device.WifiDeviceManager;
import com.jaltatia.wearablecamera.storage.StoragePaths;
import com.jaltatia.wearablecamera.ui.onboard.OnboardActivity;
import com.jaltatia.wearablecamera.update.UpdateHelper;
import com.jaltatia.wearablecamera.utils.Logger;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DefaultConfigurationFactory;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The Class WearableCameraApplication.
 */
public class WearableCameraApplication extends Application {

	public static final void restartOnboarding(Activity activity)
	{
		// makeRestartActivityTask clears the whole task, so OnboardActivity becomes the only
		// activity and the back stack is discarded.
		Intent it = Intent.makeRestartActivityTask(new ComponentName(activity.getApplicationContext(), OnboardActivity.class));
		activity.startActivity(it);
		activity.finish();
		// Called right after startActivity and finish, so the slide animation replaces the default
		// one for this switch.
		activity.overridePendingTransition(R.anim.activity_slide_right_enter, R.anim.activity_slide_right_exit);
	}
	
	/** The instance. */
	static WearableCameraApplication instance;
	
	/** The user session. */
	private UserSession userSession;
	
	/** The Constant TAG. */
	protected static final String TAG = WearableCameraApplication.class.getSimpleName();
	
	/** The settings. */
	private SessionHolder settings;
	
	/**
	 * Gets the single instance of WearableCameraApplication.
	 *
	 * @return single instance of WearableCameraApplication
	 */
	public static final WearableCameraApplication getInstance()
	{
		// Returns null until onCreate has run.
		return instance;
	}
	
	/**
	 * Sets the user session.
	 *
	 * @param s the new user session
	 */
	public final synchronized void setUserSession(UserSession s)
	{
		// Replacing the session releases the old one, which also deinits its device context.
		// Passing null only releases the current session.
		if(null != userSession)
			userSession.release();//Release the old one;
		
		this.userSession = s;
	}
	
	/** The initialized. */
	private boolean initialized;
	
	/**
	 * Checks if is initialized.
	 *
	 * @return true, if is initialized
	 */
	public final boolean isInitialized()
	{
		return initialized;
	}

	/** The device manager. */
	private UpdateHelper deviceManager;
	
	/**
	 * Gets the device manager.
	 *
	 * @return the device manager
	 */
	public final UpdateHelper getDeviceManager()
	{
		return deviceManager;
	}
	
	/**
	 * Gets the current user.
	 *
	 * @return the current user
	 */
	public final synchronized UserSession getUserSession()
	{
		return userSession;
	}
	
	/**
	 * Gets the current account.
	 *
	 * @return the current account
	 */
	public final synchronized DeviceContext getCurrentAccount() {
		// Returns null when there is no session. Reads share the instance lock with setUserSession
		// and logout.
		if(this.userSession == null)
		{
			Logger.flush();
			return null;
		}else
		{
			DeviceContext dc = this.userSession.getAccount();
			return dc;
		}
	}

	/** The lifecycle callbacks. */
	private ActivityLifecycleListener lifecycleCallbacks;
	
	/**
	 * Logout.
	 */
	public final synchronized void logout()
	{
		if(null == this.userSession)
		{
			Logger.flush();
			return ;
		}else
		{
			// The session itself is kept; only its device context is detached and then
			// deinitialized.
			DeviceContext dc = this.userSession.getAccount();	 
			this.userSession.setAccount(null);
			if(dc != null)dc.deinit();
		}
	}
	
	/**
	 * Gets the settings.
	 *
	 * @return the settings
	 */
	public final SessionHolder getSettings()
	{
		return this.settings;
	}
	
	/** The request counter. */
	private AtomicInteger requestCounter = new AtomicInteger(0);
	
	/**
	 * Next request id.
	 *
	 * @return the int
	 */
	public final int nextRequestId()
	{
		// Ids start at 1. shortValue keeps the low 16 bits, so ids wrap: a counter of 32768 yields
		// -32768.
		return (short) this.requestCounter.incrementAndGet();
	}
	
	/** The image loader. */
	private DiskCache imageLoader = null;
	
	/**
	 * Gets the image loader.
	 *
	 * @return the image loader
	 */
	public final DiskCache getImageLoader()
	{
		// Created once, on first use, under the instance lock.
		if(null == imageLoader)
		synchronized(WearableCameraApplication.this)
		{
			if(null == imageLoader)
			{
				// 300 * 1024 * 1024 is 314,572,800.
				imageLoader = DefaultConfigurationFactory.createDiskCache(WearableCameraApplication.this, new Md5FileNameGenerator(), 300 *1024 * 1024, 3000);
			}
		}
		return imageLoader;
	}
	
	
	/**
	 * Mark not initialized.
	 */
	public final void markNotInitialized()
	{
		// Only resets the flag; nothing that onCreate set up is torn down.
		initialized = false;
	}

	
	@Override
	public void onCreate() {
		SdkInitializer.init(getApplicationContext());
		
		super.onCreate();
		
		//Enabling logger or not
		Logger.setEnabled(new File(StoragePaths.ROOT_DIR).exists());
		
		Logger.info(TAG, "onCreate");
		
		// getInstance() returns null until this line runs.
		instance = this;
		
		settings = new SessionHolder();
		
		deviceManager = new UpdateHelper(this);
		
		lifecycleCallbacks = new ActivityLifecycleListener(this);
		// The lifecycle listener is registered before initialized is set to true.
		this.registerActivityLifecycleCallbacks(lifecycleCallbacks);
		
		// Called only to create the shared instance at startup.
		WifiDeviceManager.getInstance();
		
		//Mark the application has been initialized
		initialized = true;
	}
}
