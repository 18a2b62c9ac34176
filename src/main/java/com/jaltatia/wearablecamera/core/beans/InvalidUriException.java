/*
 * Checked exception that MediaUtils.parseTypeFlag throws when a uri has fewer than two dashes.
 */
package com.jaltatia.wearablecamera.core.beans;

public final class InvalidUriException extends Exception {

    public InvalidUriException(String msg) {
        super(msg);
    }
}
