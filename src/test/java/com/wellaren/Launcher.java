/*
 * Starts the app under Robolectric the way the home screen would and prints what the WebView was
 * asked to load. Other tests call start to get a ready MainActivity for a given module.
 */
package com.wellaren;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.tanzania.news.gxmepousrjilqcfia.R;
import com.wellaren.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

// Starts the app in Robolectric: mvn -q test -Dtest=Launcher [-DModuleId=2]
@RunWith(RobolectricTestRunner.class)
public class Launcher {

   // Launches the manifest's launcher activity as the home screen does, with a ModuleId when one is given.
   public static ActivityController<? extends MainActivity> start(Long moduleId) throws ClassNotFoundException {
      Context app = RuntimeEnvironment.getApplication();
      // The activity comes from the manifest's launcher entry, so start follows whatever the
      // manifest declares; asSubclass throws if that class is not a MainActivity.
      Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
      if (moduleId != null) {
         intent.putExtra("ModuleId", moduleId.longValue());
      }
      Class<? extends MainActivity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(MainActivity.class);
      // setup runs create, start, post-create, resume and visible, so the fragment and its views
      // exist when the caller looks them up.
      return Robolectric.buildActivity(launcher, intent).setup();
   }

   @Test
   public void launch() throws Exception {
      String moduleId = System.getProperty("ModuleId");
      MainActivity activity = start(moduleId == null ? null : Long.valueOf(moduleId)).get();
      ShadowWebView web = shadowOf((WebView) activity.findViewById(R.id.web));
      System.out.println("Title: " + activity.getSupportActionBar().getTitle());
      // A module shown from HTML leaves a loadDataWithBaseURL record; otherwise the last loadUrl
      // and its extra headers are printed.
      if (web.getLastLoadDataWithBaseURL() != null) {
         System.out.println("Base URL: " + web.getLastLoadDataWithBaseURL().baseUrl);
         System.out.println("HTML: " + web.getLastLoadDataWithBaseURL().data);
      } else {
         System.out.println("URL: " + web.getLastLoadedUrl());
         System.out.println("Headers: " + web.getLastAdditionalHttpHeaders());
      }
   }
}
