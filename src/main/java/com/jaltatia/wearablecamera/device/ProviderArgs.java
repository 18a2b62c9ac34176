/*
 * Bundles the arguments of one ContentResolver query, insert or update so a DevRequest can carry
 * them.
 */
package com.jaltatia.wearablecamera.device;

import android.content.ContentValues;
import android.net.Uri;

/**
 * ContentProvider参数集合类
 * 
 */
public final class ProviderArgs {

    public Uri uri;
    public String[] projection;
    public String selection;
    public String[] selectionArgs;
    public String sortOrder;
    public ContentValues values;

}
