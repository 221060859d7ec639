package com.wellaren.helper;

import android.content.Context;

public final class LocaleHelper {

   private LocaleHelper() {
   }

   // The Accept-Language value for the app's current locale, such as "sw-TZ".
   public static String getAcceptLanguage(Context context) {
      // toLanguageTag joins language and region with a hyphen, as in "en-US".
      return context.getResources().getConfiguration().locale.toLanguageTag();
   }
}
