package com.zaldenex.music.kthree.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * What the picker screen lists (audio or video), how many may be checked (1 by default), the
 * preselected models and the request code handed back with the result.
 */
public class PickerMediaParameter implements Parcelable {
    /**
     * Defaults to 1 (audio), the same value audio() sets.
     */
    private int flag = 1;
    private int max = 1;
    private ArrayList<MediaModel> pickerData = new ArrayList<>();
    private int requestCode;

    public PickerMediaParameter() {
    }

    /**
     * Reads in write order: flag, max, list, request code.
     */
    protected PickerMediaParameter(Parcel in) {
        flag = in.readInt();
        max = in.readInt();
        // Pairs with writeTypedList, so each element is rebuilt through MediaModel.CREATOR.
        pickerData = in.createTypedArrayList(MediaModel.CREATOR);
        requestCode = in.readInt();
    }

    public static final Creator<PickerMediaParameter> CREATOR = new Creator<PickerMediaParameter>() {
        @Override
        public PickerMediaParameter createFromParcel(Parcel in) {
            return new PickerMediaParameter(in);
        }

        @Override
        public PickerMediaParameter[] newArray(int size) {
            return new PickerMediaParameter[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(flag);
        dest.writeInt(max);
        dest.writeTypedList(pickerData);
        dest.writeInt(requestCode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public PickerMediaParameter audio() {
        flag = 1;
        return this;
    }

    public PickerMediaParameter video() {
        flag = 2;
        return this;
    }

    /**
     * Stored as given; zero or negative values are not checked here.
     */
    public PickerMediaParameter max(int max) {
        this.max = max;
        return this;
    }

    /** A copy is kept, so later changes to the caller's list do not alter the preselection. */
    public PickerMediaParameter pickerData(ArrayList<MediaModel> pickerData) {
        this.pickerData = new ArrayList<>(pickerData);
        return this;
    }

    public PickerMediaParameter requestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public int getFlag() {
        return flag;
    }

    public int getMax() {
        return max;
    }

    public ArrayList<MediaModel> getPickerData() {
        // Returns the held list itself, so changes made through it alter this parameter.
        return pickerData;
    }

    public int getRequestCode() {
        return requestCode;
    }
}
