package com.wellaren.activity;

// Shows the media (video, audio or image) at the "URL" extra, in the same WebView as WebBrowserActivity.
public class WebActionActivity extends WebBrowserActivity {
}
