/*
 * MediaPlayerActivity reads these fields in onCreate, so they must be set before it starts.
 * setMedia leaves autoPlay as it was, and autoPlay begins false.
 */
package com.wellaren.manager;

// Holds the media that MediaPlayerActivity plays.
public final class MediaManager {

   private String url;
   private String title;
   private boolean autoPlay;

   public void setMedia(String url, String title) {
      this.url = url;
      this.title = title;
   }

   public void setAutoPlay(boolean autoPlay) {
      this.autoPlay = autoPlay;
   }

   public String getUrl() {
      return url;
   }

   public String getTitle() {
      return title;
   }

   public boolean isAutoPlay() {
      return autoPlay;
   }
}
