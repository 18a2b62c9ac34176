/*
 * Base for update-screen controllers that handle clicks and share one UpdateParams. chainTo hands
 * control on by detaching this controller before attaching the destination.
 */
package com.jaltatia.wearablecamera.ui.settings.update;

import android.view.View;

public abstract class BaseUpdateController implements View.OnClickListener {

    UpdateParams params;

    public BaseUpdateController(UpdateParams params) {
        this.params = params;
    }

    public final BaseUpdateController chainTo(BaseUpdateController dest) {
        onDetach();
        dest.onAttach();
        return dest;
    }

    public abstract void onAttach();

    public abstract void onDetach();

    public final UpdateParams getParams() {
        return this.params;
    }
}
