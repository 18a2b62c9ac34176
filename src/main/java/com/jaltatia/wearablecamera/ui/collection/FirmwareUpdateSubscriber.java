/*
 * EventBus subscriber that CollectionChooseFragment registers while started; it reacts to reports
 * for the fragment's channelId. For code 5 with the flag set, while the hosting MainActivity is in
 * normalMode, it shows a cancelable dialog whose install button runs CameraSettingsListener. It
 * then clears normalMode, so later reports raise nothing while that stays false. Every other code
 * is ignored.
 */
package com.jaltatia.wearablecamera.ui.collection;

import com.jaltatia.wearablecamera.R;
import com.jaltatia.wearablecamera.ui.live.MainActivity;
import com.jaltatia.wearablecamera.ui.view.TPAlertDialog;
import com.jaltatia.wearablecamera.update.IntObjectHolder;
import com.jaltatia.wearablecamera.update.ServiceMessage;

public final class FirmwareUpdateSubscriber {
    final CollectionChooseFragment fragment;

    FirmwareUpdateSubscriber(CollectionChooseFragment fragment) {
        super();
        this.fragment = fragment;
    }

    public final void onEventMainThread(IntObjectHolder obj) {
        // data is cast to ServiceMessage before the code is checked, so every IntObjectHolder
        // delivered here must carry one.
        ServiceMessage serviceMessage = ((ServiceMessage)obj.data);
        // Reports for other task ids are dropped.
        if(this.fragment.channelId == serviceMessage.taskId) {
            switch(obj.code) {
                case 5: {
                    // Offer the firmware update once when a new firmware is reported
                    if(serviceMessage.flag && ((MainActivity)this.fragment.context).normalMode) {
                        // A new dialog is built only when none exists or the old one is no longer
                        // showing, so repeated reports cannot stack dialogs.
                        if(this.fragment.firmwareDialog == null || !this.fragment.firmwareDialog.isShowing()) {
                            this.fragment.firmwareDialog = new TPAlertDialog(this.fragment.context, 0).setMessageRes(R.string.liveview_dialog_title_has_new_firmware).setSecondButtonTextRes(R.string.setting_dialog_btn_install).setFirstButtonTextRes(R.string.setting_dialog_btn_negative).setSecondButtonListener(new CameraSettingsListener(this.fragment, ((byte)0)));
                            this.fragment.firmwareDialog.setCancelable(true);
                            this.fragment.firmwareDialog.show();
                        }

                        ((MainActivity)this.fragment.context).normalMode = false;
                    }

                    break;
                }
                default: {
                    break;
                }
            }
        }
    }
}
