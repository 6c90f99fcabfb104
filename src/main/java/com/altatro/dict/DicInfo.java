/*
 * Describes one installed or online dictionary: its id, type, version, name, path and category. It
 * also reports a file size string and matches search keywords. It is passed between components as
 * a Parcelable. The file size is read from disk lazily, and the cached value travels in the
 * parcel.
 */
package com.altatro.dict;

import android.os.Parcel;
import android.os.Parcelable;

import com.altatro.dict.util.JniApi;
import com.altatro.tiku.R;

import java.io.File;

public class DicInfo implements Parcelable {

    /**
     * Negative ids are separate from the type codes below, which are stored in dicType.
     */
    public static final int MainDB_LiJu_Ting = -20;

    public static final int MainDB_OnlineFullText = -8;
    public static final int MainDB_OnlineTranslation = -10;

    public static final int DICTYPES_NormalDIC = 0;

    public static final int DICTYPES_ONLINE_DIC = 10;

    public static final int DICTYPES_SpeechSPX = 12;
    public static final int DICTYPES_SpeechMP3 = 13;
    public static final int DICTYPES_SpeechOnline = 14;
    public static final int DICTYPES_SpeechTTS = 15;


    public int dictID;
    public int dicType;
    public long DicVersion;
    public int RecordCount;
    public String DicName;
    public String DicDescription;
    public String DicPath;
    public String DicCategory;
    public boolean IsVisible;

    /**
     * Only type 10 counts as online here, so DICTYPES_SpeechOnline (14) gives false.
     */
    public boolean IsOnlineDict() {
        return dicType == DICTYPES_ONLINE_DIC;
    }

    /**
     * -1 means the size has not been read; getFileSizeStr fills it in from DicPath.
     */
    private long filesize = -1;

    /**
     * File.length yields 0 for a missing file, which shows the unknown-size text. Integer division
     * truncates: 500000 bytes gives "488K", 1536000 gives "1M", and anything under 1024 bytes
     * gives "0K".
     */
    public String getFileSizeStr() {
        if (filesize == -1) {
            File fi = new File(DicPath);
            filesize = fi.length();
        }

        if (filesize == 0) {
            return JniApi.appcontext.getString(R.string.dict_unknown_size);
        } else if (filesize < 1024 * 1024) {
            return String.valueOf(filesize / 1024) + "K";
        } else {
            return String.valueOf(filesize / 1024 / 1024) + "M";
        }
    }

    public boolean IsSpeechLib;

    /**
     * Case-insensitive substring match on name or category. An empty keyword matches every
     * dictionary. DicName and DicCategory must be non-null, or toLowerCase throws.
     */
    public boolean searchKeyWord(String keyword) {

        final String keyword_lc = keyword.toLowerCase();

        if (DicName.toLowerCase().contains(keyword_lc))
            return true;

        if (DicCategory.toLowerCase().contains(keyword_lc))
            return true;

        return false;
    }

    /**
     * Replaces the cached size. Passing -1 makes the next getFileSizeStr read the file again.
     */
    public void setFilesize(long size) {
        filesize = size;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(dictID);
        dest.writeInt(dicType);
        dest.writeLong(DicVersion);
        dest.writeInt(RecordCount);
        dest.writeString(DicName);
        dest.writeString(DicDescription);
        dest.writeString(DicPath);
        dest.writeString(DicCategory);
        dest.writeInt(IsVisible ? 1 : 0);
        dest.writeLong(filesize);
        dest.writeInt(IsSpeechLib ? 1 : 0);
    }

    /**
     * Reads fields in the order writeToParcel writes them, including the cached filesize.
     */
    private DicInfo(Parcel in) {
        dictID = in.readInt();
        dicType = in.readInt();
        DicVersion = in.readLong();
        RecordCount = in.readInt();
        DicName = in.readString();
        DicDescription = in.readString();
        DicPath = in.readString();
        DicCategory = in.readString();
        IsVisible = (in.readInt() == 1);
        filesize = in.readLong();
        IsSpeechLib = (in.readInt() == 1);
    }

    public DicInfo() {
    }

    public static final Parcelable.Creator<DicInfo> CREATOR = new Parcelable.Creator<DicInfo>() {
        public DicInfo createFromParcel(Parcel in) {
            return new DicInfo(in);
        }

        public DicInfo[] newArray(int size) {
            return new DicInfo[size];
        }
    };

}
