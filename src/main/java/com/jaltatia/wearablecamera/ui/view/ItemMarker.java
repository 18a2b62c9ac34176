/*
 * Public interface with no methods; it declares no members.
 */
package com.jaltatia.wearablecamera.ui.view;

public interface ItemMarker {
}
