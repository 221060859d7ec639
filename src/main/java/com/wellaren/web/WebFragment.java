/*
 * Shows one module's web content in a fragment's WebView. onCreate reads the module id from the
 * arguments and fetches its Web record and Module. onViewCreated configures the WebView and loads
 * either a URL (type "Link", sent with an Accept-Language header) or inline HTML under the fixed
 * base URL. The inner AppWebViewClient routes each navigation: custom "wellaren." schemes, phone,
 * mail and store links, and media or file URLs go to other activities or to the DownloadManager.
 * It also keeps the firstLoad and navigatedAway flags that onPrepareOptionsMenu reads to choose
 * between refresh and cancel. AppWebChromeClient drives the progress bar and title and stores the
 * file-chooser callbacks that onActivityResult completes under request code 1.
 */
package com.wellaren.web;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.wellaren.activity.ExoMediaPlayerActivity;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.MediaPlayerActivity;
import com.wellaren.activity.WebActionActivity;
import com.wellaren.activity.WebBrowserActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.Web;
import com.wellaren.helper.AdManager;
import com.wellaren.helper.LocaleHelper;
import com.wellaren.manager.ExceptionLogger;
import com.wellaren.manager.ThemeManager;
import com.wellaren.util.FileUtil;
import com.wellaren.util.MimeTypeUtil;
import com.tanzania.news.gxmepousrjilqcfia.R;
import pub.devrel.easypermissions.EasyPermissions;

import java.io.File;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

public final class WebFragment extends Fragment {

   /**
    * Read from the "ModuleId" argument; getLong yields 0 when that key is absent, and the same id
    * is used to look up both the Web record and the Module.
    */
   private Long moduleId;
   private WebView webView;
   private ProgressBar progressBar;
   /**
    * When getType() is "Link", getData() is a URL to load; for any other type getData() is an HTML
    * string loaded under baseUrl.
    */
   private Web web;
   private com.wellaren.data.Module module;
   /**
    * Set by onReceivedError once the error page replaces the content, so that refresh loads the
    * module content again instead of reloading the error page; cleared after each fresh load.
    */
   private boolean loadFailed;
   /**
    * Last URL seen by shouldOverrideUrlLoading; a repeat of the same URL is swallowed there. Only
    * onResume resets it, so tapping the same link twice without leaving the fragment opens it
    * once.
    */
   private String lastUrl;
   private ApplicationContext appContext;
   private ViewGroup adContainer;
   private AdManager adManager;
   /**
    * Single-URI callback stored by the openFileChooser overloads; filePathCallbacks below is the
    * array form stored by onShowFileChooser. onActivityResult answers whichever is set and then
    * clears both.
    */
   private ValueCallback<Uri> filePathCallback;
   private ValueCallback<Uri[]> filePathCallbacks;

   /**
    * firstLoad is true only between a page finishing and the next override or page start;
    * navigatedAway marks a second navigation that began before a finish. onPrepareOptionsMenu
    * shows refresh when firstLoad && !navigatedAway, and cancel otherwise.
    */
   boolean firstLoad = true;
   boolean navigatedAway = false;

   private String baseUrl = "http://wellaren_base";

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // The cast requires the application class to be ApplicationContext; its dataManager,
      // fileManager, preferences, themeManager and analytics are used throughout the fragment.
      this.appContext = (ApplicationContext) getActivity().getApplicationContext();

      // Get moduleId
      this.moduleId = this.getArguments().getLong("ModuleId");
      // Get Web
      this.web = this.appContext.dataManager.getWeb(this.moduleId);
      // Get Module
      this.module = this.appContext.dataManager.getModule(this.moduleId);

      ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.app_name);
      // Without this, onCreateOptionsMenu and onPrepareOptionsMenu would not be called for this
      // fragment.
      this.setHasOptionsMenu(true);
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // The layout must contain the web_progress bar, the web WebView and the admob_web_toolbar
      // container looked up in onViewCreated.
      return inflater.inflate(R.layout.web_toolbar, null);
   }

   @SuppressLint("NewApi")
   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      // Any exception during setup is logged and swallowed; the fragment then keeps whatever was
      // set up before it, and webView may stay null, which onPause and onResume check for.
      try {
         // Setup and load webview
         this.progressBar = (ProgressBar) view.findViewById(R.id.web_progress);
         this.progressBar.setMax(100);
         this.webView = (WebView) view.findViewById(R.id.web);
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
            this.webView.getSettings().setDomStorageEnabled(true);
         }
         // Form data and passwords are not stored, zoom and plugins are off, and JavaScript runs
         // but may not open windows by itself.
         this.webView.getSettings().setSaveFormData(false);
         this.webView.getSettings().setSavePassword(false);
         this.webView.getSettings().setJavaScriptEnabled(true);
         this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
         // The app-wide user agent from ApplicationContext replaces the WebView default for every
         // request.
         this.webView.getSettings().setUserAgentString(this.appContext.userAgent);
         this.webView.getSettings().setSupportZoom(false);
         this.webView.getSettings().setBuiltInZoomControls(false);
         this.webView.getSettings().setPluginState(WebSettings.PluginState.OFF);
         this.webView.getSettings().setSupportMultipleWindows(false);
         this.webView.getSettings().setLoadWithOverviewMode(false);
         this.webView.getSettings().setGeolocationEnabled(false);
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            this.webView.getSettings().setDisplayZoomControls(false);
         }
         this.webView.getSettings().setUseWideViewPort(false);
         this.webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
         this.webView.setWebChromeClient(new AppWebChromeClient((AppCompatActivity) getActivity()));
         this.webView.setWebViewClient(new AppWebViewClient());
         this.webView.setFocusableInTouchMode(true);
         this.webView.setFocusable(true);
         this.webView.setHorizontalScrollBarEnabled(false);
         // Requesting focus on press and release lets inputs in the page get the keyboard;
         // returning false leaves the event to the WebView's own handling.
         this.webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
               switch (event.getAction()) {
                  case MotionEvent.ACTION_DOWN:
                  case MotionEvent.ACTION_UP:
                     if (!view.hasFocus()) {
                        view.requestFocus();
                     }
                     break;
               }
               return false;
            }
         });

         this.webView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {

               // Before Gingerbread, where DownloadManager is not available, the download is
               // handed to whatever app views the URL.
               if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
                  Intent i = new Intent(Intent.ACTION_VIEW);
                  i.setData(Uri.parse(url));
                  startActivity(i);
               } else {
                  String[] perms = { Manifest.permission.WRITE_EXTERNAL_STORAGE };
                  // Without the storage permission nothing is queued: the permission is requested
                  // under code 123, and the user has to start the download again afterwards.
                  if (EasyPermissions.hasPermissions(getActivity(), perms)) {
                     appContext.fileManager.prepareDownloadFolder();
                     DownloadManager dm = (DownloadManager) appContext.getSystemService(Context.DOWNLOAD_SERVICE);
                     DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                     // The file name comes from fileManager using the URL and MIME type; it also
                     // serves as the notification title, and the URL serves as its description.
                     String fName = appContext.fileManager.getDownloadFileName(null, url, mimetype);
                     request.setDestinationUri(appContext.fileManager.getDownloadUri(fName));
                     // Honeycomb and later keep the notification visible after completion; older
                     // versions only show it while running.
                     if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                        request.setShowRunningNotification(true);
                     } else {
                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                     }
                     // The wifi-only preference limits the download to wifi; otherwise both wifi
                     // and mobile data are allowed, and roaming is disallowed in either case.
                     if (appContext.preferences.isWifiOnlyDownload()) {
                        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
                     } else {
                        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                     }
                     request.setAllowedOverRoaming(false);
                     request.setTitle(fName);
                     request.setDescription(url);
                     request.setMimeType(mimetype);

                     // start download
                     dm.enqueue(request);
                     // The toast only confirms that the download was queued, not that it
                     // completed.
                     Toast.makeText(appContext, getString(R.string.downloading) + ": " + fName, Toast.LENGTH_LONG).show();
                  } else {
                     EasyPermissions.requestPermissions(getActivity(), 123, perms);
                  }
               }
            }
         });

         // Page scripts reach JsInterface through the global name "WellaRen", for example
         // WellaRen.showToast("hi"). Only from API 17, where pages see just the
         // @JavascriptInterface methods; below it they could reach any public method by reflection.
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            this.webView.addJavascriptInterface(new JsInterface(getActivity()), "WellaRen");
         }

         // Enable cookie
         try {
            // The sync manager must exist before sync() is called; third-party cookies are
            // accepted explicitly from Lollipop on, where WebView refuses them by default.
            CookieSyncManager.createInstance(getActivity());
            CookieManager cookieManager = CookieManager.getInstance();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
               cookieManager.setAcceptThirdPartyCookies(webView, true);
            }
            CookieSyncManager.getInstance().sync();
         } catch (Exception ex) {
            ExceptionLogger.log(ex);
         }

         // On recreation the saved back/forward state is restored instead of loading the content
         // again; loadFailed then stays at its default false.
         if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
         } else {
            if (this.web.getType().equals("Link")) {
               Map<String, String> headers = new HashMap<String, String>();
               headers.put("Accept-Language", LocaleHelper.getAcceptLanguage(appContext));
               // Same load as loadWebItem and the refresh handler: a URL with the device's
               // Accept-Language header, or inline HTML under baseUrl with an empty history URL.
               webView.loadUrl(this.web.getData(), headers);
            } else {
               webView.loadDataWithBaseURL(baseUrl, web.getData(), "text/html", "UTF-8", "");
            }
            loadFailed = false;
         }
         // Setup Admob
         if (this.appContext.moduleConfigManager.getConfig(this.module.getGuid()).IsShowAd == true) {
            adContainer = (ViewGroup) getView().findViewById(R.id.admob_web_toolbar);
            if (this.adManager == null) {
               this.adManager = new AdManager(getActivity());
            }
            this.adManager.showAd(adContainer);

            // Track view
            this.appContext.analytics.trackView("Web");
         }

      } catch (Exception ex) {
         ExceptionLogger.log(ex);
      }
   }

   @Override
   public void onPause() {
      super.onPause();
      // webView can be null here when onViewCreated failed before assigning it.
      if (this.webView != null) {
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Before Honeycomb, WebView.onPause is not public, so it is called by reflection and
            // any failure is only printed.
            this.webView.onPause();
         } else {
            try {
               Class.forName("android.webkit.WebView").getMethod("onPause").invoke(this.webView, (Object[]) null);
            } catch (Exception e) {
               e.printStackTrace();
            }
         }
      }
   }

   @Override
   public void onResume() {
      // Clearing lastUrl lets a link that was followed before leaving the fragment be followed
      // again.
      lastUrl = null;
      if (this.webView != null) {
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.onResume();
         } else {
            try {
               Class.forName("android.webkit.WebView").getMethod("onResume").invoke(webView, (Object[]) null);
            } catch (Exception e) {
               e.printStackTrace();
            }
         }
      }
      // The cast requires the host activity to be MainActivity; the up button is enabled each time
      // the fragment resumes.
      final ActionBar actionBar = ((MainActivity) getActivity()).getSupportActionBar();
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setHomeButtonEnabled(true);
      super.onResume();
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      // Handle item selection
      switch (item.getItemId()) {
         case R.id.menu_refresh:
            // After a failure the error page is what is loaded, so reload() would only repeat it;
            // the module content is loaded again from web instead.
            if (loadFailed) {
               if (this.web.getType().equals("Link")) {
                  Map<String, String> headers = new HashMap<String, String>();
                  headers.put("Accept-Language", LocaleHelper.getAcceptLanguage(appContext));
                  webView.loadUrl(this.web.getData(), headers);
               } else {
                  webView.loadDataWithBaseURL(baseUrl, web.getData(), "text/html", "UTF-8", "");
               }
               loadFailed = false;
            } else {
               // Without a failure, a Link page reloads whatever page is current, which may be one
               // reached by navigation, while inline HTML is always loaded again from its data.
               if (this.web.getType().equals("Link")) {
                  webView.reload();
               } else {
                  webView.loadDataWithBaseURL(baseUrl, web.getData(), "text/html", "UTF-8", "");
               }
            }
            // Invalidating makes onPrepareOptionsMenu run again, so the items' visibility follows
            // the new loading state.
            getActivity().supportInvalidateOptionsMenu();
            break;
         case R.id.menu_backward:
            // The backward and forward items are only visible when onPrepareOptionsMenu found
            // history in that direction.
            webView.goBack();
            getActivity().supportInvalidateOptionsMenu();
            break;
         case R.id.menu_forward:
            webView.goForward();
            getActivity().supportInvalidateOptionsMenu();
            break;
         case R.id.menu_cancel:
            webView.stopLoading();
            getActivity().supportInvalidateOptionsMenu();
            break;
      }
      // The base result is returned even for items handled above.
      return super.onOptionsItemSelected(item);
   }

   @Override
   public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
      inflater.inflate(R.menu.web_fragment_option_menu, menu);
      super.onCreateOptionsMenu(menu, inflater);
   }

   @Override
   public void onPrepareOptionsMenu(Menu menu) {
      // Both history checks treat a missing webView as having no history, which hides the items.
      if (webView != null && webView.canGoBack()) {
         menu.findItem(R.id.menu_backward).setVisible(true);
      } else {
         menu.findItem(R.id.menu_backward).setVisible(false);
      }
      if (webView != null && webView.canGoForward()) {
         menu.findItem(R.id.menu_forward).setVisible(true);
      } else {
         menu.findItem(R.id.menu_forward).setVisible(false);
      }
      // Refresh is shown while no navigation is in progress; cancel while a page is loading.
      if (firstLoad && !navigatedAway) {
         menu.findItem(R.id.menu_cancel).setVisible(false);
         menu.findItem(R.id.menu_refresh).setVisible(true);
      } else {
         menu.findItem(R.id.menu_cancel).setVisible(true);
         menu.findItem(R.id.menu_refresh).setVisible(false);
      }

      final MenuItem menuRefresh = menu.findItem(R.id.menu_refresh);
      final MenuItem menuCancel = menu.findItem(R.id.menu_cancel);
      final MenuItem menuForward = menu.findItem(R.id.menu_forward);
      final MenuItem menuBackward = menu.findItem(R.id.menu_backward);

      // Icons follow the current theme on every preparation, so a theme change takes effect at the
      // next invalidation.
      if (appContext.themeManager.getTheme() == ThemeManager.Theme.DARK) {
         menuRefresh.setIcon(R.drawable.ic_refresh_white_24dp);
         menuCancel.setIcon(R.drawable.holo_dark_navigation_cancel);
         menuForward.setIcon(R.drawable.holo_dark_navigation_forward);
         menuBackward.setIcon(R.drawable.holo_dark_navigation_back);
      } else {
         menuRefresh.setIcon(R.drawable.ic_refresh_black_24dp);
         menuCancel.setIcon(R.drawable.holo_light_navigation_cancel);
         menuForward.setIcon(R.drawable.holo_light_navigation_forward);
         menuBackward.setIcon(R.drawable.holo_light_navigation_back);
      }

      // This runs after the refresh/cancel choice: for Link content refresh is forced visible, so
      // while loading both refresh and cancel show; for inline HTML refresh is always hidden.
      if (this.web.getType().equals("Link")) {
         menuRefresh.setVisible(true);
      } else {
         menuRefresh.setVisible(false);
      }

      super.onPrepareOptionsMenu(menu);
   }

   @Override
   public void onSaveInstanceState(Bundle outState) {
      // Stores the back/forward list that onViewCreated restores; webView must already have been
      // set by onViewCreated.
      this.webView.saveState(outState);
      super.onSaveInstanceState(outState);
   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      // Request code 1 is used by every file-chooser entry point in AppWebChromeClient.
      if (requestCode == 1) {
         if (filePathCallback != null) {
            // A cancelled pick or missing data gives null, which is still delivered so the WebView
            // can finish the pending chooser and accept another choice later.
            Uri result = ((data == null) || (resultCode != Activity.RESULT_OK)) ? null : data.getData();

            if (result != null) {
               String path = FileUtil.getPath(getActivity(), result);
               Uri uri = Uri.fromFile(new File(path));
               filePathCallback.onReceiveValue(uri);
            } else {
               filePathCallback.onReceiveValue(null);
            }

         }

         if (filePathCallbacks != null) {
            Uri result = ((data == null) || (resultCode != Activity.RESULT_OK)) ? null : data.getData();

            if (result != null) {
               String path = FileUtil.getPath(getActivity(), result);
               Uri uri = Uri.fromFile(new File(path));
               // The array form receives a one-element array, since the chooser intent lets the
               // user pick a single item.
               filePathCallbacks.onReceiveValue(new Uri[]{uri});
            } else {
               filePathCallbacks.onReceiveValue(null);
            }

         }

         // Both callbacks are cleared so a later result cannot reach a callback the WebView has
         // already been answered through.
         filePathCallback = null;
         filePathCallbacks = null;
      }

   }

   /**
    * Decides, for each URL, whether the WebView loads it in place or another app or activity
    * handles it, and keeps the firstLoad and navigatedAway flags that the options menu reads.
    */
   final class AppWebViewClient extends WebViewClient {

      @Override
      public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
         // The error description is shown as a toast, loadFailed is set for the refresh handler,
         // and the page is replaced with a local error page built from string resources.
         Toast.makeText(appContext, description, Toast.LENGTH_SHORT).show();
         loadFailed = true;
         String data = "<html><head><meta charset=\"utf-8\"> <meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge\"> <meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"> <title>"
               + getString(R.string.page_not_found)
               + "</title> <style type=\"text/css\"> body{padding-top:40px;background-color:#F7F7F7;-webkit-font-smoothing:antialiased;font-style:normal;font-family:sans-serif} .material404{background-color:#757575;box-shadow:0px 4px 6px rgba(187, 187, 187, 1);padding:25px;} .container{width:95%;vertical-align:middle;} div.material404 h1{color:#FFFFFF;font-size:1.75em;} div.material404 p{color:#FFFFFF;font-size:1.4em;} @media only screen and (min-width : 990px) { .container{width:80%;}div.material404 h1{color:#FFFFFF;font-size:3em;}div.material404 p{color:#FFFFFF;font-size:2.0em;} } </style> </head> <body> <center> <div class=\"container\"> <center><div class=\"material404\"><h1>"
               + getString(R.string.page_not_found) + "</h1> <br /> <p>" + getString(R.string.page_not_found_desc)
               + "<br></p></div></center> <br /> </div> </center> </body> </html>";
         // Loaded under baseUrl like inline module content; the page start of exactly baseUrl is
         // ignored in onPageStarted.
         webView.loadDataWithBaseURL(baseUrl, data, "text/html", "UTF-8", "");
      }

      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {

         // A second navigation before the current page finishes counts as navigating away. Trace:
         // a tapped link sets firstLoad false, its page start keeps it false, and a redirect
         // arriving next finds firstLoad false and sets navigatedAway.
         if (!firstLoad) {
            navigatedAway = true;
         }

         firstLoad = false;

         // Returning true cancels the load and nothing else happens.
         if (url.endsWith("simple-loading.html")) {
            return true;
         }

         // Handle RSS
         if (url.endsWith("/latest.rss")) {
            // RSS feeds are handed to an external app instead of the WebView.
            Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(myIntent);
            return true;
         }

         // Disqus and sharing links are opened outside the app
         if (url.contains("//redirect.disqus.com")
               || url.startsWith("https://www.facebook.com/sharer.php") || url.startsWith("https://twitter.com/intent/tweet?url=")
               || url.equals("http://disqus.com/") || url.equals("http://disqus.com/account/") || url.startsWith("http://docs.disqus.com/kb")) {
            String externalUrl = url.startsWith("//") ? "http:" + url : url;
            Intent externalIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(externalUrl));
            startActivity(externalIntent);
            return true;
         }

         if (url == null) {
            return false;
         }

         // Repeats of the previous URL are cancelled without any action.
         if (lastUrl != null && lastUrl.equals(url)) {
            return true;
         }

         lastUrl = url;

         try {
            if (url != null && url.startsWith("market://")) {
               // Store links go straight to an app that handles the market scheme.
               Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
               startActivity(myIntent);
               return true;
            }

            try {
               // The length check requires a non-empty id: "wellaren.youtube:abc" becomes
               // "vnd.youtube:abc" with VIDEO_ID "abc".
               if (url.startsWith("wellaren.youtube:") && url.startsWith("wellaren.youtube:")
                     && url.length() > "wellaren.youtube:".length()) {
                  // Everything after the prefix is the video id, used both in the URI and as the
                  // VIDEO_ID extra.
                  String id = url.substring("wellaren.youtube:".length());
                  Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + id));
                  intent.putExtra("VIDEO_ID", id);
                  startActivity(intent);
                  return true;
               }
            } catch (Exception ex) {
               ExceptionLogger.log(ex);
            }

            try {
               if (url.startsWith("wellaren.video:")) {
                  // Every "wellaren.video:" occurrence is removed, and the rest is passed as the URL
                  // extra.
                  url = url.replace("wellaren.video:", "");
                  try {
                     // The activity is started from the application context; any failure is
                     // logged, and true is still returned so the WebView never loads the custom
                     // URL.
                     Intent intent = new Intent(appContext, ExoMediaPlayerActivity.class);
                     intent.putExtra("URL", url);
                     appContext.startActivity(intent);
                  } catch (Exception ex) {
                     ExceptionLogger.log(ex);
                  }
                  return true;
               }
            } catch (Exception ex) {
               ExceptionLogger.log(ex);
            }

            try {
               if (url.startsWith("wellaren.audio:")) {
                  url = url.replace("wellaren.audio:", "");
                  try {
                     // The stripped URL is given to mediaManager as both arguments with auto play
                     // off, and MediaPlayerActivity then shows it.
                     appContext.mediaManager.setMedia(url, url);
                     appContext.mediaManager.setAutoPlay(false);
                     Intent intent = new Intent(getActivity(), MediaPlayerActivity.class);
                     startActivity(intent);
                  } catch (Exception ex) {
                     ExceptionLogger.log(ex);
                  }
                  return true;
               }
            } catch (Exception ex) {
               ExceptionLogger.log(ex);
            }

            try {
               if (url.startsWith("http://wellaren_base")) {
                  Intent intent = new Intent(getActivity(), WebBrowserActivity.class);
                  intent.putExtra("URL", url.replace("http://wellaren_base", "http://"));
                  getActivity().startActivity(intent);
                  return true;
               }
            } catch (Exception ex) {
               ExceptionLogger.log(ex);
            }

            try {
               if (url.startsWith("wtai://wp/")) {
                  if (url.startsWith("wtai://wp/mc;")) {
                     Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + url.substring(13)));
                     appContext.startActivity(i);
                     return true;
                  }
               }
            } catch (Exception ex) {
               ExceptionLogger.log(ex);
               return false;
            }

            try {
               if (url.startsWith("tel:")) {
                  // ACTION_DIAL opens the dialer with the number filled in; it does not place the
                  // call.
                  Intent call = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                  startActivity(call);
                  return true;
               }
            } catch (Exception ex) {
               ExceptionLogger.log(ex);
               return false;
            }

            // about: pages are left to the WebView.
            if (url.startsWith("about:")) {
               return false;
            }

            if (url.startsWith("mailto:")) {
               Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
               startActivity(mail);
               return true;
            }

            // During a chain of navigations, such as redirects, the URL is loaded in place with
            // the Accept-Language header and the default load is cancelled; a link tapped on a
            // finished page skips this and reaches the branches below.
            if (navigatedAway) {
               try {
                  Map<String, String> headers = new HashMap<String, String>();
                  headers.put("Accept-Language", LocaleHelper.getAcceptLanguage(appContext));
                  view.loadUrl(url, headers);
                  return true;
               } catch (Exception ex) {
                  ExceptionLogger.log(ex);
               }
            }

            // Every http(s) URL is handled here and true is returned. Guessed media types open
            // WebActionActivity, application types other than xhtml are downloaded, and all else
            // opens WebBrowserActivity.
            if (url.startsWith("http://") || url.startsWith("https://")) {
               String mimeType = MimeTypeUtil.getMimeType(url);
               if (mimeType != null
                     && (mimeType.contains("video") || mimeType.contains("audio") || mimeType.contains("image"))) {
                  Intent intent = new Intent(getActivity(), WebActionActivity.class);
                  intent.putExtra("URL", url);
                  getActivity().startActivity(intent);
               } else {
                  if (mimeType != null
                        && (mimeType.contains("application") && !mimeType.contains("xhtml") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)) {

                     String[] perms = { Manifest.permission.WRITE_EXTERNAL_STORAGE };
                     if (EasyPermissions.hasPermissions(getActivity(), perms)) {
                        appContext.fileManager.prepareDownloadFolder();
                        DownloadManager dm = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
                        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                        String fName = appContext.fileManager.getDownloadFileName(null, url, mimeType);
                        request.setDestinationUri(appContext.fileManager.getDownloadUri(fName));
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                           request.setShowRunningNotification(true);
                        } else {
                           request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                        }
                        if (appContext.preferences.isWifiOnlyDownload()) {
                           request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
                        } else {
                           request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                        }
                        request.setAllowedOverRoaming(false);
                        request.setTitle(fName);
                        request.setDescription(url);
                        request.setMimeType(mimeType);

                        // start download
                        dm.enqueue(request);
                        Toast.makeText(appContext, getString(R.string.downloading) + ": " + fName, Toast.LENGTH_LONG).show();
                     } else {
                        EasyPermissions.requestPermissions(getActivity(), 123, perms);
                     }
                  } else {
                     Intent intent = new Intent(getActivity(), WebBrowserActivity.class);
                     intent.putExtra("URL", url);
                     getActivity().startActivity(intent);
                     return true;
                  }
               }
               return true;
            } else {
               // Other schemes are parsed as intent URIs
               Intent intent;
               try {
                  // Any other scheme, for example "intent:", is parsed as an intent URI; a
                  // malformed one returns false, so the WebView loads it itself.
                  intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
               } catch (URISyntaxException ex) {
                  Log.w("Browser", "Bad URI " + url + ": " + ex.getMessage());
                  return false;
               }
               try {

                  // When no activity resolves the intent and it names a package, a store search
                  // for that package is opened instead.
                  if (appContext.getPackageManager().resolveActivity(intent, 0) == null) {
                     // no application can handle this intent. Directly go
                     // to the market.
                     String packagename = intent.getPackage();
                     if (packagename != null) {
                        Intent marketIntent = new Intent(Intent.ACTION_VIEW,
                              Uri.parse("market://search?q=pname:" + packagename));
                        marketIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                        appContext.startActivity(marketIntent);
                        return true;
                     }
                  }

               } catch (Exception ex) {
                  ExceptionLogger.log(ex);
                  return false;
               }
               if (intent != null) {
                  // The browsable category and the cleared component mean only activities that
                  // accept browsable links can receive the intent, not a component chosen by the
                  // page.
                  intent.addCategory(Intent.CATEGORY_BROWSABLE);
                  intent.setComponent(null);
                  // A selector could still target a component explicitly
                  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                     intent.setSelector(null);
                  }
               }
               try {
                  // startActivityIfNeeded returns false when this activity would handle the intent
                  // itself; control then reaches the ACTION_VIEW fallback below.
                  if (getActivity().startActivityIfNeeded(intent, -1)) {
                     return true;
                  }
               } catch (ActivityNotFoundException ex) {
                  ExceptionLogger.log(ex);
               }

            }
         } catch (Exception ex) {
            ExceptionLogger.log(ex);
         }

         // Fall back to any app that can view the URL
         try {
            // Reached when the intent branch started nothing or an exception escaped above; if no
            // app accepts the URL, false lets the WebView load it.
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            getActivity().startActivity(i);
            return true;
         } catch (Exception ex1) {
            ExceptionLogger.log(ex1);
            return false;
         }
      }

      /**
       * Loads the module's own content exactly as onViewCreated does, with failures only logged.
       */
      private void loadWebItem(WebView view) {
         try {
            if (web.getType().equals("Link")) {
               Map<String, String> headers = new HashMap<String, String>();
               headers.put("Accept-Language", LocaleHelper.getAcceptLanguage(appContext));
               view.loadUrl(web.getData(), headers);
            } else {
               view.loadDataWithBaseURL(baseUrl, web.getData(), "text/html", "UTF-8", "");
            }
         } catch (Exception ex) {
            ExceptionLogger.log(ex);
         }
      }

      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon) {

         // A page start ends the first-load state, and invalidating the menu switches it to show
         // cancel.
         firstLoad = false;
         if (getActivity() != null) {
            getActivity().supportInvalidateOptionsMenu();
         }

         // The page start for baseUrl itself, used by inline HTML and the error page, needs no
         // handling.
         if (url.equals("http://wellaren_base")) {
            // ignore
            return;
         }

         // Comment pages reload the module content instead
         if (url.startsWith("http://comment")) {
            loadWebItem(view);
            return;
         }

         // Disqus social login completion pages keep the default handling
         if (url.startsWith("http://disqus.com/_ax/google/complete/")
               || url.startsWith("http://disqus.com/_ax/facebook/complete/")) {
            super.onPageStarted(view, url, favicon);
            return;
         }
      }

      @Override
      public void onPageFinished(WebView view, String url) {
         // Trace after a redirect: the first finish sees navigatedAway, leaves firstLoad false and
         // clears navigatedAway; the next finish restores firstLoad and invalidates, bringing
         // refresh back.
         if (!navigatedAway) {
            firstLoad = true;
         }

         if (firstLoad && !navigatedAway) {
            if (getActivity() != null) {
               getActivity().supportInvalidateOptionsMenu();
            }
         } else {
            navigatedAway = false;
         }

         // Disqus logout: clear cookies and reload the module
         if (url.startsWith("http://disqus.com/logout")) {
            // After logout all cookies are removed, the module content is loaded again and history
            // is cleared, so back cannot return to the logout page.
            CookieManager.getInstance().removeAllCookie();
            loadWebItem(view);
            webView.clearHistory();
         } else if (url.startsWith("http://disqus.com/next/login-success/")
               || url.startsWith("http://disqus.com/_ax/twitter/complete/")) {
            // A finished login also brings back the module content with history cleared.
            loadWebItem(view);
            webView.clearHistory();
         }
      }

   }

   /**
    * Reports loading progress and page titles to the fragment's views and turns page file inputs
    * into a system content chooser.
    */
   final class AppWebChromeClient extends WebChromeClient {

      private final FrameLayout.LayoutParams fullScreenParams = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, Gravity.CENTER);
      private ProgressBar progressView;
      private AppCompatActivity activity;
      /**
       * Holds the same application object as the fragment's appContext field, taken from the
       * activity passed in.
       */
      private ApplicationContext appContext;

      public AppWebChromeClient(AppCompatActivity activity) {
         this.activity = activity;
         appContext = (ApplicationContext) this.activity.getApplicationContext();
      }

      /**
       * Each chooser entry point stores its callback in the fragment field and starts a chooser
       * for any openable content under request code 1, which onActivityResult answers; accept type
       * and capture hints are ignored.
       */
      public void openFileChooser(ValueCallback<Uri> uploadMsg) {

         filePathCallback = uploadMsg;
         Intent i = new Intent(Intent.ACTION_GET_CONTENT);
         i.addCategory(Intent.CATEGORY_OPENABLE);
         i.setType("*/*");
         startActivityForResult(Intent.createChooser(i, "File Chooser"), 1);

      }

      public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {

         filePathCallback = uploadMsg;
         Intent i = new Intent(Intent.ACTION_GET_CONTENT);
         i.addCategory(Intent.CATEGORY_OPENABLE);
         i.setType("*/*");
         startActivityForResult(Intent.createChooser(i, "File Chooser"), 1);

      }

      @Override
      public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {

         filePathCallback = uploadMsg;
         Intent i = new Intent(Intent.ACTION_GET_CONTENT);
         i.addCategory(Intent.CATEGORY_OPENABLE);
         i.setType("*/*");
         startActivityForResult(Intent.createChooser(i, "File Chooser"), 1);
      }

      @Override
      public boolean onShowFileChooser(
            WebView webView, ValueCallback<Uri[]> filePathCallback,
            WebChromeClient.FileChooserParams fileChooserParams) {
         // Returning true tells the WebView the callback will be called later; the chooser
         // parameters are not used, so one item of any type can be chosen.
         filePathCallbacks = filePathCallback;
         Intent i = new Intent(Intent.ACTION_GET_CONTENT);
         i.addCategory(Intent.CATEGORY_OPENABLE);
         i.setType("*/*");
         startActivityForResult(Intent.createChooser(i, "File Chooser"), 1);
         return true;
      }

      /**
       * Returns the progress view shown while a video is loading.
       *
       * @return The progress view.
       */
      @Override
      public View getVideoLoadingProgressView() {
         // Created once from the application context and reused for later videos.
         if (progressView == null) {
            progressView = new ProgressBar(appContext);
         }

         return progressView;
      }

      @Override
      public void onProgressChanged(WebView view, int newProgress) {
         // Progress below 100 shows the bar at that value; 100 hides it and resets it to 0 for the
         // next load.
         if (newProgress < 100) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(newProgress);
         } else {
            progressBar.setVisibility(View.GONE);
            progressBar.setProgress(0);
         }
      }

      @Override
      public void onReceivedTitle(WebView view, String webPageTitle) {
         super.onReceivedTitle(view, webPageTitle);
         try {
            // Empty titles are skipped so the previous title stays; failures while setting it are
            // only logged.
            if (!TextUtils.isEmpty(webPageTitle)) {
               ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(webPageTitle);
            }
         } catch (Exception ex) {
            ExceptionLogger.log(ex);
         }
      }

   }

   public final class JsInterface {
      Context context;

      JsInterface(Context c) {
         // The context is the host activity passed in at registration, used for the toasts.
         context = c;
      }

      @JavascriptInterface
      public void showToast(String msg) {
         Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
      }

      // Returns the display theme's primary background color
      @JavascriptInterface
      public String getDisplayTheme(){
         // Read from the outer fragment's appContext, so the page gets the current display theme's
         // primary background colour as a string.
         return appContext.themeManager.displayTheme.PrimaryBgColor;
      }
   }
}
