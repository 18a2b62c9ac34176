/*
 * Shows download progress in a single AlbumDownloadFragment built from the media URIs and quality
 * in the launch intent. The fragment reports through setDownloadState, whose value decides the top
 * button's text or visibility and how back and pause behave. In state 0, back asks for
 * confirmation and a finishing pause stops everything. Two static starters pack the media as full
 * URI strings: one adds a starting bunch item with a fixed quality, the other passes a chosen
 * quality.
 */
package com.jaltatia.wearablecamera.ui.album;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltatia.wearablecamera.R;
import com.jaltatia.wearablecamera.core.beans.MediaInfo;
import com.jaltatia.wearablecamera.core.beans.MediaUtils;
import com.jaltatia.wearablecamera.ui.BaseActivity;
import com.jaltatia.wearablecamera.ui.view.LoadingDialog;
import com.jaltatia.wearablecamera.ui.view.TPAlertDialog;
import com.jaltatia.wearablecamera.utils.CommonUtils;

import java.util.ArrayList;

public class AlbumDownloadActivity extends BaseActivity {
	
	int downloadState = 0;		// 0 显示“全部取消”， 1、2 隐藏按钮， 3、4 显示“全部下载”
	private TextView topCancelDownloadAll;
	private LoadingDialog loadingDialog;
	private ImageView downloadBack;			// 返回
	private TPAlertDialog cancelExitDialog;
	
	/**
	 * Created once per activity instance; finish, onPaused and the state handling all act on it.
	 */
	AlbumDownloadFragment downloadPresenter;
	TPAlertDialog cancelAllDialog;			// 对话框
	
	static void showCancelAllDialog(AlbumDownloadActivity activity) {
		// The dialog is built once and reused; only the positive button gets a listener, and show
		// is skipped while it is visible.
		if (activity.cancelAllDialog == null) {
			activity.cancelAllDialog = new TPAlertDialog(activity, 0).setMessageRes(R.string.album_cancel_all_download)
					.setFirstButtonTextRes(R.string.setting_dialog_btn_negative)
					.setSecondButtonTextRes(R.string.setting_dialog_btn_positive)
					.setSecondButtonListener(new ConfirmDialogClickListener(activity));
		}
		if (!activity.cancelAllDialog.isShowing()) {
			activity.cancelAllDialog.show();
		}
	}
	
	@Override
	protected final void onAfterDelegateCreate(Bundle savedInstanceState) {
		super.onAfterDelegateCreate(savedInstanceState);
		setContentView(R.layout.activity_album_download);
		
		loadingDialog = new LoadingDialog(this);
		// Not cancelable, so only hideLoading closes the busy dialog.
		loadingDialog.setCancelable(false);
		
        if (downloadPresenter == null) {
            downloadPresenter = new AlbumDownloadFragment();
        }
        downloadBack = (ImageView) findViewById(R.id.download_back);
        downloadBack.setOnClickListener(new DownloadBackClickListener(this));
        topCancelDownloadAll = (TextView) findViewById(R.id.top_cancel_download_all);
		topCancelDownloadAll.setOnClickListener(new DownloadActionClickListener(this));
		// Only a fresh launch reads the intent; after recreation the pending list is cleared
		// instead of rebuilt.
		if (savedInstanceState == null) {
			Intent intent = getIntent();
			// Only startWithBunch sets bunch, so launches from startWithQuality get null here.
			String bunch = intent.getStringExtra("bunch");
			int quality = intent.getIntExtra("quality", 1);		// 默认高清模式
			ArrayList<String> params = intent.getStringArrayListExtra("list");
			downloadPresenter.buildDownloadList(bunch, params, quality, CommonUtils.getMediaStoragePath(this));
		} else {
			downloadPresenter.getPendingDownloads().clear();
		}
        FragmentTransaction fragmentTransaction = this.getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.download_fragment_container, downloadPresenter);
        fragmentTransaction.commit();
	}

	// 设置下载按钮和文字状态
	public final void setDownloadState(int state) {
		// Both strings are loaded on each call, although a given state uses at most one.
		String toDownload = getResources().getString(R.string.download_all);
		String toCancelAll = getResources().getString(R.string.download_cancel_all);
		downloadState = state;
		switch (downloadState) {
		case 0:
			topCancelDownloadAll.setVisibility(View.VISIBLE);
			topCancelDownloadAll.setText(toCancelAll);
			break;
		case 1:
			topCancelDownloadAll.setVisibility(View.GONE);
			((TextView) findViewById(R.id.text_notice_info)).setVisibility(View.GONE);
			break;
		case 2:
			topCancelDownloadAll.setVisibility(View.GONE);
			break;
		case 3:
		case 4:
			topCancelDownloadAll.setVisibility(View.VISIBLE);
			topCancelDownloadAll.setText(toDownload);
			break;
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		// cancelAll runs on every finish, after super.finish, whatever the current state.
		downloadPresenter.cancelAll();
		this.overridePendingTransition(R.anim.activity_slide_right_enter,R.anim.activity_slide_right_exit);
	}
	
	@Override
	protected final void onPaused() {
		super.onPaused();
		// Only when leaving while downloads run (state 0): the button switches to the download-all
		// state and the fragment stops everything.
		if (downloadState == 0 && isFinishing()) {
			setDownloadState(3);
			downloadPresenter.stopAll();
		}
	}
	
	@Override
	protected final void onDestroyed() {
		super.onDestroyed();
		hideLoading();
		// Both confirmation dialogs are dismissed and their references dropped on destroy.
		if (cancelExitDialog != null && cancelExitDialog.isShowing()) {
			cancelExitDialog.dismiss();
		}
		cancelExitDialog = null;
		if (cancelAllDialog != null && cancelAllDialog.isShowing()) {
			cancelAllDialog.dismiss();
		}
		cancelAllDialog = null;
	}
	
	@Override
	public void onBackPressed() {
		// While downloads run, back opens the cancel-and-exit confirmation instead of leaving; the
		// positive button's listener handles the exit.
		if (downloadState == 0) {
			if (cancelExitDialog == null) {
				cancelExitDialog = new TPAlertDialog(this, 0).setMessageRes(R.string.album_cancel_all_download_and_exit).setFirstButtonTextRes(R.string.setting_dialog_btn_negative)
						.setSecondButtonTextRes(R.string.setting_dialog_btn_positive).setSecondButtonListener(new CancelDialogClickListener(this));
			}
			if (!cancelExitDialog.isShowing()) {
				cancelExitDialog.show();
			}
		} else {
			super.onBackPressed();
		}
	}
	
	/** 显示忙对话框 */
	public final void ensureBusyDialog() {
		// Does nothing if the dialog is missing or already showing.
		if (loadingDialog != null && !loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}

	/** 隐藏忙对话框 */
	public final void hideLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}
	
	// 静态方法，传入downloadList
	public static void startWithBunch(Context context, MediaInfo start, ArrayList<MediaInfo> info) {
    	// Quality is always 1 here. The start item's full URI goes in as bunch, and every item in
    	// info is converted with MediaUtils.getFullUri into the list extra.
    	Intent intent = new Intent(context, AlbumDownloadActivity.class);
    	intent.putExtra("quality", 1);
    	intent.putExtra("bunch", MediaUtils.getFullUri(start));
    	ArrayList<String> list = new ArrayList<String>(info.size());
    	for 	(MediaInfo item: info) {
    		list.add(MediaUtils.getFullUri(item));
    	}
		intent.putStringArrayListExtra("list", list);
        context.startActivity(intent);
        // The slide-left transition is applied only when the caller is an Activity.
        if(context instanceof Activity){
            ((Activity)context).overridePendingTransition(R.anim.activity_slide_left_enter,
                    R.anim.activity_slide_left_exit);
        }
	}
	
	public static void startWithQuality(Context context, ArrayList<MediaInfo> list, int quality) {
		// No bunch extra is set, so onAfterDelegateCreate reads null for it.
		Intent intent = new Intent(context, AlbumDownloadActivity.class);
        intent.putExtra("quality", quality);
    	ArrayList<String> params = new ArrayList<>(list.size());
    	for (MediaInfo media : list) {
    		params.add(MediaUtils.getFullUri(media));
    	}
    	intent.putStringArrayListExtra("list", params);
        context.startActivity(intent);
        if(context instanceof Activity){
            ((Activity)context).overridePendingTransition(R.anim.activity_slide_left_enter,
                    R.anim.activity_slide_left_exit);
        }
	}
}
