/*
 * Preference file name and the keys that the web layer reads and writes through PreferenceHelper.
 */
package com.torvirel.bbs.jobs.constants;

public interface PreferenceConstants {

  String PREF_NAME = "BBS";

  String AUTH_DATA = "AuthData";

  String DATE_MODIFIED = "DateModified";

  String STATUS = "status";
}
