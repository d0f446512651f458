/*
 * Stand-in for Google Play services' availability check: the services count as available when
 * their package, com.google.android.gms, is installed on the device.
 */
package com.google.android.gms.common;

import android.content.Context;
import android.content.pm.PackageManager;

public class GoogleApiAvailability {
  private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

  public static GoogleApiAvailability getInstance() {
    return INSTANCE;
  }

  public int isGooglePlayServicesAvailable(Context context) {
    try {
      context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
      return ConnectionResult.SUCCESS;
    } catch (PackageManager.NameNotFoundException e) {
      return ConnectionResult.SERVICE_MISSING;
    }
  }

  public String getErrorString(int errorCode) {
    switch (errorCode) {
      case ConnectionResult.SUCCESS: return "SUCCESS";
      case ConnectionResult.SERVICE_MISSING: return "SERVICE_MISSING";
      default: return "UNKNOWN_ERROR_CODE(" + errorCode + ")";
    }
  }
}
