// Stand-in for the analytics service, which is not rebuilt here: a tracked view is written to the log.
package com.wellaren.helper;

import android.util.Log;

public final class Analytics {

   public void trackView(String name) {
      Log.i("Analytics", "View: " + name);
   }
}
