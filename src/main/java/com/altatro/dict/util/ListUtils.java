/*
 * Static list helpers, including a round trip through default SharedPreferences: saveList stores a
 * list as one comma-joined string, and getStoredList splits it back. Stored values always come
 * back as strings. The comma is the only separator, so an element containing a comma reads back as
 * several elements.
 */
package com.altatro.dict.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ListUtils {
    /**
     * Copies the array into a list presized to its length, keeping element order.
     */
    static <T> ArrayList<T> toArrayList(T[] array) {
        ArrayList<T> list = new ArrayList<T>(array.length);
        for (T element : array) {
            list.add(element);
        }
        return list;
    }

    public static boolean isNotEmpty(Collection<?> object) {
        return object != null && object.size() > 0;
    }

    /**
     * Returns null, not an empty string, for a null or empty collection. Otherwise each element's
     * text is wrapped in single quotes, so [a, b] gives 'a','b'.
     */
    public static String joinQuoted(Collection<?> coll) {
        if (!isNotEmpty(coll)) return null;
        return "'" + TextUtils.join("','", coll) + "'";
    }

    /**
     * The cast to T is unchecked: elements are always String whatever T the caller names. A
     * missing key reads as an empty string, which TextUtils.split turns into an empty list. Saving
     * [1, 2] and reading it back gives the strings "1" and "2".
     */
    @SuppressWarnings("unchecked")
    public static <T> ArrayList<T> getStoredList(Context context, String key) {
        ArrayList<T> list = newList();
        try {
            String value = PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
            List<String> storeList = new LinkedList<String>(Arrays.asList(TextUtils.split(value, ",")));
            for (String id : storeList) {
                list.add((T) id);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return list;
    }

    public static <E> ArrayList<E> newList() {
        return new ArrayList<E>();
    }

    public static <E> ArrayList<E> listOf(E... args) {
        // Ten items give 10 * 110 / 100 + 5 = 16 slots, which leaves room to add more without an
        // immediate resize.
        final int initialCapacity = args.length * 110 / 100 + 5;
        ArrayList<E> arr = new ArrayList<>(initialCapacity);
        Collections.addAll(arr, args);
        return arr;
    }

    public static void saveList(Context context, String key, ArrayList<?> list) {
        try {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            // The removal is committed on its own before the new value is written and committed;
            // both commits are synchronous. Elements are joined by their toString text.
            editor.remove(key).commit();
            editor.putString(key, TextUtils.join(",", list)).commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
