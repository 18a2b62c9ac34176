/*
 * Receives update-service replies for UpdateFragment on the main thread. For the reply whose task
 * id matches the fragment's requestId, it fills the screen with the returned update info, looks up
 * the views the rest of the flow uses, and picks the first presenter. A downloaded package
 * (message.flag) goes to install or, for appsetting types 2 and 3, to AppUpdatePresenter, which
 * connects the device first. Otherwise the download controller is chosen and the delete icon is
 * hidden. The chosen presenter is attached last; the handler writes the fragment's package-private
 * fields directly.
 */
package com.jaltatia.wearablecamera.ui.settings.update;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jaltatia.wearablecamera.R;
import com.jaltatia.wearablecamera.update.IntObjectHolder;
import com.jaltatia.wearablecamera.update.ServiceMessage;

public final class UpdateEventSubscriber {
    final UpdateFragment fragment;

    UpdateEventSubscriber(UpdateFragment view) {
        fragment = view;
    }

    public final void onEventMainThread(IntObjectHolder holder) {
        ServiceMessage message = (ServiceMessage) holder.data;
        // Replies carrying another task id are ignored, because each UpdateFragment registers its
        // own subscriber.
        if (message.taskId == fragment.requestId) {
            switch (holder.code) {
                case 5:
                    //有新安装包更新
                    fragment.updateInfo = message.info;
                    //更新页面显示内容
                    TextView updateTextView = (TextView) fragment.getView().findViewById(R.id.setting_update_date_tv);
                    updateTextView.setText(fragment.updateInfo.updateDate);
                    updateTextView = (TextView) fragment.getView().findViewById(R.id.setting_update_version_tv);
                    updateTextView.setText(fragment.updateInfo.versionName);
                    updateTextView = (TextView) fragment.getView().findViewById(R.id.setting_update_description_tv);
                    updateTextView.setText(fragment.updateInfo.versionLog);
                    // These views are assigned here, and setStatusText, setButtonEnabled and
                    // showProgress on the fragment act on them.
                    fragment.downloadedText = (TextView) fragment.getView().findViewById(R.id.setting_update_downloded_tv);
                    // The delete icon is in the host activity, under a different view id for each
                    // of the two setting screens; the camera screen also sets its image.
                    if ("appsetting".equals(fragment.settingType)) {
                        fragment.deleteImage = (ImageView) fragment.getActivity().findViewById(R.id.appsetting_delete_imgvu);
                    } else if ("camerasetting".equals(fragment.settingType)) {
                        fragment.deleteImage = (ImageView) fragment.getActivity().findViewById(R.id.nvg_opt_img);
                        fragment.deleteImage.setImageResource(R.drawable.btn_album_delete_black);
                    }
                    fragment.deleteImage.setOnClickListener(fragment);
                    //修改按钮状态
                    fragment.updateButton = (TextView) fragment.getView().findViewById(R.id.setting_update_button);
                    fragment.updateButton.setOnClickListener(fragment);

                    fragment.progressBar = (ProgressBar) fragment.getView().findViewById(R.id.setting_update_progressBar);
                    //检测文件是否下载完成
                    if (message.flag) {
                        //根据不同情况决策下一个执行者的责任
                        if ("appsetting".equals(fragment.settingType)) {
                            // For appsetting, type 1 installs directly, while types 2 and 3 first
                            // need the device connected through AppUpdatePresenter.
                            switch (fragment.updateType) {
                                case 1:
                                    fragment.presenter = new UpdateInstallController(fragment.context,fragment,fragment.updateInfo);
                                    break;
                                case 2:
                                    fragment.presenter = new AppUpdatePresenter(fragment.context,fragment,fragment.updateInfo);
                                    break;
                                case 3:
                                    fragment.presenter = new AppUpdatePresenter(fragment.context,fragment,fragment.updateInfo);
                                    break;
                            }
                        } else {
                            //进入安装阶段
                            fragment.presenter = new UpdateInstallController(fragment.context,fragment,fragment.updateInfo);
                        }
                    } else {
                        fragment.presenter = new UpdateDownloadController(fragment.context,fragment,fragment.updateInfo);
                        fragment.deleteImage.setVisibility(View.GONE);
                    }
                    // Attaches whichever presenter was chosen, which sets up its own state of the
                    // button and progress views.
                    fragment.presenter.onAttach();
                default:
                    break;
            }
        }
    }
}
