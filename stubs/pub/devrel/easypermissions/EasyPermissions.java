// Stand-in for the EasyPermissions library, whose served versions need AndroidX while this app is
// on the support library: it hands on to the support library's ContextCompat and ActivityCompat.
package pub.devrel.easypermissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public final class EasyPermissions {

   private EasyPermissions() {
   }

   // Whether every one of the permissions is granted.
   public static boolean hasPermissions(Context context, String[] perms) {
      for (String perm : perms) {
         if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
            return false;
         }
      }
      return true;
   }

   // Asks the user for the permissions; the answer comes to the activity under requestCode.
   public static void requestPermissions(Activity activity, int requestCode, String[] perms) {
      // Asks at once, unlike EasyPermissions, which may first show a rationale.
      ActivityCompat.requestPermissions(activity, perms, requestCode);
   }
}
