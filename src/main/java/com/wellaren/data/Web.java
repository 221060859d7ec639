package com.wellaren.data;

/**
 * The page of one module, read from the "Web" object of its entry in the data file.
 */
public final class Web {

   private final String type;
   private final String data;

   public Web(String type, String data) {
      this.type = type;
      this.data = data;
   }

   // "Link" when getData() is a URL to load; any other type holds the page's HTML.
   public String getType() {
      return type;
   }

   public String getData() {
      return data;
   }
}
