/*
 * Event pairing the session before and after a change; toString prints the old one, then the new
 * one, each through its own toString.
 */
package com.jaltatia.wearablecamera.core;

public final class SessionChangedEvent {
	public Session oldSession;
	public Session newSession;

	public SessionChangedEvent(Session session1, Session newSession) {
		this.oldSession = session1;
		this.newSession = newSession;
	}

	@Override
	public final String toString() {
		return "SessionChangedEvent [old_session=" + this.oldSession
				+ ", new_session=" + this.newSession + "]";
	}
}
