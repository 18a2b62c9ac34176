/*
 * Models one media item on the camera, built from a JSON entry with fromJson, from a bare uri, or
 * from a Parcel when passed between Android components. The uri is the key input:
 * MediaUtils.parseTypeFlag turns its type word into typeFlags bits, which isImage, isBurst,
 * isVideoLike and isVideoOrLoop test. The uri constructor also derives the collection from the
 * uri's path. Chainable setters return this, so an instance can be built field by field.
 * writeToParcel and the Parcel constructor form a matched pair whose field order must agree.
 */
package com.jaltatia.wearablecamera.core.beans;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.jaltatia.wearablecamera.core.download.MediaCollection;
import com.jaltatia.wearablecamera.utils.CommonUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaInfo implements Parcelable{
    
    public static final String TAG = MediaInfo.class.getSimpleName();
    public MediaCollection collection;
    public String uri;
    public String createTime;
    public String modifiedTime;
    public String resolution;
    public int orientation;
    public String takenTime;
    public long size;
    public String mimeType;
    public int duration;
    public long screenSize;
    public String filePath;
    public String fileName;
    public int count;
    public int typeFlags;
    public boolean locked;
    public ArrayList<MediaInfo> children;
    /**
     * Set only by fromJson when create_time yields non-empty text, and carried through parcels;
     * the uri and no-argument constructors leave it false.
     */
    private boolean createTimeValid = false;
    public int frameRate;

    /**
     * Static creator that Android looks up for Parcelables; MediaInfoCreator builds each instance
     * through the Parcel constructor.
     */
    public static final Parcelable.Creator CREATOR = new MediaInfoCreator();

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding or moving a field on one
     * side without the other shifts every later read.
     */
    public MediaInfo(Parcel source) {
        // Booleans travel as boxed values through writeValue and readValue, and the cast unboxes
        // them. No class loader is needed for a Boolean.
        createTimeValid = (Boolean) source.readValue(null);
        collection = (MediaCollection)source.readValue(MediaCollection.class.getClassLoader());
        uri = source.readString();
        modifiedTime = source.readString();
        createTime = source.readString();
        resolution = source.readString();
        orientation = source.readInt();
        takenTime = source.readString();
        size = source.readLong();
        mimeType = source.readString();
        duration = source.readInt();
        count = source.readInt();
        fileName = source.readString();
        filePath = source.readString();
        screenSize = source.readLong();
        // A true flag means a child count and that many MediaInfo values follow; false leaves
        // children null.
        if((Boolean)source.readValue(null)) {
            children = new ArrayList<MediaInfo>();
            int length = source.readInt();
            for(int i=0;i<length;i++) {
                children.add((MediaInfo)source.readValue(MediaInfo.class.getClassLoader()));
            }
        }
        typeFlags = source.readInt();
        locked = (Boolean)source.readValue(null);
        frameRate = source.readInt();
    }
    
    public MediaInfo() {
        createTimeValid = false;
        locked = false;
        uri = null;
        // -3 has every bit set except the 2 bit, so all five type masks test as present. isImage,
        // isBurst, isVideoOrLoop and isVideoLike therefore return true until a uri-based parse
        // replaces the value.
        typeFlags = -3;
        modifiedTime = null;
        filePath = null;
        createTimeValid = false;
        locked = false;
    }

    public final MediaInfo setDuration(int duration) {
        this.duration = duration;
        return this;
    }

    /**
     * Runs the value through CommonUtils.toUnsigned32, the same step fromJson applies to size and
     * screenSize.
     */
    public final MediaInfo setSize(long size) {
        this.size = CommonUtils.toUnsigned32(size);
        return this;
    }

    public final MediaInfo setModifiedTime(String modifiedTime) {
        this.modifiedTime = modifiedTime;
        return this;
    }

    public final MediaInfo setLocked(boolean locked) {
        this.locked = locked;
        return this;
    }

    /**
     * Tests the burst bit that came from the uri's type word, not the name-and-length check used
     * by isBurstUri.
     */
    public final boolean isBurst() {
        return MediaUtils.TYPE_BURST_MASK == (typeFlags & MediaUtils.TYPE_BURST_MASK);
    }

    /**
     * Prefers fileName. When fileName is empty, it falls back to the text after the last '/' in
     * filePath, so "DCIM/clip.mp4" gives "clip.mp4"; when both are empty it returns "".
     */
    public final String getDisplayName() {
        if (TextUtils.isEmpty(fileName)) {
            if (TextUtils.isEmpty(filePath)) {
                return "";
            } else {
                String[] nameParts = filePath.split("/");
                return nameParts[nameParts.length - 1];
            }
        } else {
            return fileName;
        }
        
    }

    /**
     * Replaces every field from one JSON media entry and drops children. Only "uri" is required: a
     * missing uri throws JSONException, and a uri without two dashes throws InvalidUriException
     * before any other field is set.
     */
    public final void fromJson(JSONObject json) throws InvalidUriException, JSONException {
        uri = json.getString("uri"); 
        typeFlags = MediaUtils.parseTypeFlag(uri);
        
        // Time fields accept either epoch seconds or preformatted text. A non-zero number such as
        // 90 becomes 90000 milliseconds for CommonUtils.formatDate. A zero, missing or non-numeric
        // value makes optLong return 0, and the raw string, or "", is kept instead.
        long value = json.optLong("create_time");
        if (value != 0) {
            createTime = CommonUtils.formatDate(value * 1000);
        } else {
            createTime = json.optString("create_time", "");
        }
        // Only ever raised here, never cleared, so a later fromJson with an empty create_time
        // leaves an earlier true in place.
        if (!TextUtils.isEmpty(createTime)) {
            createTimeValid = true;
        }
        
        value = json.optLong("modified_time");
        if (value != 0) {
            modifiedTime = CommonUtils.formatDate(value * 1000);
        } else {
            modifiedTime = json.optString("modified_time", "");
        }

        resolution = json.optString("resolution", "");
        orientation = json.optInt("orientation", 0);

        value = json.optLong("taken_date");
        if (value != 0) {
            takenTime = CommonUtils.formatDate(value * 1000);
        } else {
            takenTime = json.optString("taken_date", "");
        }
        // A missing size or screen_size defaults to 0 before the same toUnsigned32 step the
        // setters use.
        size = json.optLong("size", 0);
        size = CommonUtils.toUnsigned32(size);
        mimeType = json.optString("mime_type", "");
        duration = json.optInt("duration", 0);
        screenSize = json.optLong("screen_size", 0);
        screenSize = CommonUtils.toUnsigned32(screenSize);
        frameRate = json.optInt("frame_rate", 0);
        // The collection name comes straight from the "collection" key, "" when absent, unlike the
        // uri constructor, which derives it from the path.
        collection = new MediaCollection(json.optString("collection", ""));
        count = json.optInt("count", 0);
        filePath = json.optString("filepath", "");
        fileName = json.optString("filename", "");
        locked = json.optBoolean("locked", false);

        // Children are not read from JSON, so any list left from earlier use is discarded.
        children = null;
    }

    public final MediaInfo setCount(int count) {
        this.count = count;
        return this;
    }

    public final MediaInfo setScreenSize(long screenSize) {
        this.screenSize = CommonUtils.toUnsigned32(screenSize);
        return this;
    }

    public final MediaInfo setCollection(String collectionName) {
        this.collection = new MediaCollection(collectionName);
        return this;
    }
    
    /**
     * Includes elapsed items along with video and loop ones, unlike isVideoOrLoop, which ignores
     * the elapsed bit.
     */
    public final boolean isVideoLike() {
        return MediaUtils.isVideoOrLoop(typeFlags) || MediaUtils.isElapsed(typeFlags);
    }
    
    public final MediaInfo setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public final boolean isImage() {
        return MediaUtils.TYPE_IMAGE_MASK == (typeFlags & MediaUtils.TYPE_IMAGE_MASK);
    }

    public final MediaInfo setFilePath(String filePath) {
        this.filePath = filePath;
        return this;
    }
    
    public final boolean isVideoOrLoop() {
        return MediaUtils.isVideoOrLoop(typeFlags);
    }

    /**
     * Checks the uri's last path segment by name and length through MediaUtils.isBurstName,
     * independent of typeFlags.
     */
    public final boolean isBurstUri() {
        return MediaUtils.isBurstName(uri, true);
    }

    public final boolean isCreateTimeValid() {
        return createTimeValid;
    }
    
    public final String formatDuration() {
        return CommonUtils.formatDuration(duration);
    }
    
    @Override
    public String toString() {
        return "MediaInfo [uri=" + uri + ", modifiedTime=" + modifiedTime + ", locked=" + locked + "]";
    }

    /**
     * Derives typeFlags from the uri, then takes everything before the last '/' as the collection
     * name. "DCIM/a-image-1.jpg" gives an image in "DCIM", while a uri with no '/' gets an empty
     * collection name. An invalid uri throws before collection is set.
     */
    public MediaInfo(final String uri) throws InvalidUriException {
        createTimeValid = false;
        locked = false;
        this.uri = uri;
        this.typeFlags = MediaUtils.parseTypeFlag(uri);
        
        int index = uri.lastIndexOf("/");
        String name = index != -1 ? uri.substring(0, index) : "";
        collection = new MediaCollection(name);
    }
    
    /**
     * No file descriptors are written, so the content flags are 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }
    
    /**
     * Must stay in step with the Parcel constructor: same fields, same order, same types. Booleans
     * and collection go through writeValue. Children are sent as a true flag, their count and then
     * each child, or as a single false when the list is null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(createTimeValid);
        dest.writeValue(collection);
        dest.writeString(uri);
        dest.writeString(modifiedTime);
        dest.writeString(createTime);
        dest.writeString(resolution);
        dest.writeInt(orientation);
        dest.writeString(takenTime);
        dest.writeLong(size);
        dest.writeString(mimeType);
        dest.writeInt(duration);
        dest.writeInt(count);
        dest.writeString(fileName);
        dest.writeString(filePath);
        dest.writeLong(screenSize);
        if(children != null) {
            dest.writeValue(true);
            dest.writeInt(children.size());
            for(int i=0;i<children.size();i++) {
                dest.writeValue(children.get(i));
            }
        }else{
            dest.writeValue(false);
        }
        dest.writeInt(typeFlags);
        dest.writeValue(locked);
        dest.writeInt(frameRate);
    }

}
