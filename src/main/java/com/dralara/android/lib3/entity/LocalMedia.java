package com.dralara.android.lib3.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One image or video on the device, as the gallery lists it from MediaStore. The gallery hands
 * over the file itself: it neither compresses, crops nor copies, so those getters report nothing.
 */
public class LocalMedia implements Parcelable {

    private final long id;
    private final String path;
    private final String mimeType;
    private final long size;

    public LocalMedia(long id, String path, String mimeType, long size) {
        this.id = id;
        this.path = path;
        this.mimeType = mimeType;
        this.size = size;
    }

    protected LocalMedia(Parcel in) {
        id = in.readLong();
        path = in.readString();
        mimeType = in.readString();
        size = in.readLong();
    }

    /**
     * MediaStore's _ID of the file.
     */
    public long getId() {
        return id;
    }

    /**
     * The file's absolute path (MediaStore's DATA column).
     */
    public String getPath() {
        return path;
    }

    /**
     * For example "image/jpeg" or "video/mp4".
     */
    public String getMimeType() {
        return mimeType;
    }

    /**
     * In bytes.
     */
    public long getSize() {
        return size;
    }

    public boolean isCompressed() {
        return false;
    }

    public String getCompressPath() {
        return null;
    }

    public boolean isCut() {
        return false;
    }

    public String getCutPath() {
        return null;
    }

    public boolean isOriginal() {
        return false;
    }

    public String getOriginalPath() {
        return null;
    }

    /**
     * A private copy made for Android 10 on; the gallery makes none.
     */
    public String getAndroidQToPath() {
        return null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(path);
        dest.writeString(mimeType);
        dest.writeLong(size);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LocalMedia> CREATOR = new Creator<LocalMedia>() {
        @Override
        public LocalMedia createFromParcel(Parcel in) {
            return new LocalMedia(in);
        }

        @Override
        public LocalMedia[] newArray(int size) {
            return new LocalMedia[size];
        }
    };
}
