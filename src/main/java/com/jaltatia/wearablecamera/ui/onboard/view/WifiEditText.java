/*
 * EditText that intercepts the context-menu paste action and validates the clip before letting the
 * platform paste it. The clip must be a single plain-text item. The current text followed by the
 * pasted text is checked with the name or Wi-Fi password validator chosen by setType. Refused
 * pastes are reported through the PasteListener instead of being inserted.
 */
package com.jaltatia.wearablecamera.ui.onboard.view;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.jaltatia.wearablecamera.utils.CommonUtils;
import com.jaltatia.wearablecamera.utils.Logger;

public class WifiEditText extends EditText {
    private static final String TAG = WifiEditText.class.getSimpleName();
    private PasteListener pasteListener;
    /**
     * Selects the validator used on paste: 0 checks names and 1 checks Wi-Fi passwords; any other
     * value skips validation, so every plain-text paste is accepted.
     */
    private int inputType = 0;

    public WifiEditText(Context context) {
        super(context);
    }

    public WifiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WifiEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void notifyPasteRejected() {
        if (pasteListener != null) {
            pasteListener.onPasteRejected();
        }
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // Stays true for every paste that is refused or empty, so the return expression reports
        // the item as handled without calling super and nothing is inserted; only an accepted
        // paste or a non-paste item clears it.
        boolean consume = true;
        switch (id) {
            case android.R.id.paste:
                ClipboardManager clipboard =
                        (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = clipboard.getPrimaryClip();
                String message = "clipData " + clipData;
                Logger.d();

                // A missing clip is swallowed without notifying the listener.
                if (clipData == null) {
                    Logger.w(TAG, "No primary clip to paste");
                    break;
                }
                ClipDescription description = clipData.getDescription();
                int count = description.getMimeTypeCount();
                if (count != 1) {
                    Logger.w(TAG, "MimeTypeCount is " + count +
                            ".Only handle 1 mime type clip");
                    notifyPasteRejected();
                    break;
                }

                String mimeType = description.getMimeType(0);
                if (!ClipDescription.MIMETYPE_TEXT_PLAIN.equals(mimeType)) {
                    Logger.w(TAG, "mime type is " + mimeType + ".Only handle " +
                            ClipDescription.MIMETYPE_TEXT_PLAIN);
                    notifyPasteRejected();
                    break;
                }

                ClipData.Item item = clipData.getItemAt(0);
                CharSequence paste = item.getText();
                // An item without text is also swallowed silently.
                if (paste == null) {
                    break;
                }

                // Validation sees the whole field as if the paste were appended at the end, e.g.
                // "abc" plus "def" is checked as "abcdef".
                CharSequence combined = getText().toString() + paste.toString();

                int errCode = 0;
                if (inputType == 0) {
                    errCode = CommonUtils.isValidName(combined.toString());
                } else if (inputType == 1) {
                    errCode = CommonUtils.isValidWifiPassword(combined.toString(), true);
                }

                // Error code -5 is reported as overflow rather than rejection; any other non-zero
                // code counts as a rejection.
                if (errCode == -5) {
                    if (pasteListener != null) {
                        pasteListener.onPasteOverflow();
                    }
                    break;
                } else if (errCode != 0) {
                    notifyPasteRejected();
                    break;
                }
                // an accepted paste falls through to the default handling
            default:
                consume = false;
                break;
        }

        return consume || super.onTextContextMenuItem(id);
    }

    public void setPasteListener(PasteListener pasteListener) {
        this.pasteListener = pasteListener;
    }

    public void setType(int type) {
        this.inputType = type;
    }
}
