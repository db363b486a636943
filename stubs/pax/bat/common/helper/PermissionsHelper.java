// Stand-in for pax.bat.common.helper.PermissionsHelper (the maker's common library, not served).
package pax.bat.common.helper;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

public class PermissionsHelper {

  private static final String[] PERMISSIONS =
      {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

  /** True when camera and storage are allowed; else asks through the fragment (code 1). */
  public boolean isStoragePermissionGranted(Fragment fragment, Activity activity) {
    for (String permission : PERMISSIONS) {
      if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
        fragment.requestPermissions(PERMISSIONS, 1);
        return false;
      }
    }
    return true;
  }
}
