/*
 * Wraps PackageManager lookups for a given context and answers whether the calling app is an
 * instant app. The two lookups pass straight through and throw NameNotFoundException for an
 * unknown package. isInstantApp2 uses a cached answer for calls from its own uid. For other
 * callers it asks the package manager about the calling uid.
 */
package app.pkginfo;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Process;

import androidx.annotation.RecentlyNonNull;

import app.util.VersionUtils;

public class PackageQuery {

  public final Context context;

  public PackageQuery(@RecentlyNonNull Context context) {
    this.context = context;
  }

  @RecentlyNonNull
  public ApplicationInfo getApplicationInfo2(@RecentlyNonNull String packageName, int flags)
          throws PackageManager.NameNotFoundException {
    return context.getPackageManager().getApplicationInfo(packageName, flags);
  }

  @RecentlyNonNull
  public PackageInfo getPackageInfo2(@RecentlyNonNull String packageName, int flags)
          throws PackageManager.NameNotFoundException {
    return context.getPackageManager().getPackageInfo(packageName, flags);
  }

  public boolean isInstantApp2() {
    // Outside a binder call, getCallingUid returns this process's uid, so ordinary local calls
    // take this cached branch.
    if (Binder.getCallingUid() == Process.myUid()) {
      Context ctx = context;
      boolean result;
      // The answer is cached per application context
      synchronized (InstantAppCache.class) {
        Context applicationContext = ctx.getApplicationContext();
        Context cachedContext = InstantAppCache.cachedContext;
        Boolean cachedResult;
        // The cache holds one context. A different application context replaces it and forces a
        // fresh check.
        if (cachedContext != null && (cachedResult = InstantAppCache.cachedResult) != null
                && cachedContext == applicationContext) {
          result = cachedResult;
        } else {
          // Cleared first, so if the check throws, the null result makes the next call check
          // again.
          InstantAppCache.cachedResult = null;
          if (VersionUtils.isAtLeastO()) {
            InstantAppCache.cachedResult = applicationContext.getPackageManager().isInstantApp();
          } else {
            // Before Android O, the instant apps runtime class is only present inside an instant app
            try {
              ctx.getClassLoader()
                      .loadClass("com.google.android.instantapps.supervisor.InstantAppsRuntime");
              InstantAppCache.cachedResult = Boolean.TRUE;
            } catch (ClassNotFoundException e) {
              InstantAppCache.cachedResult = Boolean.FALSE;
            }
          }
          InstantAppCache.cachedContext = applicationContext;
          result = InstantAppCache.cachedResult;
        }
      }
      return result;
    }
    // A call from another process is judged by the package name of its uid. Before Android O, or
    // if the uid has no name, the answer is false.
    if (VersionUtils.isAtLeastO()) {
      String packages = context.getPackageManager().getNameForUid(Binder.getCallingUid());
      if (packages != null) {
        return context.getPackageManager().isInstantApp(packages);
      }
    }
    return false;
  }

}
