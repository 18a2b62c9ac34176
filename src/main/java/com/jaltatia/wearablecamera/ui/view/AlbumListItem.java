package com.jaltatia.wearablecamera.ui.view;

/**
 * A row of ListDialog. Type 0 is a message, type 1 a red option, and any other value a blue
 * option. data is what the row's click listener acts on, null for message and cancel rows.
 */
public class AlbumListItem {
    public int type;
    public String text;
    public Object data;

    public AlbumListItem(int type, String text) {
        this(type, text, null);
    }

    public AlbumListItem(int type, String text, Object data) {
        this.type = type;
        this.text = text;
        this.data = data;
    }
}
