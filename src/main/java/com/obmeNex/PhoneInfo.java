package com.obmeNex;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The page named by pref ACT (PREF_DATA), as the pages store it with storeActPrefs.
 */
public class PhoneInfo {

    public static String act = "PANEL";

    public static void restoreActPrefs() {
        SharedPreferences settings = Application.App.getSharedPreferences("PREF_DATA", Context.MODE_PRIVATE);
        act = settings.getString("ACT", "PANEL");
    }
}
