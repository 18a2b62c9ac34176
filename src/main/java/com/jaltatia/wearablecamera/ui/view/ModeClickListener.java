/*
 * Click handler for TPModeLayout items: the clicked view's tag, as a string, is the mode value.
 * The listener hears every click before selection runs, but only checkable values become selected.
 */
package com.jaltatia.wearablecamera.ui.view;

import android.view.View;

final class ModeClickListener implements View.OnClickListener {

    final TPModeLayout modeLayout;

    ModeClickListener(final TPModeLayout group) {
        super();
        this.modeLayout = group;
    }

    @Override
    public final void onClick(final View view) {
        final String value = String.valueOf(view.getTag());
        if (this.modeLayout.onItemChangedListener != null) {
            this.modeLayout.onItemChangedListener.onModeSelected(this.modeLayout, this.modeLayout.indexOf(value), value);
        }
        if (this.modeLayout.isItemCheckable(value)) {
            this.modeLayout.selectItem(value, true);
        }
    }
}
