/*
 * Drives the WebView's download listener, link handling and file chooser callbacks by hand through
 * Robolectric shadows. Each test checks what reaches the download manager, the permission request
 * or the page's callback. Every test launches module 1, and a new application per test means
 * permissions and preferences start cleared.
 */
package com.wellaren.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import com.tanzania.news.gxmepousrjilqcfia.R;
import com.wellaren.Launcher;
import com.wellaren.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

// Downloads and file upload, from the WebView that MainActivity shows.
@RunWith(RobolectricTestRunner.class)
public class DownloadUploadTest {

   private static final String PDF_URL = "https://news.example.com/files/report.pdf";

   /**
    * Gives the shadow of the system download manager, whose recorded requests the tests read.
    */
   private static ShadowDownloadManager downloads() {
      return shadowOf((DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE));
   }

   private static void grantStorage() {
      shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
   }

   @Test
   public void downloadListenerEnqueuesTheFileWithPermission() throws Exception {
      grantStorage();
      WebView web = Launcher.start(1L).get().findViewById(R.id.web);
      // The arguments are URL, user agent, content disposition, MIME type and length; with no
      // disposition, the expected name report.pdf is the URL's last path segment.
      shadowOf(web).getDownloadListener().onDownloadStart(PDF_URL, "agent", null, "application/pdf", 1024);

      ShadowDownloadManager.ShadowRequest request = shadowOf(downloads().getRequest(0));
      File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
      assertEquals(Uri.fromFile(new File(folder, "report.pdf")), request.getDestination());
      // The public Download folder is expected to exist once the download has started.
      assertEquals(true, folder.isDirectory());
      assertEquals("report.pdf", request.getTitle());
      assertEquals(PDF_URL, request.getDescription());
      assertEquals("application/pdf", request.getMimeType());
      // WifiOnlyDownload is unset and defaults to false, so both network types are allowed.
      assertEquals(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE, request.getAllowedNetworkTypes());
      assertEquals(false, request.getAllowedOverRoaming());
      assertEquals("Downloading: report.pdf", ShadowToast.getTextOfLatestToast());
   }

   @Test
   public void downloadRules() throws Exception {
      // Without the permission nothing is enqueued and the permission is asked for with code 123.
      MainActivity activity = Launcher.start(1L).get();
      WebView web = activity.findViewById(R.id.web);
      // Tapping a .zip link, and not only the download listener, leads to the permission request.
      shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://news.example.com/files/archive.zip");
      ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
      assertEquals(123, asked.requestCode);
      assertArrayEquals(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, asked.requestedPermissions);
      assertEquals(0, downloads().getRequestCount());

      // An application/* link is downloaded, over Wi-Fi alone when the preference says so.
      grantStorage();
      PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("WifiOnlyDownload", true).commit();
      // A different URL follows, because the same link tapped twice in a row is swallowed until
      // resume, as LinkRoutingTest checks.
      shadowOf(web).getWebViewClient().onPageFinished(web, "https://news.example.com/");
      shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://news.example.com/files/archive2.zip");
      // Index 0 is the archive2.zip request, since the first tap queued nothing.
      ShadowDownloadManager.ShadowRequest request = shadowOf(downloads().getRequest(0));
      assertEquals("archive2.zip", request.getTitle());
      // The link carries no type, so application/zip is expected from its .zip extension.
      assertEquals("application/zip", request.getMimeType());
      // With the preference true, only NETWORK_WIFI is set.
      assertEquals(DownloadManager.Request.NETWORK_WIFI, request.getAllowedNetworkTypes());
   }

   // Answers a content: Uri with the data column that a gallery or file picker gives.
   public static final class PickedFileProvider extends ContentProvider {
      @Override public boolean onCreate() { return true; }
      @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
         // Uses the caller's projection as the columns. The one-value row fits only a
         // single-column query such as FileUtil's DATA lookup; with any other projection addRow
         // throws.
         MatrixCursor cursor = new MatrixCursor(projection);
         cursor.addRow(new Object[] { "/sdcard/Download/photo.jpg" });
         return cursor;
      }
      @Override public String getType(Uri uri) { return null; }
      @Override public Uri insert(Uri uri, ContentValues values) { return null; }
      @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
      @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
   }

   @SuppressWarnings("unchecked")
   @Test
   public void fileInputGetsThePickedFile() throws Exception {
      Robolectric.setupContentProvider(PickedFileProvider.class, "picker");
      MainActivity activity = Launcher.start(1L).get();
      WebView web = activity.findViewById(R.id.web);
      // A one-element array lets the lambda store the result, since a lambda cannot assign a local
      // variable.
      Uri[][] received = new Uri[1][];
      shadowOf(web).getWebChromeClient().onShowFileChooser(web, value -> received[0] = value, null);

      ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
      // The started intent is a chooser, and the real pick request rides in its EXTRA_INTENT.
      Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
      assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
      assertEquals("*/*", pick.getType());
      // Routes the result to the request that started the chooser.
      shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://picker/images/7")));
      assertArrayEquals(new Uri[] { Uri.fromFile(new File("/sdcard/Download/photo.jpg")) }, received[0]);
   }

   @Test
   public void olderFileInputGetsAFileUriAndNullOnCancel() throws Exception {
      MainActivity activity = Launcher.start(1L).get();
      WebView web = activity.findViewById(R.id.web);
      // openFileChooser is not in WebChromeClient's public API, so the test casts to the app's
      // client class to call these older single-Uri overloads.
      WebFragment.AppWebChromeClient chrome = (WebFragment.AppWebChromeClient) shadowOf(web).getWebChromeClient();
      Uri[] received = new Uri[1];
      chrome.openFileChooser(value -> received[0] = value, "image/*", "");
      Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
      // A file: Uri is passed on unchanged, as one Uri rather than an array.
      shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/notes.txt")));
      assertEquals(Uri.parse("file:///sdcard/notes.txt"), received[0]);

      chrome.openFileChooser(value -> received[0] = value);
      chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
      shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);
      // received[0] still held the earlier Uri, so this passes only if the callback was really
      // called with null on cancel.
      assertNull(received[0]);
   }
}
