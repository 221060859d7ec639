package com.wellaren.util;

import android.webkit.MimeTypeMap;

public final class MimeTypeUtil {

   private MimeTypeUtil() {
   }

   // The MIME type guessed from the URL's file extension, or null when it has none or it is unknown.
   public static String getMimeType(String url) {
      String extension = MimeTypeMap.getFileExtensionFromUrl(url);
      // A URL without an extension has no type to guess.
      if (extension == null || extension.isEmpty()) {
         return null;
      }
      // Lower-cased, so "PDF" and "pdf" give the same type.
      return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
   }
}
