package com.jaltatia.wearablecamera.app;

/**
 * Represented the account info.
 */
public final class UserInfo {
	
	/**
	 * Instantiates a new user info.
	 *
	 * @param uid the uid
	 * @param uiStr1 the ui str1
	 * @param lng the lng
	 */
	public UserInfo(String uid, String uiStr1, long lng) {
		// Values are stored as given, with no null checks.
		this.userId = uid;
		this.userName = uiStr1;
		this.updatedTime = lng;
	}

	/**
	 * Public and mutable.
	 */
	public String userId;

	String userName;
	
	/**
	 * The updated time
	 */
	long updatedTime;

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public final String toString() {
		// Null fields print as "null".
		return "UserInfo [userId=" + userId + ", userName=" + userName
				+ ", updatedTime=" + updatedTime + "]";
	}
}
