/*
 * Sets up process-wide services when the app starts and hands out shared instances through static
 * getters that create them lazily. onCreate registers Crashlytics, stores the application context
 * in sContext, seeds and fetches remote config, installs the default font and sets the default
 * Realm configuration. Each getter builds its object on first call from sContext, so none of them
 * may run before onCreate has stored it.
 */
package com.torvirel.bbs;

import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import io.fabric.sdk.android.Fabric;
import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.util.HashMap;
import java.util.Map;

import pax.bat.common.helper.PreferenceHelper;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

import static com.torvirel.bbs.jobs.constants.PreferenceConstants.PREF_NAME;

public class BBSApp extends Application {

  private static final String TAG = BBSApp.class.getSimpleName();

  private static RequestQueue sQueue;

  private static Bus sEventBus;

  private static Realm sRealm;

  private static PreferenceHelper sPreferenceHelper;

  /**
   * Holds the application context rather than an activity, so keeping it in a static field does
   * not keep a screen alive.
   */
  public static Context sContext;

  @Override public void onCreate() {
    super.onCreate();
    Fabric.with(this, new Crashlytics());
    sContext = getApplicationContext();

    FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

    // Remote config getters return these values until fetched values are activated, and also
    // whenever the fetch fails.
    Map<String, Object> remoteConfigDefaults = new HashMap<>();
    remoteConfigDefaults.put("force_update_required", true);
    remoteConfigDefaults.put("force_update_current_version", BuildConfig.VERSION_NAME);
    remoteConfigDefaults.put("force_update_store_url",
        "https://play.google.com/store/apps/details?id=com.torvirel.bbs");
    firebaseRemoteConfig.setDefaults(remoteConfigDefaults);
    // The argument is the cache expiry in seconds, so a fetch within 60 seconds of the last one
    // can be served from cache. Fetched values stay inactive until activateFetched runs on
    // success.
    firebaseRemoteConfig.fetch(60).addOnCompleteListener(new OnCompleteListener<Void>() {
      @Override public void onComplete(@NonNull Task<Void> task) {
        if (task.isSuccessful()) {
          Log.d(TAG, "remote config is fetched.");
          firebaseRemoteConfig.activateFetched();
        }
      }
    });

    // Set custom font
    setCustomFont();

    // Database setup
    setupRealm();
  }

  public static RequestQueue getRequestQueue() {
    if (sQueue == null) {
      sQueue = Volley.newRequestQueue(sContext);
    }

    return sQueue;
  }

  /**
   * Only this getter is synchronized. ThreadEnforcer.ANY lets events be posted and handled on any
   * thread.
   */
  public static synchronized Bus getEventBus() {
    if (sEventBus == null) {
      sEventBus = new Bus(ThreadEnforcer.ANY);
    }

    return sEventBus;
  }

  public static PreferenceHelper getPrefHelperInstance() {
    if (sPreferenceHelper == null) {
      sPreferenceHelper = new PreferenceHelper(sContext, PREF_NAME);
    }

    return sPreferenceHelper;
  }

  public static Realm getDbInstance() {
    if (sRealm == null) {
      sRealm = Realm.getInstance(sContext);
    }

    return sRealm;
  }

  private void setupRealm() {

    RealmConfiguration config =
        new RealmConfiguration.Builder(sContext).build();

    Realm.setDefaultConfiguration(config);
  }

  private void setCustomFont() {
    CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
        .setDefaultFontPath("fonts/Questrial-Regular.ttf")
        .setFontAttrId(R.attr.fontPath)
        .build()
    );
  }
}
