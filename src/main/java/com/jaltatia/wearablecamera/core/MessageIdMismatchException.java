/*
 * Checked exception holding the expected and the received message id, in that order, and writing
 * both into its message.
 */
package com.jaltatia.wearablecamera.core;

public final class MessageIdMismatchException extends Exception {
	public int rightId;
	public int wrongId;

	public MessageIdMismatchException(int rightId, int wrongId) {
		super("Message id mismatch <right, wrong>:" + rightId + "," + wrongId);
		this.rightId = rightId;
		this.wrongId = wrongId;
	}

}
