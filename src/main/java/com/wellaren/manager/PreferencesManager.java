package com.wellaren.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class PreferencesManager {

   private final SharedPreferences preferences;

   public PreferencesManager(Context context) {
      // Reads the default shared preferences, the same file the tests write with
      // getDefaultSharedPreferences.
      this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
   }

   // Off by default: downloads may use Wi-Fi and mobile data.
   public boolean isWifiOnlyDownload() {
      return preferences.getBoolean("WifiOnlyDownload", false);
   }
}
