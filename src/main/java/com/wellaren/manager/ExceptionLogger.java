/*
 * Logs an exception, with its stack trace, at error level under one tag.
 */
package com.wellaren.manager;

import android.util.Log;

public final class ExceptionLogger {

   private ExceptionLogger() {
   }

   public static void log(Exception ex) {
      Log.e("WellaRen", String.valueOf(ex.getMessage()), ex);
   }
}
