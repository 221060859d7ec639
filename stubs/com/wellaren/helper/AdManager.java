// Stand-in for the ad network's banner, which is not rebuilt here: showAd puts a plain placeholder
// banner into the container.
package com.wellaren.helper;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public final class AdManager {

   private final Activity activity;

   public AdManager(Activity activity) {
      this.activity = activity;
   }

   public void showAd(ViewGroup container) {
      TextView banner = new TextView(activity);
      banner.setText("Ad");
      banner.setGravity(Gravity.CENTER);
      banner.setTextColor(Color.BLACK);
      banner.setBackgroundColor(Color.rgb(0xFF, 0xEB, 0x3B));
      banner.setMinHeight((int) (50 * activity.getResources().getDisplayMetrics().density));
      container.removeAllViews();
      container.addView(banner, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
   }
}
