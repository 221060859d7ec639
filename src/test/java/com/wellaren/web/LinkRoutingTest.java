/*
 * Taps links through the WebViewClient of a module 1 screen and checks which intent each one
 * starts, whether it is swallowed, and which screen the intent opens once built. The helpers keep
 * one controller, WebView and client per launch, so every test must call launch first.
 */
package com.wellaren.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.VideoView;

import com.tanzania.news.gxmepousrjilqcfia.R;
import com.wellaren.Launcher;
import com.wellaren.activity.MainActivity;
import com.wellaren.context.ApplicationContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

// Links tapped in the WebView that MainActivity shows, and the screens they open.
@RunWith(RobolectricTestRunner.class)
public class LinkRoutingTest {

   private static final String LINK_URL = "https://news.example.com/";

   /**
    * Set by launch and replaced on each call, so tap and the assertions always use the latest
    * screen.
    */
   private ActivityController<? extends MainActivity> controller;
   private WebView web;
   private WebViewClient client;

   private void launch() throws Exception {
      controller = Launcher.start(1L);
      web = controller.get().findViewById(R.id.web);
      client = shadowOf(web).getWebViewClient();
   }

   // Taps the link on a page that has just finished loading; returns the screen it opened, or null.
   private Intent tap(String url) {
      // Each tap first reports the module page as finished. The /b case in routingRules leaves
      // this step out, and that link loads in place instead.
      client.onPageFinished(web, LINK_URL);
      // Even a swallowed repeat returns true, so a null result from tap means no screen started,
      // not that the WebView took the link.
      assertTrue(client.shouldOverrideUrlLoading(web, url));
      // Taking the next started intent removes it from the queue, so each tap sees only its own.
      return shadowOf(controller.get()).getNextStartedActivity();
   }

   private static Activity open(Intent intent) throws ClassNotFoundException {
      // Needs an explicit intent, because getComponent is null for implicit ones; only in-app
      // screens can be opened this way.
      return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
   }

   private static View contentOf(Activity activity) {
      // The first child of the content frame is the single view that each of these activities
      // passes to setContentView.
      return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
   }

   @Test
   public void linksIntoTheAppOpenTheirScreensWithTheirContent() throws Exception {
      launch();
      // A link to another site opens WebBrowserActivity, whose WebView loads it unchanged.
      Activity browser = open(tap("https://www.example.org/story"));
      assertEquals("WebBrowserActivity", browser.getClass().getSimpleName());
      assertEquals("https://www.example.org/story", shadowOf((WebView) contentOf(browser)).getLastLoadedUrl());
      assertEquals("http:///www.example.org/a", tap("http://wellaren_base/www.example.org/a").getStringExtra("URL"));

      // An .mp4 URL on an http(s) link goes to WebActionActivity instead.
      Activity media = open(tap("https://news.example.com/clip.mp4"));
      assertEquals("WebActionActivity", media.getClass().getSimpleName());
      assertEquals("https://news.example.com/clip.mp4", shadowOf((WebView) contentOf(media)).getLastLoadedUrl());

      // The app's video scheme prefix is stripped, and the VideoView is started straight away.
      ShadowVideoView video = shadowOf((VideoView) contentOf(open(tap("wellaren.video:https://news.example.com/v.mp4"))));
      assertEquals("https://news.example.com/v.mp4", video.getVideoURIString());
      assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

      // The audio scheme goes to MediaPlayerActivity, which waits because MediaManager's autoplay
      // flag is still at its default of false.
      Activity player = open(tap("wellaren.audio:https://news.example.com/a.mp3"));
      assertEquals("MediaPlayerActivity", player.getClass().getSimpleName());
      video = shadowOf((VideoView) contentOf(player));
      assertEquals("https://news.example.com/a.mp3", video.getVideoURIString());
      assertFalse(video.getCurrentVideoState() == ShadowVideoView.START);
      assertFalse(((ApplicationContext) player.getApplication()).mediaManager.isAutoPlay());
   }

   @Test
   public void linksToOtherAppsOpenThemWithTheRightIntent() throws Exception {
      launch();
      // Rows are tapped in order on one screen, and each link differs from the one before, so none
      // is swallowed as a repeat. App schemes map to standard ones, a scheme-relative link gets
      // http:, a wtai call link becomes tel:, and an intent URI with a package opens a market
      // search for that package.
      String[][] routes = {
            // tapped link, action, data
            { "market://details?id=com.example", Intent.ACTION_VIEW, "market://details?id=com.example" },
            { "wellaren.youtube:abc123", Intent.ACTION_VIEW, "vnd.youtube:abc123" },
            { "https://news.example.com/latest.rss", Intent.ACTION_VIEW, "https://news.example.com/latest.rss" },
            { "//redirect.disqus.com/url?u=x", Intent.ACTION_VIEW, "http://redirect.disqus.com/url?u=x" },
            { "https://twitter.com/intent/tweet?url=x", Intent.ACTION_VIEW, "https://twitter.com/intent/tweet?url=x" },
            { "wtai://wp/mc;255123", Intent.ACTION_VIEW, "tel:255123" },
            { "tel:255456", Intent.ACTION_DIAL, "tel:255456" },
            { "mailto:news@example.com", Intent.ACTION_SENDTO, "mailto:news@example.com" },
            { "intent://scan/#Intent;scheme=zxing;package=com.example.scanner;end", Intent.ACTION_VIEW,
                  "market://search?q=pname:com.example.scanner" } };
      for (String[] route : routes) {
         Intent opened = tap(route[0]);
         // The row's link is the failure message, naming the row that broke.
         assertEquals(route[0], route[1], opened.getAction());
         assertEquals(route[0], Uri.parse(route[2]), opened.getData());
      }
   }

   @Test
   public void routingRules() throws Exception {
      launch();
      // The same link twice in a row is swallowed, until the screen resumes; RSS opens every time.
      assertEquals(Intent.ACTION_DIAL, tap("tel:255456").getAction());
      assertNull(tap("tel:255456"));
      assertEquals(Intent.ACTION_VIEW, tap("https://news.example.com/latest.rss").getAction());
      assertEquals(Intent.ACTION_VIEW, tap("https://news.example.com/latest.rss").getAction());
      controller.pause().resume();
      assertEquals(Intent.ACTION_DIAL, tap("tel:255456").getAction());

      // An intent URI that can't be parsed is left to the WebView.
      client.onPageFinished(web, LINK_URL);
      assertFalse(client.shouldOverrideUrlLoading(web, "intent:#Intent;S.broken;end"));

      // After navigating away, http(s) links load in place with the Accept-Language header.
      assertEquals("https://news.example.com/a", tap("https://news.example.com/a").getStringExtra("URL"));
      assertTrue(client.shouldOverrideUrlLoading(web, "https://news.example.com/b"));
      assertNull(shadowOf(controller.get()).getNextStartedActivity());
      assertEquals("https://news.example.com/b", shadowOf(web).getLastLoadedUrl());
      // Robolectric's default locale is en-US, which LocaleHelper turns into this language tag.
      assertEquals("en-US", shadowOf(web).getLastAdditionalHttpHeaders().get("Accept-Language"));
   }

   @Test
   public void commentPagesAndDisqusSignInLoadTheModuleAgain() throws Exception {
      launch();
      // Loading another URL first means that a later LINK_URL proves the module was loaded again.
      web.loadUrl("https://news.example.com/other");
      // Starting a page on a comment host sends the WebView back to the module URL.
      client.onPageStarted(web, "http://comment.example.com/thread/1", null);
      assertEquals(LINK_URL, shadowOf(web).getLastLoadedUrl());

      // The cookie gives the sign-out check something to clear.
      CookieManager.getInstance().setCookie("http://disqus.com", "session=1");
      web.loadUrl("https://news.example.com/other");
      // Finishing the sign-out page clears that cookie and the history, and reloads the module.
      client.onPageFinished(web, "http://disqus.com/logout/");
      assertNull(CookieManager.getInstance().getCookie("http://disqus.com"));
      assertEquals(LINK_URL, shadowOf(web).getLastLoadedUrl());
      assertTrue(shadowOf(web).wasClearHistoryCalled());

      // A fresh launch gives a new WebView whose clear-history flag is false, so the sign-in check
      // is not fooled by the sign-out case.
      launch();
      web.loadUrl("https://news.example.com/other");
      client.onPageFinished(web, "http://disqus.com/next/login-success/");
      assertEquals(LINK_URL, shadowOf(web).getLastLoadedUrl());
      assertTrue(shadowOf(web).wasClearHistoryCalled());
   }
}
