/*
 * PopupWindow subclass that adds no members or behavior of its own.
 */
package com.jaltatia.wearablecamera.ui.view;

import android.widget.PopupWindow;

public final class TipPopupWindow extends PopupWindow {
}
