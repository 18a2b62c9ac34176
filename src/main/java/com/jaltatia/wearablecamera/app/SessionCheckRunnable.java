package com.jaltatia.wearablecamera.app;

import com.jaltatia.wearablecamera.core.DeviceContext;
import com.jaltatia.wearablecamera.utils.Logger;

/**
 * The Class SessionCheckRunnable.
 */
final class SessionCheckRunnable implements Runnable {
	
	/**
	 * Instantiates a new session check runnable.
	 *
	 * @param self the self
	 */
	SessionCheckRunnable(ActivityLifecycleListener self)
	{
		this.owner = self;
	}
	
	/** The owner. */
	final ActivityLifecycleListener owner;
	
	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public final void run() {
		Logger.flush();
		
		// Does nothing when there is no session or no device context.
		UserSession u = owner.application.getUserSession();
		if(null != u)
		{
			DeviceContext dc = u.getAccount();
			if(null != dc)
			{
				// The number of transfers the storage module's download processor still runs.
				int state = dc.getStorageModule().getDispatcher().manager.getActiveCount();
				
				//Drop the account when no transfer runs
				if(0 == state){
					// The account is detached before deinit, in the same order as logout.
					u.setAccount(null);
					dc.deinit();
				}
				//Otherwise check the session again
				else
				{
					Logger.flush();
					// Any non-zero state asks the owner to check again. This repeats until the
					// state is 0 or the account is gone.
					owner.checkSession();
				}
			}
		}
	}

}
