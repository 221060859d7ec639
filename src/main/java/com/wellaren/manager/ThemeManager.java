/*
 * Parses the display theme into public, mutable fields, so getTheme reflects any later assignment
 * to BaseTheme.
 */
package com.wellaren.manager;

import org.json.JSONException;
import org.json.JSONObject;

public final class ThemeManager {

   public enum Theme {
      DARK, LIGHT
   }

   public static final class DisplayTheme {
      public Theme BaseTheme;
      public String PrimaryBgColor;
   }

   public final DisplayTheme displayTheme = new DisplayTheme();

   public ThemeManager(JSONObject theme) throws JSONException {
      // valueOf needs the exact name DARK or LIGHT; any other value throws and stops app startup.
      displayTheme.BaseTheme = Theme.valueOf(theme.getString("BaseTheme"));
      displayTheme.PrimaryBgColor = theme.getString("PrimaryBgColor");
   }

   public Theme getTheme() {
      return displayTheme.BaseTheme;
   }
}
