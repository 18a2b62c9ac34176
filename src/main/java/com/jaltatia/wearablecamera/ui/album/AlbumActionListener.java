package com.jaltatia.wearablecamera.ui.album;

import android.view.View;

/**
 * Callbacks during user operation.
 */
public interface AlbumActionListener {

    void onShareClick();

    void onDeleteClick();

    void onSaveClick();

    /**
     * Only the lock action receives the clicked view.
     */
    void onLockClick(View v);
}
