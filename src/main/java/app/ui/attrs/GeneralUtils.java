package app.ui.attrs;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

import ads.AdSizeConfig;
import ads.AdSizeSpec;
import ads.AdUtility;

import java.util.ArrayList;
import java.util.List;

public class GeneralUtils implements AdUtility {
    public static int getViewThemeColor(View view, int colorResId) {
        String viewClass = view.getClass().getCanonicalName();
        return theme.ThemeAttributes.resolveOrThrow(view.getContext(), colorResId, viewClass);
    }

    public static int blendColors(int backgroundColor, int foregroundColor, float opacity) {
        int opaqueForeground = color.ColorMath.setAlphaComponent(foregroundColor, Math.round(opacity * Color.alpha(foregroundColor)));
        return color.ColorMath.compositeColors(opaqueForeground, backgroundColor);
    }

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
        double arcDist = Math.acos(innerSum);
        return arcDist * 6361.89;
    }

    public static int getThemeAttributeData(Context context, int attrResId, int fallbackData) {
        TypedValue typedValue = theme.ThemeAttributes.resolve(context, attrResId);
        return typedValue != null ? typedValue.data : fallbackData;
    }

    public static AdSizeConfig createAdapter(Context context, List<AdSizeSpec> sizes) {
        List<adsize.AdDimension> adSizes = new ArrayList<>();

        for (AdSizeSpec size : sizes) {
            if (size.fluid) {
                adSizes.add(adsize.AdDimension.FLUID);
            } else {
                adSizes.add(new adsize.AdDimension(size.width, size.height));
            }
        }

        adsize.AdDimension[] adSizesArray = adSizes.toArray(new adsize.AdDimension[adSizes.size()]);
        return new AdSizeConfig(context, adSizesArray);
    }

    public static boolean isAudioMimeType(String mimeType) {
        return "audio".equals(getMimeTypeCategory(mimeType));
    }

    public static boolean isVideoMimeType(String mimeType) {
        return "video".equals(getMimeTypeCategory(mimeType));
    }

    public static String getMimeTypeCategory(String mimeType) {
        if (mimeType == null) {
            return null;
        } else {
            int slashIndex = mimeType.indexOf(47);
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

    public static AdSizeSpec toAdSize(AdSizeConfig adapter) {
        if (adapter.fluid) {
            return new AdSizeSpec(-3, 0, true);
        } else {
            return new AdSizeSpec(adapter.width, adapter.height, false);
        }
    }

    public static int growCapacity(int size) {
        if (size < 3) return size + 1;
        if (size < 1073741824) return (int) (size / 0.75F + 1.0F);
        return Integer.MAX_VALUE;
    }
}
