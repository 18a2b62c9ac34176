/*
 * Empty package-private interface that declares no methods for implementers to provide.
 */
package com.jaltatia.wearablecamera.ui.view;

abstract interface PagerObserver {
}
