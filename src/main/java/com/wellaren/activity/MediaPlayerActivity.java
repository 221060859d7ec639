package com.wellaren.activity;

import android.app.Activity;
import android.os.Bundle;

import com.wellaren.context.ApplicationContext;
import com.wellaren.manager.MediaManager;

// Plays MediaManager's media; it starts by itself only when autoplay is on, else it waits for play.
public class MediaPlayerActivity extends Activity {

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Nothing here reads the intent, so the media must already be set on the shared MediaManager
      // when this screen starts.
      MediaManager media = ((ApplicationContext) getApplication()).mediaManager;
      setTitle(media.getTitle());
      ExoMediaPlayerActivity.show(this, media.getUrl(), media.isAutoPlay());
   }
}
