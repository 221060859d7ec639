package com.wellaren.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

// Plays the video at the "URL" extra at once.
public class ExoMediaPlayerActivity extends Activity {

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // With no "URL" extra the value is null, and Uri.parse throws on null.
      show(this, getIntent().getStringExtra("URL"), true);
   }

   // Shows the media at url in a VideoView with play controls, and starts it when autoPlay is on.
   static void show(Activity activity, String url, boolean autoPlay) {
      // Static so MediaPlayerActivity can reuse it; the view, its controls and the content all
      // belong to the given activity.
      VideoView videoView = new VideoView(activity);
      videoView.setMediaController(new MediaController(activity));
      activity.setContentView(videoView);
      videoView.setVideoURI(Uri.parse(url));
      if (autoPlay) {
         // start() may be called right after setVideoURI; playback begins once the media is ready.
         videoView.start();
      }
   }
}
