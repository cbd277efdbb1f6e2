/*
 * Stateless helpers for theme attributes, colour blending, distance on a sphere, MIME type
 * prefixes and hash-table sizing.
 */
package app.ui.attrs;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

import androidx.core.graphics.ColorUtils;

import com.google.android.material.resources.MaterialAttributes;

public class GeneralUtils {
    /**
     * Resolves the attribute from the view's context. A missing attribute throws, with the view's
     * class name in the error.
     */
    public static int getViewThemeColor(View view, int colorResId) {
        String viewClass = view.getClass().getCanonicalName();
        return MaterialAttributes.resolveOrThrow(view.getContext(), colorResId, viewClass);
    }

    public static int blendColors(int backgroundColor, int foregroundColor, float opacity) {
        // The foreground's own alpha is scaled by opacity and then composited over the background.
        // For example, alpha 255 at opacity 0.5 rounds to 128.
        int opaqueForeground = ColorUtils.setAlphaComponent(foregroundColor, Math.round(opacity * Color.alpha(foregroundColor)));
        return ColorUtils.compositeColors(opaqueForeground, backgroundColor);
    }

    /**
     * Spherical law of cosines using colatitudes, where 90 minus the latitude is the angle from
     * the pole. The arc angle in radians is multiplied by 6361.89. For two identical points the
     * inner sum is cos² + sin² = 1, acos(1) = 0, and the distance is 0.
     */
    public static double computeGreatCircleDistance(double lat1, double lon1, double lat2, double lon2) {
        double latRad1 = 90.0 - lat1;
        double cosLat1 = Math.cos(Math.toRadians(latRad1));
        double latRad2 = 90.0 - lat2;
        double cosLat2 = Math.cos(Math.toRadians(latRad2));
        double term1 = cosLat1 * cosLat2;

        double sinLat1 = Math.sin(Math.toRadians(latRad1));
        double sinLat2 = Math.sin(Math.toRadians(latRad2));
        double lonDiff = Math.toRadians(lon1 - lon2);
        double cosLonDiff = Math.cos(lonDiff);

        double innerSum = term1 + (cosLonDiff * (sinLat1 * sinLat2));
        // Rounding can push the sum slightly past ±1; clamping keeps acos from returning NaN.
        double arcDist = Math.acos(Math.max(-1.0, Math.min(1.0, innerSum)));
        return arcDist * 6361.89;
    }

    public static int getThemeAttributeData(Context context, int attrResId, int fallbackData) {
        TypedValue typedValue = MaterialAttributes.resolve(context, attrResId);
        // When the attribute doesn't resolve, fallbackData is returned instead of throwing.
        return typedValue != null ? typedValue.data : fallbackData;
    }

    public static boolean isAudioMimeType(String mimeType) {
        return "audio".equals(getMimeTypeCategory(mimeType));
    }

    public static boolean isVideoMimeType(String mimeType) {
        return "video".equals(getMimeTypeCategory(mimeType));
    }

    /**
     * Returns the part before the first slash, so "audio/mpeg" gives "audio". Null gives null, and
     * text with no slash throws IllegalArgumentException.
     */
    public static String getMimeTypeCategory(String mimeType) {
        if (mimeType == null) {
            return null;
        } else {
            int slashIndex = mimeType.indexOf('/');
            if (slashIndex == -1) {
                String message;
                if (mimeType.length() != 0) {
                    message = "Invalid mime type: ".concat(mimeType);
                } else {
                    message = new String("Invalid mime type: ");
                }
                throw new IllegalArgumentException(message);
            } else {
                return mimeType.substring(0, slashIndex);
            }
        }
    }

    /**
     * Turns an expected size into a capacity that stays under a 0.75 load factor. Sizes below 3
     * get one extra slot. For example, 6 becomes 6 / 0.75 + 1 = 9. Sizes from 2^30 upward get
     * Integer.MAX_VALUE.
     */
    public static int growCapacity(int size) {
        if (size < 3) return size + 1;
        if (size < 1073741824) return (int) (size / 0.75F + 1.0F);
        return Integer.MAX_VALUE;
    }
}
