/*
 * Checked exception storing the expected and the received message strings, in that order, in
 * rightMessage and wrongMessage and in its text.
 */
package com.jaltatia.wearablecamera.core;

public final class MessageMismatchException extends Exception {
	public String rightMessage;
	public String wrongMessage;

	public MessageMismatchException(String rightId, String wrongId) {
		super("Message mismatch <right, wrong>:" + rightId + "," + wrongId);
		this.rightMessage = rightId;
		this.wrongMessage = wrongId;
	}
}
