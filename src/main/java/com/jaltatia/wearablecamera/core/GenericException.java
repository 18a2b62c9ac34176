/*
 * Checked exception with no fields or message of its own.
 */
package com.jaltatia.wearablecamera.core;

public final class GenericException extends Exception {
}
