/*
 * Checks what WebFragment does for the two data-file modules once MainActivity is set up. This
 * covers what the WebView loads, with which headers and user agent, and the action bar title and
 * progress bar. It also covers the theme-dependent menu, error handling, the ad container with its
 * analytics log, and the JavaScript bridge. Every test starts from Launcher.start, so each gets a
 * freshly created screen and fragment.
 */
package com.wellaren.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.tanzania.news.gxmepousrjilqcfia.R;
import com.wellaren.Launcher;
import com.wellaren.activity.MainActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.manager.ThemeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

// Loading, the menu, load errors, ads and the JavaScript bridge, for the data file's modules:
// 1 is a "Link" with ads, 2 inline HTML without.
@RunWith(RobolectricTestRunner.class)
public class WebFragmentTest {

   private static final String LINK_URL = "https://news.example.com/";

   private static WebView webOf(MainActivity activity) {
      return activity.findViewById(R.id.web);
   }

   /**
    * Builds a fresh menu and runs create and then prepare, as the framework does, so visibility
    * set while preparing is seen; the menu must be rebuilt to see later state.
    */
   private static RoboMenu menuOf(MainActivity activity) {
      RoboMenu menu = new RoboMenu(activity);
      activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
      activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
      return menu;
   }

   private static int iconOf(RoboMenu menu, int id) {
      // The drawable resource id the item's icon was created from, which tells the dark icon set
      // from the light one.
      return shadowOf(menu.findItem(id).getIcon()).getCreatedFromResId();
   }

   @Test
   public void linkModuleLoadsItsUrlWithTheLocaleAndTheAppTitle() throws Exception {
      MainActivity activity = Launcher.start(1L).get();
      ShadowWebView web = shadowOf(webOf(activity));
      assertEquals(LINK_URL, web.getLastLoadedUrl());
      // The module URL is loaded with exactly one extra header, the locale's Accept-Language.
      assertEquals(Collections.singletonMap("Accept-Language", "en-US"), web.getLastAdditionalHttpHeaders());
      // The WebView uses the user agent computed once in ApplicationContext.
      assertEquals(((ApplicationContext) activity.getApplication()).userAgent, webOf(activity).getSettings().getUserAgentString());
      ActionBar actionBar = activity.getSupportActionBar();
      assertEquals("Tanzania News", actionBar.getTitle());
      // The up arrow is turned on in the action bar.
      assertTrue((actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
   }

   @Test
   public void inlineModuleLoadsItsHtmlUnderTheBaseUrl() throws Exception {
      ShadowWebView.LoadDataWithBaseURL loaded = shadowOf(webOf(Launcher.start(2L).get())).getLastLoadDataWithBaseURL();
      // HTML content is loaded under this fixed base URL rather than a real site.
      assertEquals("http://wellaren_base", loaded.baseUrl);
      assertTrue(loaded.data.contains("<h1>About</h1>"));
   }

   @Test
   public void pageTitleReplacesTheAppNameUnlessEmptyAndProgressShowsWhileLoading() throws Exception {
      MainActivity activity = Launcher.start(1L).get();
      WebChromeClient chrome = shadowOf(webOf(activity)).getWebChromeClient();
      chrome.onReceivedTitle(webOf(activity), "Habari");
      // An empty title is ignored, so the earlier one stays.
      chrome.onReceivedTitle(webOf(activity), "");
      assertEquals("Habari", activity.getSupportActionBar().getTitle());

      ProgressBar progress = activity.findViewById(R.id.web_progress);
      chrome.onProgressChanged(webOf(activity), 40);
      // Below 100 the bar shows the value; at 100 it hides and goes back to 0.
      assertEquals(View.VISIBLE, progress.getVisibility());
      assertEquals(40, progress.getProgress());
      chrome.onProgressChanged(webOf(activity), 100);
      assertEquals(View.GONE, progress.getVisibility());
      assertEquals(0, progress.getProgress());
   }

   @Test
   public void historyIsKeptWhenTheActivityIsRecreated() throws Exception {
      ActivityController<? extends MainActivity> controller = Launcher.start(1L);
      shadowOf(webOf(controller.get())).pushEntryToHistory(LINK_URL);
      shadowOf(webOf(controller.get())).pushEntryToHistory("https://news.example.com/story");
      // recreate passes saved state to onCreate, so MainActivity keeps the restored fragment
      // instead of adding a new one, and the history survives.
      controller.recreate();
      assertTrue(webOf(controller.get()).canGoBack());
      // The restored WebView is left on the newest history entry.
      assertEquals("https://news.example.com/story", shadowOf(webOf(controller.get())).getLastLoadedUrl());
   }

   @Test
   public void menuShowsThemeIconsAndEachItemDoesItsWebViewAction() throws Exception {
      MainActivity activity = Launcher.start(1L).get();
      RoboMenu menu = menuOf(activity);
      // With the default theme, the white and dark icon set is used.
      assertEquals(R.drawable.ic_refresh_white_24dp, iconOf(menu, R.id.menu_refresh));
      assertEquals(R.drawable.holo_dark_navigation_back, iconOf(menu, R.id.menu_backward));
      assertTrue(menu.findItem(R.id.menu_refresh).isVisible());
      // Right after setup, refresh shows and cancel is hidden.
      assertFalse(menu.findItem(R.id.menu_cancel).isVisible());

      ShadowWebView web = shadowOf(webOf(activity));
      web.pushEntryToHistory(LINK_URL);
      web.pushEntryToHistory("https://news.example.com/story");
      // The history entries give back something to go to, and each click then calls its WebView
      // method exactly once.
      shadowOf(activity).clickMenuItem(R.id.menu_refresh);
      shadowOf(activity).clickMenuItem(R.id.menu_backward);
      shadowOf(activity).clickMenuItem(R.id.menu_forward);
      assertEquals(1, web.getReloadInvocations());
      assertEquals(1, web.getGoBackInvocations());
      assertEquals(1, web.getGoForwardInvocations());
   }

   @Test
   public void menuRules() throws Exception {
      // A light theme takes the light icons.
      ((ApplicationContext) RuntimeEnvironment.getApplication()).themeManager.displayTheme.BaseTheme = ThemeManager.Theme.LIGHT;
      MainActivity activity = Launcher.start(1L).get();
      RoboMenu menu = menuOf(activity);
      assertEquals(R.drawable.ic_refresh_black_24dp, iconOf(menu, R.id.menu_refresh));
      assertEquals(R.drawable.holo_light_navigation_cancel, iconOf(menu, R.id.menu_cancel));
      assertEquals(R.drawable.holo_light_navigation_forward, iconOf(menu, R.id.menu_forward));
      // Back and forward show only when the WebView can go that way.
      assertFalse(menu.findItem(R.id.menu_backward).isVisible());
      shadowOf(webOf(activity)).pushEntryToHistory(LINK_URL);
      shadowOf(webOf(activity)).pushEntryToHistory("https://news.example.com/story");
      // The menu is rebuilt so the new history is seen: with the newest entry current, back shows
      // and forward does not.
      menu = menuOf(activity);
      assertTrue(menu.findItem(R.id.menu_backward).isVisible());
      assertFalse(menu.findItem(R.id.menu_forward).isVisible());

      // Inline HTML has no refresh in the menu, and its refresh loads the HTML again.
      activity = Launcher.start(2L).get();
      assertFalse(menuOf(activity).findItem(R.id.menu_refresh).isVisible());
      // Navigating away first shows that refresh brings back the module HTML instead of reloading
      // the current page.
      webOf(activity).loadUrl("https://other.example.com/");
      shadowOf(activity).clickMenuItem(R.id.menu_refresh);
      assertEquals(0, shadowOf(webOf(activity)).getReloadInvocations());
      assertEquals("http://wellaren_base", shadowOf(webOf(activity)).getLastLoadDataWithBaseURL().baseUrl);
   }

   @Test
   public void failedPageShowsTheErrorPageAndRefreshLoadsTheModuleAgain() throws Exception {
      MainActivity activity = Launcher.start(1L).get();
      ShadowWebView web = shadowOf(webOf(activity));
      // -2 is WebViewClient.ERROR_HOST_LOOKUP. The description is shown as a toast, and an error
      // page is loaded as HTML under the base URL.
      web.getWebViewClient().onReceivedError(webOf(activity), -2, "net::ERR_NAME_NOT_RESOLVED", LINK_URL);
      assertEquals("net::ERR_NAME_NOT_RESOLVED", ShadowToast.getTextOfLatestToast());
      assertEquals("http://wellaren_base", web.getLastLoadDataWithBaseURL().baseUrl);
      assertTrue(web.getLastLoadDataWithBaseURL().data.contains("<h1>Page not found</h1>"));

      // Leaving the error page first lets the next check prove that refresh reloaded the module
      // URL itself.
      webOf(activity).loadUrl("about:blank");
      shadowOf(activity).clickMenuItem(R.id.menu_refresh);
      assertEquals(LINK_URL, web.getLastLoadedUrl());
      assertEquals("en-US", web.getLastAdditionalHttpHeaders().get("Accept-Language"));
      // After a failure, refresh loads the module again rather than calling reload.
      assertEquals(0, web.getReloadInvocations());
      // The failure is cleared: the next refresh is a plain reload.
      shadowOf(activity).clickMenuItem(R.id.menu_refresh);
      assertEquals(1, web.getReloadInvocations());
   }

   @Test
   public void moduleWithAdsShowsTheBannerAndTracksTheViewAndOneWithoutDoesNeither() throws Exception {
      ViewGroup ads = Launcher.start(1L).get().findViewById(R.id.admob_web_toolbar);
      // Module 1 shows ads, so the container gets one banner view, and the view is logged under
      // the Analytics tag.
      assertEquals(1, ads.getChildCount());
      assertEquals("View: Web", ShadowLog.getLogsForTag("Analytics").get(0).msg);

      // Clearing the log keeps module 1's entry from showing up in module 2's check.
      ShadowLog.clear();
      ads = Launcher.start(2L).get().findViewById(R.id.admob_web_toolbar);
      assertEquals(0, ads.getChildCount());
      assertTrue(ShadowLog.getLogsForTag("Analytics").isEmpty());
   }

   @Test
   public void javascriptBridgeShowsToastsAndGivesTheThemeColour() throws Exception {
      // The bridge is fetched by the name the page script uses and cast so its methods can be
      // called directly.
      WebFragment.JsInterface bridge = (WebFragment.JsInterface) shadowOf(webOf(Launcher.start(1L).get())).getJavascriptInterface("WellaRen");
      bridge.showToast("Karibu");
      assertEquals("Karibu", ShadowToast.getTextOfLatestToast());
      assertEquals("#212121", bridge.getDisplayTheme());

      // Below API 17 a page could reach any public method of the bridge, so there is none.
      ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 16);
      // The second launch runs with the changed SDK_INT, and no bridge is registered.
      assertNull(shadowOf(webOf(Launcher.start(1L).get())).getJavascriptInterface("WellaRen"));
   }
}
