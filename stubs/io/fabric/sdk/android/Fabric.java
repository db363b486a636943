// Stand-in for Fabric (io.fabric.sdk.android, not served), a crash-reporting service: it takes
// the kits and reports nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

  public static void with(Context context, Object... kits) {
  }
}
