package com.jaltatia.wearablecamera.app;

import com.jaltatia.wearablecamera.core.DeviceContext;
import com.jaltatia.wearablecamera.utils.Logger;

/**
 * This object represented the user session in the {@link WearableCameraApplication}
 */
public class UserSession {

	private static final String TAG = UserSession.class.getSimpleName();
	
	/**
	 * The user info
	 */
	protected UserInfo userInfo;
	
	/**
	 * Instantiates a new user session.
	 *
	 * @param info the info
	 */
	public UserSession(UserInfo info) {
		this.userInfo = info;
	}
	
	/**
	 * Gets the user info.
	 *
	 * @return the user info
	 */
	public final UserInfo getUserInfo()
	{
		return this.userInfo;
	}
	
	/**
	 * The connected device
	 */
	protected DeviceContext account;
	
	/**
	 * Sets the account.
	 *
	 * @param account the new account
	 */
	public final void setAccount(DeviceContext account) {
		Logger.flush();
		
		// Replacing the account does not deinit the previous one; logout and SessionCheckRunnable
		// deinit it themselves.
		this.account = account;
	}
	
	/**
	 * Gets the account.
	 *
	 * @return the account
	 */
	public final DeviceContext getAccount()
	{
		return this.account;
	}
	
	/**
	 * Release resources.
	 */
	public final void release()
	{
		// Clears both fields and deinits the account. After this, getUserInfo and getAccount
		// return null. A second call finds both null and does nothing.
		Logger.flush();
		
		if(null != this.userInfo)
		{
			this.userInfo = null;
		}
		
		if(null != this.account)
		{
			this.account.deinit();
			this.account = null;
		}
	}
}
