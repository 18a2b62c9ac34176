/*
 * Static helpers for media uris and type bits. parseTypeFlag maps the word between a uri's first
 * two dashes to one of five single-bit masks. The is* tests check those bits, or, for burst names,
 * the file name itself. The other methods build display strings: a localized date from the uri's
 * leading characters, a collection-qualified uri, and a title combining that uri, a thumbnail kind
 * and the item size.
 */
package com.jaltatia.wearablecamera.core.beans;

import android.content.Context;

import com.jaltatia.wearablecamera.R;

import java.util.Locale;

public final class MediaUtils {

    /**
     * Each type is its own bit, so the masks can be tested with & independently of one another.
     */
    public static final int TYPE_IMAGE_MASK = 0x1000;
    public static final int TYPE_VIDEO_MASK = 0x2000;
    public static final int TYPE_BURST_MASK = 0x4000;
    public static final int TYPE_ELAPSED_MASK = 0x8000;
    public static final int TYPE_LOOP_MASK = 0x10000;

    /**
     * Reads the uri text before the first '-' as year, month and day digits and adds the localized
     * suffixes. "12345678-image-1.jpg" gives "1234", year, "56", month, "78", day. A null item or
     * uri gives "", and a prefix shorter than 8 characters makes substring throw.
     */
    public static String formatDate(final Context context, final MediaInfo mediaInfo) {
        if (mediaInfo == null) {
            return "";
        }
        
        if (mediaInfo.uri == null) {
            return "";
        }        
        String dateStr = mediaInfo.uri.split("-")[0];        
        String formatStr = dateStr.substring(0, 4) + context.getResources().getString(R.string.date_year)
                + dateStr.substring(4, 6) + context.getResources().getString(R.string.date_month)
                + dateStr.substring(6, 8) + context.getResources().getString(R.string.date_day); 
        
        return formatStr;
    }
    
    /**
     * Adds the collection name only when the collection is named and the uri has no '/' yet, so an
     * already qualified uri comes back unchanged.
     */
    public static String getFullUri(final MediaInfo item) {
        if (item.collection.isNamed() && !item.uri.contains("/")) {
            return item.collection.toString() + "/" + item.uri;
        } else {
            return item.uri;
        }
    }
    
    /**
     * thumbType 1 adds "thumb", 2 adds "screen", and any other value an empty word. A uri
     * "DCIM/a-image-1.jpg" of size 2048 with type 1 gives "DCIM/a-image-1.jpg-thumb 2048".
     * Locale.US keeps the size in ASCII digits.
     */
    public static String formatTitle(final MediaInfo item, final int thumbType) {
        
        String appendix = "";
        switch (thumbType) {
            case 1:
                appendix = "thumb";
                break;
            case 2:
                appendix = "screen";
                break;
        }
        return String.format(Locale.US, "%s-%s %d", getFullUri(item), appendix, item.size);
    }

    public static String firstWord(String paragraph) {
        return paragraph.split(" ")[0];
    }

    public static boolean isElapsed(final int typeMask) {
        return TYPE_ELAPSED_MASK == (typeMask & TYPE_ELAPSED_MASK);
    }

    /**
     * A burst name must contain "-burst-" and be exactly 23 characters long. With lastWordOnly,
     * only the text after the last '/' is measured, so directories don't count toward the length.
     */
    public static boolean isBurstName(String filePath, boolean lastWordOnly) {
        if (lastWordOnly) {
            filePath = lastSegment(filePath);
        }

        return filePath.contains("-burst-") && filePath.length() == 23;
    }
    
    public static String lastSegment(final String uri) {
        String[] parts = uri.split("/");
        return parts[parts.length - 1];
    }

    public static boolean isVideoOrLoop(final int typeFlags) {
        return TYPE_VIDEO_MASK == (typeFlags & TYPE_VIDEO_MASK) || TYPE_LOOP_MASK == (typeFlags & TYPE_LOOP_MASK);
    }
    
    /**
     * Takes the substring from the first '-' through the second, dashes included, so
     * "abc-video-1.mp4" yields "-video-" and TYPE_VIDEO_MASK. Fewer than two dashes throws
     * InvalidUriException, while an unrecognized word between them returns 0 without throwing.
     */
    public static int parseTypeFlag(String uri) throws InvalidUriException {
        int typeFlags = 0;

        int beginIndex = uri.indexOf('-', 0);
        int endIndex = uri.indexOf('-', beginIndex + 1);
        if (endIndex < 0 || beginIndex < 0) {
            throw new InvalidUriException("Invalid uri:" + uri);
        }

        String typeStr = uri.substring(beginIndex, endIndex + 1);
        if ("-image-".equals(typeStr)) {
            typeFlags = TYPE_IMAGE_MASK;
        } else if ("-burst-".equals(typeStr)) {
            typeFlags = TYPE_BURST_MASK;
        } else if ("-elapsed-".equals(typeStr)) {
            typeFlags = TYPE_ELAPSED_MASK;
        } else if ("-video-".equals(typeStr)) {
            typeFlags = TYPE_VIDEO_MASK;
        } else if ("-loop-".equals(typeStr)) {
            typeFlags = TYPE_LOOP_MASK;
        }

        return typeFlags;
    }

    public static String firstDashPart(String text) {
        return text.split("-")[0];
    }
    
}
