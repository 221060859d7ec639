/*
 * Indexes the modules array by numeric Id, keeping each module's Module and its Web content in two
 * maps filled in the same loop; a repeated Id replaces the earlier entries.
 */
package com.wellaren.manager;

import com.wellaren.data.Module;
import com.wellaren.data.Web;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class DataManager {

   /**
    * Insertion-ordered, so getFirstModule returns the first module listed in the array.
    */
   private final Map<Long, Module> modules = new LinkedHashMap<Long, Module>();
   private final Map<Long, Web> webs = new HashMap<Long, Web>();

   public DataManager(JSONArray moduleArray) throws JSONException {
      for (int i = 0; i < moduleArray.length(); i++) {
         JSONObject item = moduleArray.getJSONObject(i);
         long id = item.getLong("Id");
         JSONObject web = item.getJSONObject("Web");
         modules.put(id, new Module(id, item.getString("Guid")));
         webs.put(id, new Web(web.getString("Type"), web.getString("Data")));
      }
   }

   public Module getFirstModule() {
      // Throws NoSuchElementException when the array was empty.
      return modules.values().iterator().next();
   }

   public Module getModule(long id) {
      return modules.get(id);
   }

   public Web getWeb(long id) {
      return webs.get(id);
   }
}
