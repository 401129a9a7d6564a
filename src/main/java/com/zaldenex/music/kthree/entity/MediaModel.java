/*
 * Carries one media file's path, name, flag and duration label between screens as a Parcelable.
 * The parcel constructor reads the fields in the order writeToParcel writes them, so the two must
 * change together. Identity rests on the path alone, so models built in different places for the
 * same file match in lists and sets.
 */
package com.zaldenex.music.kthree.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One media file: path, name, flag (0 image, 1 audio, 2 video) and a readable duration ("mm:ss").
 * Two models are equal when their paths are equal.
 */
public class MediaModel implements Parcelable {
    private String path;
    private String name;
    private int flag;
    private String duration;

    public MediaModel(String path, String name, int flag, String duration) {
        this.path = path;
        this.name = name;
        this.flag = flag;
        this.duration = duration;
    }

    protected MediaModel(Parcel in) {
        // Reads path, name, flag and duration in writeToParcel's order; reordering either side
        // shifts every field that follows.
        this(in.readString(), in.readString(), in.readInt(), in.readString());
    }

    public static final Creator<MediaModel> CREATOR = new Creator<MediaModel>() {
        @Override
        public MediaModel createFromParcel(Parcel in) {
            return new MediaModel(in);
        }

        @Override
        public MediaModel[] newArray(int size) {
            return new MediaModel[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(name);
        dest.writeInt(flag);
        dest.writeString(duration);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getFlag() {
        return flag;
    }

    public String getDuration() {
        return duration;
    }

    @Override
    public boolean equals(Object o) {
        // String.valueOf turns a null path into "null", so comparing models with null paths throws
        // nothing, and two such models are equal.
        return o instanceof MediaModel && String.valueOf(path).equals(String.valueOf(((MediaModel) o).path));
    }

    @Override
    public int hashCode() {
        // Hashes the same String.valueOf form that equals compares, so equal models always share a
        // hash code.
        return String.valueOf(path).hashCode();
    }
}
