package com.wellaren.manager;

import android.net.Uri;
import android.os.Environment;
import android.webkit.URLUtil;

import java.io.File;

public final class FileManager {

   // Downloads go to the device's public Download folder.
   private File getDownloadFolder() {
      return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
   }

   public void prepareDownloadFolder() {
      // The result of mkdirs is ignored; it is also false when the folder already exists.
      getDownloadFolder().mkdirs();
   }

   // A given name is kept; without one the name is guessed from the URL and the MIME type.
   public String getDownloadFileName(String name, String url, String mimeType) {
      // For ".../files/report.pdf" with "application/pdf", the guessed name is "report.pdf".
      return name != null ? name : URLUtil.guessFileName(url, null, mimeType);
   }

   public Uri getDownloadUri(String fileName) {
      // Builds a file: Uri only; the file itself is not created here.
      return Uri.fromFile(new File(getDownloadFolder(), fileName));
   }
}
