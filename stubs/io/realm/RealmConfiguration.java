// Stand-in for Realm's io.realm.RealmConfiguration (not served); the in-memory store needs no
// settings.
package io.realm;

import android.content.Context;

public class RealmConfiguration {

  public static class Builder {

    /**
     * The context is ignored here, unlike Realm, whose builder uses its files directory as the
     * default database folder.
     */
    public Builder(Context context) {
    }

    public RealmConfiguration build() {
      return new RealmConfiguration();
    }
  }
}
