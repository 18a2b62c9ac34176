/*
 * Carries the sleep, in milliseconds, that sendJsonWithRetry waits before its next try.
 */
package com.jaltatia.wearablecamera.command;

public final class RetryException extends Exception {
    public int retryDelay;

    public RetryException(int retryDelay) {
        this.retryDelay = retryDelay;
    }

}
