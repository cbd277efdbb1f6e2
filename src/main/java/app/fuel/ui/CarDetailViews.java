/*
 * Sets the visibility of two views, each found by id in the given activity, with one call.
 */
package app.fuel.ui;

import com.jalsalix.fuelfinder.UI.station.CarDetailActivity;

public final class CarDetailViews {

    public static void setTwoViewsVisibility(CarDetailActivity activity, final int idFirst, final int visibilityFirst, final int idSecond, final int visibilitySecond) {
        activity.findViewById(idFirst).setVisibility(visibilityFirst);
        activity.findViewById(idSecond).setVisibility(visibilitySecond);
    }
}
