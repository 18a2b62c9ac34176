/*
 * Declares a final class with no fields, methods or constructors.
 */
package com.jaltatia.wearablecamera.core.beans;

public final class EmptyBean
{
}
