/*
 * Identifies one dictionary record, such as a word, a conjugation line, a wiki page or an online
 * translation, and serves as a history-list row. Titles, explanations and history counts are
 * worked out on demand from recordType and tag. The explanation and the search count are cached in
 * fields after the first lookup. All fields the row needs travel through the Parcelable methods,
 * whose write and read orders must stay in step.
 */
package com.altatro.dict;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.altatro.dict.ui.widget.HistoryItem;
import com.altatro.tiku.R;
import com.altatro.dict.util.JniApi;

public class DBIndex implements Parcelable, HistoryItem {
    public static final int UNKNOWN_DICID = -999;
    public static final int UNKNOWN_RECORDID = -1;

    /**
     * Tag values are single bits, so several can be combined in tag with OR and tested by masking,
     * as getTitle does with DBIDX_TAG_LocalNotFound.
     */
    public static final int DBIDX_TAG_WordInHistorylist = 1;
    public static final int DBIDX_TAG_WordSuggestion = 2;
    public static final int DBIDX_TAG_CgSuggestion = 4;
    public static final int DBIDX_TAG_LocalNotFound = 8;
    public static final int DBIDX_TAG_SkipAddHistory = 16;
    public static final int DBIDX_TAG_ShowCurrentLibOnly = 32;
    public static final int DBIDX_TAG_FullText = 128;
    public static final int DBIDX_TAG_Cg_Line = 256;

    public static final String IntentExtraName = "idx";

    /**
     * isCg treats any recordType of zero or above as a conjugation record, so every other record
     * kind uses a negative code.
     */
    public static final int Record_TYPE_CONJUGAISON_ID = 0;
    public static final int Record_TYPE_CUSTOMDIC_ID = -999;
    public static final int Record_TYPE_DIC_ID = -9999;
    public static final int Record_TYPE_WIKI_ID = -9990;
    public static final int Record_TYPE_Translation = -9992;
    public static final int Record_TYPE_PHRASE_ID = -9998;
    public static final int Record_TYPE_ONLINEDIC_ID = -99999;

    /**
     * Placeholder row that answers every query with an empty string or zero, for lists that need
     * an item but have no record.
     */
    public static final HistoryItem EMPTY_LIST_ITEM = new HistoryItem() {

        @Override
        public boolean isSection() {
            return false;
        }

        @Override
        public String getTitle() {
            return "";
        }

        @Override
        public String getExp() {
            return "";
        }

        @Override
        public String getOrgWord() {
            return "";
        }

        @Override
        public int getRecordType() {
            return 0;
        }

        @Override
        public int getType() {
            return 0;
        }

        @Override
        public int getHistorySearchCount() {
            return 0;
        }
    };

    /**
     * A value of -1 means the count has not been fetched yet; see getHistorySearchCount.
     */
    private int historySearchCount = -1;

    public String word;
    public String expandState;
    public String description;
    public String anchorPos;
    public long IdxBufStartPos;
    public long IdxBufEndPos;
    public long DataStartPos;
    public long DataLength;
    public int recordId = UNKNOWN_RECORDID;
    public int libID = UNKNOWN_DICID;
    public int recordType = Record_TYPE_DIC_ID;
    public int tag;
    public int olnCgformidx;
    public int scrollPosY;

    public String olnRecordId;
    public String compactExp;

    public boolean lazyLoad;
    public boolean skipHistory = false;
    public boolean isInStudyList;

    public DBIndex(String word, String compactExp) {
        this.word = word;
        this.compactExp = compactExp;
    }

    public DBIndex() {
    }

    /**
     * A non-empty compactExp is returned as a cache hit. Otherwise a lookup is made only when
     * conjugation is enabled and this is not a conjugation record. An empty result leaves
     * compactExp empty, so the next call tries again.
     */
    public String getExp() {
        if (!TextUtils.isEmpty(compactExp)) {
            return compactExp;
        }

        if (DictFacade.isCgEnabled() && !isCg()) {
            compactExp = DictFacade.getCompactExplainByIndex(this);
            if (!TextUtils.isEmpty(compactExp)) {
                return compactExp;
            }
        }
        return "";
    }

    @Override
    public boolean isSection() {
        return false;
    }

    /**
     * Asks the native layer once and keeps the result. If word is null the field stays -1, and
     * that value is returned.
     */
    public int getHistorySearchCount() {
        if (historySearchCount == -1 && word != null) {
            historySearchCount = JniApi.getHistorySearchCount(JniApi.ptr_Customize(), word, recordType);
        }
        return historySearchCount;
    }

    @Override
    public String getOrgWord() {
        return word;
    }

    @Override
    public int getRecordType() {
        return recordType;
    }

    public boolean isCg() {
        return recordType >= 0;
    }

    /**
     * Conjugation records get a suffix so they do not clash with the plain word, e.g. word "aller"
     * with recordType 3 gives "aller@cg3". Other records key on the word alone.
     */
    public String uniqueKey() {
        if (isCg()) {
            return word + "@cg" + Integer.toString(recordType);
        } else {
            return word;
        }
    }

    @Override
    public String getTitle() {
        if (this.isCg()) {
            // olnCgformidx is passed to the format as olnCgformidx + 1, so index 1 appears as 2.
            // Index 0 uses the plain conjugation format.
            if (olnCgformidx > 0)
                return String.format(JniApi.appcontext.getString(R.string.dict_showcg_form), word,
                        olnCgformidx + 1);
            else
                return String.format(JniApi.appcontext.getString(R.string.dict_showcg), word);
        } else {
            // The LocalNotFound tag is checked before recordType, so a tagged record gets the
            // online prefix whatever its type.
            if ((this.tag & DBIDX_TAG_LocalNotFound) == DBIDX_TAG_LocalNotFound)
                return JniApi.appcontext.getString(R.string.dict_oln) + word;
            if (this.recordType == Record_TYPE_Translation)
                return JniApi.appcontext.getString(R.string.dict_oln) + word;
            else if (this.recordType == Record_TYPE_WIKI_ID)
                return JniApi.simplize(word.replace(".html", "").replace("_", " "));
            else
                return word;
        }
    }

    @Override
    public int getType() {
        // Conjugation records report DBIDX_TAG_Cg_Line whatever bits tag holds.
        if (isCg())
            return DBIDX_TAG_Cg_Line;
        else
            return tag;
    }

    public static final Parcelable.Creator<DBIndex> CREATOR = new Parcelable.Creator<DBIndex>() {
        public DBIndex createFromParcel(Parcel in) {
            return new DBIndex(in);
        }

        public DBIndex[] newArray(int size) {
            return new DBIndex[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(word);
        dest.writeString(description);
        dest.writeInt(recordId);
        dest.writeInt(libID);
        dest.writeInt(recordType);
        dest.writeInt(tag);
        dest.writeInt(lazyLoad ? 1 : 0);
        dest.writeInt(skipHistory ? 1 : 0);
        dest.writeInt(scrollPosY);

        dest.writeString(olnRecordId);
        dest.writeInt(olnCgformidx);
        dest.writeInt(isInStudyList ? 1 : 0);
        dest.writeInt(historySearchCount);

        dest.writeString(expandState);
        dest.writeString(compactExp);
        dest.writeLong(IdxBufStartPos);
        dest.writeLong(IdxBufEndPos);
        dest.writeLong(DataStartPos);
        dest.writeLong(DataLength);
    }

    /**
     * Reads fields in the same order writeToParcel writes them; any reordering on one side shifts
     * every later value.
     */
    private DBIndex(Parcel in) {
        word = in.readString();
        description = in.readString();
        recordId = in.readInt();
        libID = in.readInt();
        recordType = in.readInt();
        tag = in.readInt();
        lazyLoad = in.readInt() == 1;
        skipHistory = in.readInt() == 1;
        scrollPosY = in.readInt();
        olnRecordId = in.readString();
        olnCgformidx = in.readInt();
        isInStudyList = in.readInt() == 1;
        historySearchCount = in.readInt();

        expandState = in.readString();
        compactExp = in.readString();

        IdxBufStartPos = in.readLong();
        IdxBufEndPos = in.readLong();
        DataStartPos = in.readLong();
        DataLength = in.readLong();
    }
}
