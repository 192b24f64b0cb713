package com.jaiselrahman.filepicker.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the FilePicker library's picked file, which no registry here serves: its path,
 * carried in an Intent.
 */
public class MediaFile implements Parcelable {
    private final String path;

    public MediaFile(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(path);
    }

    public static final Creator<MediaFile> CREATOR = new Creator<MediaFile>() {
        @Override
        public MediaFile createFromParcel(Parcel parcel) {
            return new MediaFile(parcel.readString());
        }

        @Override
        public MediaFile[] newArray(int size) {
            return new MediaFile[size];
        }
    };
}
