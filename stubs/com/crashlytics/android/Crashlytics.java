// Stand-in for Crashlytics (com.crashlytics.android, not served), a crash-reporting kit for
// Fabric: it does nothing.
package com.crashlytics.android;

public class Crashlytics {
}
