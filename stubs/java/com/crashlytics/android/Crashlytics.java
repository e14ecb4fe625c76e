// Stand-in for the Crashlytics crash reporting kit (not served): does nothing.
package com.crashlytics.android;

public class Crashlytics {
}
