package com.wellaren.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

// Shows the "URL" extra in a WebView; links in the page open in the same view.
public class WebBrowserActivity extends Activity {

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      WebView webView = new WebView(this);
      webView.getSettings().setJavaScriptEnabled(true);
      // Without a WebViewClient, a tapped link would be handed to another app instead of loading
      // here.
      webView.setWebViewClient(new WebViewClient());
      setContentView(webView);
      webView.loadUrl(getIntent().getStringExtra("URL"));
   }
}
