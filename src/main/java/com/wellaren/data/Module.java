/*
 * Holds a module's numeric id and its text guid, both fixed at construction.
 */
package com.wellaren.data;

public final class Module {

   private final long id;
   private final String guid;

   public Module(long id, String guid) {
      this.id = id;
      this.guid = guid;
   }

   public long getId() {
      return id;
   }

   public String getGuid() {
      return guid;
   }
}
