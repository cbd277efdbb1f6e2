/*
 * Static helpers used around ad code. They check whether a permission is granted, including its
 * app-op mode, and log or report ad-load failures. They pick a package that supports custom tabs
 * and cache the choice in a static field. They log a hint for registering a test device. A few
 * small geometry helpers and readers for unsigned and fixed-point values in a ByteBuffer are also
 * here. The helpers keep no state between calls apart from the cached package name.
 */
package app.ui.attrs;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import ads.AdClientRegistry;
import ads.AdDeviceUtil;

import app.di.AppComponents;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AdHelper {
    /**
     * Returns PERMISSION_GRANTED, PERMISSION_DENIED, or -2 when the permission is granted but its
     * app-op is not allowed. The app-op is checked for this package through noteProxyOpNoThrow,
     * which records the use instead of throwing.
     */
    public static int checkPermissionStatus(Context context, String permission) {
        // Get the pid and uid of your own process
        int pid = android.os.Process.myPid();
        int uid = android.os.Process.myUid();

        String packageName = context.getPackageName();

        // Check if you have the permission.
        int permissionResult = context.checkPermission(permission, pid, uid);
        if (permissionResult == PackageManager.PERMISSION_DENIED) {
            return PackageManager.PERMISSION_DENIED;
        }

        // Check if your handle the permission.
        String op = null;
        // permissionToOp exists only from API 23. On older versions op stays null, so the method
        // returns granted right after the process-level check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            op = AppOpsManager.permissionToOp(permission);
        }
        if (op == null) {
            return PackageManager.PERMISSION_GRANTED;
        }
        // Without a package name, the first package sharing this uid is used. A uid with no
        // packages counts as denied.
        if (packageName == null) {
            String[] packages = context.getPackageManager().getPackagesForUid(uid);
            if (packages == null || packages.length <= 0) {
                return PackageManager.PERMISSION_DENIED;
            }
            packageName = packages[0];
        }

        // Check if users permit the permission.
        int mode;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mode = context.getSystemService(AppOpsManager.class)
                    .noteProxyOpNoThrow(op, packageName);
        } else {
            mode = AppOpsManager.MODE_IGNORED;
        }
        // -2 is kept apart from PERMISSION_DENIED (-1), so callers can tell an app-op refusal from
        // a missing grant.
        if (mode != AppOpsManager.MODE_ALLOWED) {
            // Denied by the app op
            return -2;
        }

        return PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Logs the error code and the throwable, then passes the throwable to the config manager's
     * exception reporting.
     */
    public static void logAdLoadFailure(int errorCode, Throwable throwable, String title) {
        AdLog.message((new StringBuilder(31)).append("Ad failed to load : ").append(errorCode).toString());
        AdLog.error(title, throwable);
        // Code 3 is logged but not reported.
        if (errorCode == 3) {
            return;
        }
        AppComponents.instance.configManager.reportException(throwable, title);
    }

    /**
     * Picks the package to open custom tabs with, or null when none qualifies. A found package is
     * cached in cachedCustomTabsPackage and returned on later calls without querying again.
     */
    public static String getCustomTabsPackage(Context context) {
        String packageName;
        // Only a non-null result stays cached; when nothing is found, the next call searches
        // again.
        if (AdHelper.cachedCustomTabsPackage != null) {
            packageName = AdHelper.cachedCustomTabsPackage;
            return packageName;
        } else {
            PackageManager pm = context.getPackageManager();
            // A plain http VIEW intent finds every activity that can open web links, plus the
            // default one.
            Intent activityIntent = new Intent("android.intent.action.VIEW", Uri.parse("http://www.example.com"));
            ResolveInfo defaultViewHandlerInfo = pm.resolveActivity(activityIntent, 0);
            String defaultViewHandlerPackageName = null;
            if (defaultViewHandlerInfo != null) {
                defaultViewHandlerPackageName = defaultViewHandlerInfo.activityInfo.packageName;
            }

            List resolvedActivityList = pm.queryIntentActivities(activityIntent, 0);
            List packagesSupportingCustomTabs = new ArrayList();
            Iterator iterator = resolvedActivityList.iterator();

            while(iterator.hasNext()) {
                ResolveInfo info = (ResolveInfo)iterator.next();
                Intent serviceIntent = new Intent();
                serviceIntent.setAction("android.support.customtabs.action.CustomTabsService");
                serviceIntent.setPackage(info.activityInfo.packageName);
                // A browser qualifies only if the same package also offers the custom tabs service
                // action.
                if (pm.resolveService(serviceIntent, 0) != null) {
                    packagesSupportingCustomTabs.add(info.activityInfo.packageName);
                }
            }

            // Candidates are chosen in this order: none gives null, a single supporting package is
            // taken, then the default handler, then a fixed list of package names.
            if (packagesSupportingCustomTabs.isEmpty()) {
                AdHelper.cachedCustomTabsPackage = null;
            } else if (packagesSupportingCustomTabs.size() == 1) {
                AdHelper.cachedCustomTabsPackage = (String)packagesSupportingCustomTabs.get(0);
            } else if (!TextUtils.isEmpty(defaultViewHandlerPackageName) && !hasSpecializedHandlerIntents(context, activityIntent) && packagesSupportingCustomTabs.contains(defaultViewHandlerPackageName)) {
                AdHelper.cachedCustomTabsPackage = defaultViewHandlerPackageName;
            } else if (packagesSupportingCustomTabs.contains("com.android.chrome")) {
                AdHelper.cachedCustomTabsPackage = "com.android.chrome";
            } else if (packagesSupportingCustomTabs.contains("com.chrome.beta")) {
                AdHelper.cachedCustomTabsPackage = "com.chrome.beta";
            } else if (packagesSupportingCustomTabs.contains("com.chrome.dev")) {
                AdHelper.cachedCustomTabsPackage = "com.chrome.dev";
            } else if (packagesSupportingCustomTabs.contains("com.google.android.apps.chrome")) {
                AdHelper.cachedCustomTabsPackage = "com.google.android.apps.chrome";
            }

            packageName = AdHelper.cachedCustomTabsPackage;
            return packageName;
        }
    }

    /**
     * Reports whether any activity handling the intent declares both data authorities and data
     * paths, which means it claims specific URLs. A runtime failure in the package manager is
     * logged and counts as false.
     */
    private static boolean hasSpecializedHandlerIntents(Context context, Intent intent) {
        try {
            PackageManager pm = context.getPackageManager();
            // Flag 64 is PackageManager.GET_RESOLVED_FILTER, which fills resolveInfo.filter for
            // the loop below.
            List handlers = pm.queryIntentActivities(intent, 64);
            if (handlers != null && handlers.size() != 0) {
                Iterator iterator = handlers.iterator();

                while(true) {
                    IntentFilter filter;
                    ResolveInfo resolveInfo;
                    // The inner loop skips handlers that carry no filter; running out of handlers
                    // ends with false.
                    do {
                        if (!iterator.hasNext()) {
                            return false;
                        }

                        resolveInfo = (ResolveInfo)iterator.next();
                        filter = resolveInfo.filter;
                    } while(filter == null);

                    if (filter.countDataAuthorities() != 0 && filter.countDataPaths() != 0 && resolveInfo.activityInfo != null) {
                        return true;
                    }
                }
            } else {
                return false;
            }
        } catch (RuntimeException e) {
            Log.e("CustomTabsHelper", "Runtime exception while getting specialized handlers");
            return false;
        }
    }

    /**
     * On a test device the message says so; otherwise it quotes this device's id in a
     * RequestConfiguration call that would enable test ads.
     */
    public static void logTestDeviceMessage(Context context, boolean isTestDevice) {
        String message;

        if (isTestDevice) {
            message = "This request is sent from a test device.";
        } else {
            AdDeviceUtil deviceUtil = AdClientRegistry.instance.deviceUtil;
            String deviceId = AdDeviceUtil.getDeviceId(context);
            message =
                    "Use RequestConfiguration.Builder().setTestDeviceIds(Arrays.asList(\""
                            + deviceId
                            + "\")) to get test ads on this device.";
        }

        AdLog.message(message);
    }

    public static float distance2D(float x1, float y1, float x2, float y2) {
        // Math.hypot works in double and avoids overflow in the squared terms before the result is
        // narrowed to float.
        return (float) Math.hypot((double) (x2 - x1), (double) (y2 - y1));
    }

    public static float lerp(float a, float b, float t) {
        // t = 0 gives a and t = 1 gives b; t outside 0..1 extrapolates. For example, a = 0, b = 8,
        // t = 0.25 gives 2.
        return t * b + (1.0F - t) * a;
    }

    /**
     * Reads four bytes in the buffer's own byte order as an unsigned value. For example, FF FF FF
     * FF reads as -1, which becomes 4294967295.
     */
    public static long readUInt32(ByteBuffer buffer) {
        long signed = (long) buffer.getInt();
        if (signed < 0L) {
            return signed + 4294967296L;
        }
        return signed;
    }

    /**
     * Always reads the high byte first, whatever the buffer's byte order. For example, 01 FF gives
     * 256 + 255 = 511.
     */
    public static int readUInt16(ByteBuffer buffer) {
        int high = buffer.get();
        if (high < 0) high += 256;

        int low = buffer.get();
        if (low < 0) low += 256;

        return (high << 8) + low;
    }

    public static long readUInt64(ByteBuffer buffer) {
        long high = readUInt32(buffer);

        long combined = high << 32;

        // A high word of 2^31 or more turns the shifted value negative. Only the first four bytes
        // have been consumed when it throws.
        if (combined < 0) {
            throw new RuntimeException(
                    "I don't know how to deal with UInt64! long is not sufficient and I don't want to use BigInt");
        }

        long low = readUInt32(buffer);

        return combined + low;
    }

    /**
     * Reads four bytes high-first as a signed 16.16 fixed-point number. For example, 00 01 80 00
     * is 98304, and 98304 / 65536 = 1.5.
     */
    public static double readFixed1616(ByteBuffer buffer) {
        byte[] bytes = new byte[4];
        buffer.get(bytes);

        int combined = 0;
        combined |= (bytes[0] << 24) & 0xFF000000;
        combined |= (bytes[1] << 16) & 0xFF0000;
        combined |= (bytes[2] << 8) & 0xFF00;
        combined |= (bytes[3] & 0xFF);

        return ((double) combined) / 65536.0D;
    }

    /**
     * Reads four bytes high-first as a signed value with 30 fractional bits. For example, 40 00 00
     * 00 is 2^30, which gives 1.0.
     */
    public static double readFixed230(ByteBuffer buffer) {
        byte[] bytes = new byte[4];
        buffer.get(bytes);

        int combined = 0;
        combined |= (bytes[0] << 24) & 0xFF000000;
        combined |= (bytes[1] << 16) & 0xFF0000;
        combined |= (bytes[2] << 8) & 0xFF00;
        combined |= (bytes[3] & 0xFF);

        return ((double) combined) / (double) (1 << 30);
    }

    /**
     * Shared by all callers without synchronization. It is null until a package has been found.
     */
    public static String cachedCustomTabsPackage = null;

}
