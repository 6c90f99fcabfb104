/*
 * Describes one saved customization entry: a dictionary index plus highlight, note, rating and
 * category tags. It is passed between Android components as a Parcelable. Only idx, rating,
 * categoryTag, note and highLight go into the parcel, and the private Parcel constructor must read
 * them back in exactly the order writeToParcel wrote them.
 */
package com.altatro.dict;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class CustomizeListItem implements Parcelable {
    public static final String IntentExtraName = "CustomizeListItem";
    public DBIndex idx = new DBIndex();
    public String highLight;
    public String note;
    public int rating;
    public ArrayList<Long> categoryTag = new ArrayList<Long>();
    public boolean tombstone;
    public String meta;

    public CustomizeListItem() {

    }

    /**
     * The literal must be 2L, because a boxed Long never equals an Integer, so contains(2) would
     * always be false on this list.
     */
    public boolean isSentenceLine() {
        try {
            return categoryTag != null && categoryTag.contains(2L);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    // //////////////////////
    // Parcelable.Creator //
    // //////////////////////

    public static final Creator<CustomizeListItem> CREATOR = new Creator<CustomizeListItem>() {
        @Override
        public CustomizeListItem createFromParcel(final Parcel in) {
            return new CustomizeListItem(in);
        }

        @Override
        public CustomizeListItem[] newArray(final int size) {
            return new CustomizeListItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeParcelable(idx, flags);
        dest.writeInt(rating);
        dest.writeList(categoryTag);
        dest.writeString(note);
        dest.writeString(highLight);
    }

    /**
     * categoryTag is already an empty list from its initializer, so readList fills it in place.
     */
    private CustomizeListItem(final Parcel in) {
        idx = in.readParcelable(DBIndex.class.getClassLoader());
        rating = in.readInt();
        in.readList(categoryTag, null);
        note = in.readString();
        highLight = in.readString();
    }
}
