/*
 * Static access to the default shared preferences for exam settings. Progress, count and date use
 * keys made of an id plus a fixed suffix, and the exam type uses one global key. A separate
 * one-shot flag is kept only in memory.
 */
package com.altatro.tiku.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.altatro.dict.util.JniApi;

import java.util.Calendar;
import java.util.Date;

public class ExamPrefs {

  /**
   * Resolved when the class loads, so JniApi.appcontext must be set before first use.
   */
  static SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(JniApi.appcontext);

  public static int getCategoryProgress(String id) {
    return prefs.getInt(id + "_category_progress", 0);
  }

  public static String getExamCount(String id) {
    return prefs.getString(id + "_exam_count", "");
  }

  public static String getExamType() {
    return prefs.getString("exam_type", "");
  }

  /**
   * A missing key and a stored -1 both yield null.
   */
  public static Date getExamDate(String id) {
    Calendar c = Calendar.getInstance();
    long time = prefs.getLong(id + "_exam_date", -1);
    if (time == -1) {
      return null;
    }

    c.setTimeInMillis(time);

    return c.getTime();
  }

  /**
   * Read-and-clear: after one markFlag, only the first consumeFlag returns true.
   */
  public static boolean consumeFlag() {
    boolean flag = pendingFlag;
    pendingFlag = false;

    return flag;
  }

  public static void setCategoryProgress(String id, int progress) {
    prefs.edit().putInt(id + "_category_progress", progress).apply();
  }

  public static void setExamCount(String id, String count) {
    prefs.edit().putString(id + "_exam_count", count).apply();
  }

  static private boolean pendingFlag = false;

  public static void markFlag() {
    pendingFlag = true;
  }

  public static void setExamType(String type) {
    prefs.edit().putString("exam_type", type).apply();
  }

  /**
   * The key is built from type, so getExamDate must be called with that same string as its id.
   */
  public static void setExamDate(Date date, String type) {

    Calendar c = Calendar.getInstance();
    c.setTime(date);

    prefs.edit().putLong(type + "_exam_date", c.getTimeInMillis()).apply();

  }
}
