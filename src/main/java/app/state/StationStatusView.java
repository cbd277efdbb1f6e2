/*
 * Drives the station screen's status area on a given Activity through the shared state machine.
 * showStatus calls abort on the current state and hides the cancel button, progress bar and car
 * list. It then writes a message chosen from the value ActionTypeUtils.getCode returns. The
 * message is built from the capitalised country code from LocationState and, in one case, the
 * radius preference. bind only resets visibility through hideProgress.
 */
package app.state;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.jalsalix.fuelfinder.R;

import action.ActionTypeUtils;

import app.fuel.LocationState;

public class StationStatusView extends LoadingIndicator {

  /**
   * Shows the status text for the given code.
   *
   * @param activity     Activity
   * @param errCode int
   */
  public void showStatus(final Activity activity, final int errCode) {
    state.abort(this);
    // Unlike SearchStatusView there is no null check, so a null activity throws
    // NullPointerException here after the state has already changed.
    hideProgress(activity);

    final TextView textViewStationLoadingStatus;
    textViewStationLoadingStatus = activity.findViewById(R.id.textViewStationLoadingStatus);

    final LocationState locationState = LocationState.getInstance();
    String countryCode = "";

    // Only the first letter is upper-cased, so "fr" gives "Fr"; a code under two characters leaves
    // an empty string.
    if(locationState.getCountryCode() != null && locationState.getCountryCode().length() > 1) {
      countryCode = locationState.getCountryCode().substring(0, 1).toUpperCase() + locationState.getCountryCode().substring(1);
    }

    switch(ActionTypeUtils.getCode(errCode)) {
      case 1:
        // The stored radius string is parsed as an int for the format argument; a non-numeric
        // value throws NumberFormatException after the state change.
        textViewStationLoadingStatus.setText(
            activity.getString(
                R.string.no_station_found_distance,
                countryCode,
                Integer.valueOf(Integer.parseInt(
                    PreferenceManager.getDefaultSharedPreferences(activity).getString(
                        activity.getString(R.string.pref_radius_key),
                        activity.getString(R.string.pref_radius_value)
                    )
                ))
            )
        );

        break;
      case 0:
        textViewStationLoadingStatus.setText(activity.getString(R.string.no_station_found_country, countryCode));
        break;
      case 2:
        // This code leaves the text as it is.
        break;
      case 3:
        textViewStationLoadingStatus.setText(activity.getString(R.string.no_station_found_country, countryCode));
        break;
      default:
        // Unmatched codes go to setText(int), which treats the value as a string resource id.
        textViewStationLoadingStatus.setText(ActionTypeUtils.getCode(errCode));
    }

    textViewStationLoadingStatus.setVisibility(View.VISIBLE);
  }

  /**
   * Shows the status as it is before any load: no spinner, no cancel button, no list.
   *
   * @param activity Activity
   */
  public final void bind(final Activity activity) {
    hideProgress(activity);
  }

  /**
   * Hide.
   *
   * @param activity Activity
   */
  public final void hideProgress(final Activity activity) {
    final View buttonProgressCancel;
    buttonProgressCancel = activity.findViewById(R.id.buttonStationProgressCancel);
    buttonProgressCancel.setVisibility(View.GONE);

    final View progressBar;
    progressBar = activity.findViewById(R.id.progressBarStation);
    progressBar.setVisibility(View.GONE);

    final TextView textViewLoadingStatus;
    textViewLoadingStatus = activity.findViewById(R.id.textViewStationLoadingStatus);
    textViewLoadingStatus.setVisibility(View.VISIBLE);
    textViewLoadingStatus.setGravity(Gravity.NO_GRAVITY);

    final View listViewCar;
    listViewCar = activity.findViewById(R.id.listViewCar);
    // GONE keeps the car list out of the layout while only the status text shows.
    listViewCar.setVisibility(View.GONE);
  }
}
