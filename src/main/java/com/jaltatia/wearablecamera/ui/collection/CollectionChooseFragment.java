/*
 * Lists the current account's media collections and keeps that list in step with command events.
 * createView binds the collection cache's list to a CollectionAdapter and draws a fresh request id
 * into userId. Once the fragment is ready, scheduleRefresh(userId) asks for a reload, and
 * onEventMainThread applies only events carrying that id. Tapping a row selects the collection and
 * opens AlbumActivity, while a long press offers deletion through DeleteCollectionListener.
 * onStarted registers the device listener and the firmware subscriber and onStopped removes them;
 * the subscriber can raise a firmware dialog whose install button leads to startDelegate.
 */
package com.jaltatia.wearablecamera.ui.collection;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jaltatia.wearablecamera.R;
import com.jaltatia.wearablecamera.app.WearableCameraApplication;
import com.jaltatia.wearablecamera.core.CommandEvent;
import com.jaltatia.wearablecamera.core.DownloadManager;
import com.jaltatia.wearablecamera.core.download.MediaCollection;
import com.jaltatia.wearablecamera.ui.BaseFragment;
import com.jaltatia.wearablecamera.ui.FragmentAnimator;
import com.jaltatia.wearablecamera.ui.ToastUtils;
import com.jaltatia.wearablecamera.ui.album.AlbumActivity;
import com.jaltatia.wearablecamera.ui.live.MainActivity;
import com.jaltatia.wearablecamera.ui.settings.CameraSettingActivity;
import com.jaltatia.wearablecamera.ui.view.LoadingDialog;
import com.jaltatia.wearablecamera.ui.view.TPAlertDialog;

import java.util.List;

import de.greenrobot.event.EventBus;

public class CollectionChooseFragment extends BaseFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    private CollectionAdapter adapter;
    /**
     * Compared with ServiceMessage.taskId by FirmwareUpdateSubscriber, and passed to
     * startTaskOnDevice in onStarted.
     */
    int channelId;
    Context context;
    private DownloadManager collectionManager;
    /**
     * The same list object is given to the adapter, so it is changed in place (clear, addAll,
     * remove) and never replaced; replacing it would leave the adapter showing the old list.
     */
    private List collections;
    /**
     * Built once in the constructor, so the object registered with EventBus in onStarted is the
     * same one unregistered in onStopped.
     */
    private Object eventSubscriber;
    /**
     * firmwareDialog and loadingDialog are package-visible because FirmwareUpdateSubscriber,
     * CameraSettingsListener and DeleteCollectionListener create, show or dismiss them.
     */
    TPAlertDialog firmwareDialog;
    LoadingDialog loadingDialog;
    private ListView listView;
    private TPAlertDialog deleteDialog;
    private View rootView;
    /**
     * Tags refresh and delete requests and filters incoming CommandEvents.
     */
    int userId;
    public static final String TAG;

    static {
        TAG = CollectionChooseFragment.class.getSimpleName();
    }

    public CollectionChooseFragment() {
        super();
        this.eventSubscriber = new FirmwareUpdateSubscriber(this);
    }

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup container) {
        this.rootView = inflater.inflate(R.layout.fragment_collection_choose, container, false);
        this.context = this.getActivity();
        this.collectionManager = WearableCameraApplication.getInstance().getCurrentAccount().getStorageModule();
        this.collections = this.collectionManager.getCollectionCache().getCollections();
        this.adapter = new CollectionAdapter(this, this.context, this.collections);
        // A new id is drawn each time the view is created, so events tagged with an earlier view's
        // id no longer match.
        this.userId = WearableCameraApplication.getInstance().nextRequestId();
        this.listView = this.rootView.findViewById(R.id.collection_list);
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(this);
        this.listView.setOnItemLongClickListener(this);
        return this.rootView;
    }

    @Override
    public final void onReadyChanged(boolean ready) {
        super.onReadyChanged(ready);
        // The title bar of the hosting MainActivity is set up first, then a refresh tagged with
        // userId is scheduled.
        if(ready) {
            ((MainActivity)this.getActivity()).setTitle(WearableCameraApplication.getInstance().getCurrentAccount().getDeviceBean().name, true, true);
            ((MainActivity)this.getActivity()).setBackImageResource(R.drawable.btn_all_back_black);
            ((MainActivity)this.getActivity()).setTitleBackground(this.getResources().getColor(R.color.background_navigation_light));
            ((MainActivity)this.getActivity()).hideTitleLayout();
            ((MainActivity)this.getActivity()).setTitleTextColor(this.getResources().getColor(R.color.text_black));
            ((MainActivity)this.getActivity()).showTitle();
            ((MainActivity)this.getActivity()).setOptionIcon();
            ((MainActivity)this.getActivity()).setConnected();
            this.collectionManager.scheduleRefresh(this.userId);
        }
    }

    @Override
    public final void onStarted() {
        super.onStarted();
        this.deviceContext.registerListener(this);
        EventBus.getDefault().register(this.eventSubscriber);
        WearableCameraApplication.getInstance().getDeviceManager().startTaskOnDevice(3, WearableCameraApplication.getInstance().getCurrentAccount(), this.channelId);
    }

    @Override
    public final void onStopped() {
        super.onStopped();
        this.deviceContext.unregisterListener(this);
        EventBus.getDefault().unregister(this.eventSubscriber);
        // Dismisses any firmware dialog so it does not stay up after the fragment stops.
        this.stopDelegate();
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        Animator animator = FragmentAnimator.createAnimator(this, transit, enter, nextAnim);
        // A null from FragmentAnimator means no slide applies or the fragment has no activity, so
        // the framework's default animator is used.
        if(animator == null) {
            return super.onCreateAnimator(transit, enter, nextAnim);
        }

        return animator;
    }

    /**
     * Command 114 loads the list. On errorCode 0 it replaces the contents, and on errorCode 16 with code
     * -409 the list is emptied and an SD error is shown. Command 86 is a delete: the collection is
     * removed on success, a failure toast is shown otherwise, and the loading dialog is dismissed
     * either way.
     */
    public void onEventMainThread(CommandEvent event) {
        // Events for any other request id are ignored.
        if(event.requestId == this.userId) {
            if(event.command == 114) {
                if(event.errorCode == 0) {
                    // The loaded list replaces the contents in place, so the adapter keeps a valid
                    // reference.
                    List loaded = (List)event.data;
                    this.collections.clear();
                    this.collections.addAll(loaded);
                    this.adapter.notifyDataSetChanged();
                }
                else if(event.errorCode == 16) {
                    // Only -409 is acted on; other codes under errorCode 16 leave the list unchanged.
                    Integer errorCode = (Integer)event.data;
                    if(errorCode.intValue() == -409) {
                        this.collections.clear();
                        this.adapter.notifyDataSetChanged();
                        ToastUtils.showResId(R.string.sd_error);
                    }
                }
            }
            else if(event.command == 86) {
                if(event.errorCode == 0) {
                    // List.remove matches event.data against the elements with equals, so data
                    // must be the deleted collection or equal to it.
                    this.collections.remove(event.data);
                    this.adapter.notifyDataSetChanged();
                }
                else {
                    ToastUtils.showResId(R.string.delete_collection_fail);
                }

                // DeleteCollectionListener creates this dialog on first use, so it may still be
                // null here.
                if(this.loadingDialog != null) {
                    this.loadingDialog.dismiss();
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // The chosen collection is stored on the storage module before AlbumActivity starts.
        MediaCollection collection = (MediaCollection)this.collections.get(position);
        this.collectionManager.setMediaCollection(collection);
        Intent intent = new Intent(this.context, AlbumActivity.class);
        this.context.startActivity(intent);
        // The slide transition can only be overridden when the context is an Activity.
        if((this.context instanceof Activity)) {
            ((Activity)this.context).overridePendingTransition(R.anim.activity_slide_left_enter, R.anim.activity_slide_left_exit);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
        MediaCollection collection = (MediaCollection)this.collections.get(position);
        // Any delete dialog still showing is dismissed before its reference is replaced, so only
        // one is open at a time.
        if(this.deleteDialog != null && this.deleteDialog.isShowing()) {
            this.deleteDialog.dismiss();
        }

        // Only the confirm button gets a listener, bound to the long-pressed collection; no
        // listener is set on the other button here.
        this.deleteDialog = new TPAlertDialog(this.getActivity(), 1).setMessageRes(R.string.charger_dialog_title_delete_collection).setSubMessageRes(R.string.charger_dialog_msg_delete_collection).setSecondButtonTextRes(R.string.setting_dialog_btn_positive).setFirstButtonTextRes(R.string.setting_dialog_btn_negative).setSecondButtonListener(new DeleteCollectionListener(this, collection));
        this.deleteDialog.show();
        // Returning true consumes the long press, so the click handler does not also open the
        // album.
        return true;
    }

    public final void startDelegate() {
        // The context must be a MainActivity; that activity is finished after the settings screen
        // starts, and its exit transition is overridden last.
        MainActivity context = (MainActivity)this.context;
        Intent intent = new Intent(context, CameraSettingActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("type", 3);
        intent.putExtras(bundle);
        context.startActivity(intent);
        context.finish();
        context.overridePendingTransition(R.anim.activity_slide_left_enter, R.anim.activity_slide_left_exit);
    }

    final void stopDelegate() {
        if(this.firmwareDialog != null && this.firmwareDialog.isShowing()) {
            this.firmwareDialog.dismiss();
        }

        // Clearing the reference lets FirmwareUpdateSubscriber build a fresh dialog the next time
        // a report arrives.
        this.firmwareDialog = null;
    }
}
