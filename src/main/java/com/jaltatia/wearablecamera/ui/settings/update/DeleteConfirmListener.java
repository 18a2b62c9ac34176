/*
 * Handles the confirm button of the delete dialog in UpdateFragment. It reloads the fragment's
 * update record by hardware id and deletes the downloaded file if it exists. It then marks the
 * record as not downloaded, saves it, resets the update button and hides the downloaded label and
 * delete icon. Last, it chains the fragment's presenter to a new download controller.
 */
package com.jaltatia.wearablecamera.ui.settings.update;

import android.net.Uri;
import android.view.View;

import com.jaltatia.wearablecamera.R;
import com.jaltatia.wearablecamera.ui.ToastUtils;
import com.jaltatia.wearablecamera.ui.view.AlertButtonListener;
import com.jaltatia.wearablecamera.ui.view.TPAlertDialog;

import java.io.File;

final class DeleteConfirmListener implements AlertButtonListener {
    final UpdateFragment fragment;

    private DeleteConfirmListener(UpdateFragment view) {
        fragment = view;
    }

    @Override
    public final void onButtonClick(TPAlertDialog dialog, View btn) {
        // Reloads the record so that the file path used below comes from the saved state for this
        // hardware id.
        fragment.updateInfo = fragment.updateController.getByHwId(fragment.updateInfo.hwId);
        Uri mFileUri = Uri.parse(fragment.updateInfo.downloadedFilePath);
        // downloadedFilePath holds a plain file path, which Uri.parse keeps as the path part.
        File file = new File(mFileUri.getPath());
        if (file.exists()) {
            file.delete();
        }
        ToastUtils.showResId(R.string.setting_app_has_delete);
        // A null downloadedFilePath and a taskId of -1 mark the record as not downloaded before it
        // is saved.
        fragment.updateInfo.downloadedFilePath = null;
        fragment.updateInfo.taskId = -1;
        fragment.updateController.save(fragment.updateInfo);
        //重置按钮
        fragment.setStatusText(fragment.getString(R.string.setting_update_download) + "（" + fragment.updateInfo.size + "）");
        fragment.setButtonEnabled(true);
        //更改文字描述
        fragment.downloadedText.setVisibility(View.GONE);
        fragment.deleteImage.setVisibility(View.GONE);
        //执行下载
        fragment.presenter = fragment.presenter.chainTo(new UpdateDownloadController(fragment.presenter.getParams()));
    }

    /**
     * Package-visible constructor; the byte argument is ignored and only selects this overload.
     */
    DeleteConfirmListener(UpdateFragment view, byte unused) {
        this(view);
    }
}
