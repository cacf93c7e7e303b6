/*
 * A Parcelable with no fields. writeToParcel writes nothing and CREATOR builds a fresh empty item
 * without reading the parcel. An item therefore crosses a broadcast only as a marker of its type.
 */
package com.taltatec.twicelyrics;

import android.os.Parcel;
import android.os.Parcelable;

/** The audio item that the audio service's status broadcast carries. */
public class AudioItem implements Parcelable {

    public static final Creator<AudioItem> CREATOR = new Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel source) {
            return new AudioItem();
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
