/*
 * Maps each module's Guid to its settings, read from the same modules array that DataManager uses;
 * a module without Config.IsShowAd throws JSONException.
 */
package com.wellaren.manager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public final class ModuleConfigManager {

   public static final class ModuleConfig {
      public boolean IsShowAd;
   }

   private final Map<String, ModuleConfig> configs = new HashMap<String, ModuleConfig>();

   public ModuleConfigManager(JSONArray moduleArray) throws JSONException {
      for (int i = 0; i < moduleArray.length(); i++) {
         JSONObject item = moduleArray.getJSONObject(i);
         ModuleConfig config = new ModuleConfig();
         config.IsShowAd = item.getJSONObject("Config").getBoolean("IsShowAd");
         // Keyed by Guid, so a repeated guid keeps the last module's config, and getConfig returns
         // null for an unknown guid.
         configs.put(item.getString("Guid"), config);
      }
   }

   public ModuleConfig getConfig(String guid) {
      return configs.get(guid);
   }
}
