// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config, not served): it keeps
// the defaults; with no server, a fetch completes at once with nothing new.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {

  private static FirebaseRemoteConfig sInstance;

  private final Map<String, Object> mDefaults = new HashMap<>();

  public static synchronized FirebaseRemoteConfig getInstance() {
    if (sInstance == null) {
      sInstance = new FirebaseRemoteConfig();
    }
    return sInstance;
  }

  public void setDefaults(Map<String, Object> defaults) {
    mDefaults.putAll(defaults);
  }

  public Task<Void> fetch(long cacheExpirationSeconds) {
    return Tasks.forResult(null);
  }

  /** Nothing new was fetched, so there is nothing to activate. */
  public boolean activateFetched() {
    return false;
  }
}
