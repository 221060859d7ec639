/*
 * Creates the shared managers once per process, in onCreate, and keeps them in public fields that
 * activities reach by casting getApplication(). The bundled JSON data file is read and parsed
 * first. Any failure there stops startup with an IllegalStateException instead of leaving the data
 * managers null.
 */
package com.wellaren.context;

import android.app.Application;
import android.os.Build;
import android.webkit.WebSettings;

import com.wellaren.helper.Analytics;
import com.wellaren.manager.DataManager;
import com.wellaren.manager.FileManager;
import com.wellaren.manager.MediaManager;
import com.wellaren.manager.ModuleConfigManager;
import com.wellaren.manager.PreferencesManager;
import com.wellaren.manager.ThemeManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class ApplicationContext extends Application {

   public DataManager dataManager;
   public String userAgent;
   public FileManager fileManager;
   public PreferencesManager preferences;
   public ModuleConfigManager moduleConfigManager;
   public Analytics analytics;
   public MediaManager mediaManager;
   public ThemeManager themeManager;

   @Override
   public void onCreate() {
      super.onCreate();
      // The modules, their configs and the display theme all come from the data file in assets.
      try {
         InputStream in = getAssets().open("data.json");
         ByteArrayOutputStream out = new ByteArrayOutputStream();
         byte[] buffer = new byte[8192];
         // Copies the stream in 8 KB chunks until read returns -1 at its end.
         for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
         }
         in.close();
         // Decoding only after all bytes are buffered keeps a multi-byte UTF-8 character from
         // being split between chunks.
         JSONObject data = new JSONObject(out.toString("UTF-8"));
         JSONArray modules = data.getJSONArray("Modules");
         this.dataManager = new DataManager(modules);
         this.moduleConfigManager = new ModuleConfigManager(modules);
         this.themeManager = new ThemeManager(data.getJSONObject("DisplayTheme"));
      } catch (Exception ex) {
         throw new IllegalStateException("The data file assets/data.json can't be read", ex);
      }
      // getDefaultUserAgent exists only from API 17, so older systems fall back to the JVM's
      // http.agent property; both get a fixed suffix.
      this.userAgent = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? WebSettings.getDefaultUserAgent(this) : System.getProperty("http.agent"))
            + " WellaRen";
      this.fileManager = new FileManager();
      this.preferences = new PreferencesManager(this);
      this.analytics = new Analytics();
      this.mediaManager = new MediaManager();
   }
}
