/*
 * Drives the search screen's status area on a given Activity through the shared state machine.
 * showStatus first calls abort on the current state. It then hides the progress widgets and sets
 * the status text from the value ActionTypeUtils.getCode returns for the error code. The text uses
 * the capitalised country code from LocationState and, in one case, the radius preference.
 * showInitial and hideProgress only change visibility, and getSearchOption forwards to the
 * inherited getStatusCode.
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

public class SearchStatusView extends LoadingIndicator {

  /**
   * Shows the status text for the given code.
   *
   * @param activity     Activity
   * @param errCode int
   */
  public void showStatus(final Activity activity, final int errCode) {
    // The state changes even when activity is null, so the state moves although no view is
    // updated.
    state.abort(this);

    // The guard matters because hideProgress calls findViewById on the activity and would throw
    // NullPointerException on null.
    if(activity != null) {
      hideProgress(activity);

      final TextView textViewSearchLoadingStatus;
      textViewSearchLoadingStatus = activity.findViewById(R.id.textViewSearchLoadingStatus);

      final LocationState locationState = LocationState.getInstance();
      String countryCode = "";

      // A code shorter than two characters leaves countryCode empty; "de" becomes "De" and "usa"
      // becomes "Usa".
      if(locationState.getCountryCode() != null && locationState.getCountryCode().length() > 1) {
        countryCode = locationState.getCountryCode().substring(0, 1).toUpperCase() + locationState.getCountryCode().substring(1);
      }

      switch(ActionTypeUtils.getCode(errCode)) {
        case 1:
          // The radius is stored as a string and parsed here. An absent key falls back to
          // pref_radius_value, while a non-numeric stored value throws NumberFormatException.
          textViewSearchLoadingStatus.setText(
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
          textViewSearchLoadingStatus.setText(activity.getString(R.string.no_station_found_country, countryCode));
          break;
        case 2:
          // This code leaves the text as it is.
          break;
        // Code 3 shows the same country message as code 0.
        case 3:
          textViewSearchLoadingStatus.setText(activity.getString(R.string.no_station_found_country, countryCode));
          break;
        default:
          // Other codes go to setText(int), so the returned value is used as a string resource id.
          textViewSearchLoadingStatus.setText(ActionTypeUtils.getCode(errCode));
      }

      textViewSearchLoadingStatus.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Shows the search screen as it is before any search: no spinner, no cancel button, no list.
   *
   * @param activity Activity
   */
  public final void showInitial(final Activity activity) {
    hideProgress(activity);
  }

  /**
   * The status sent with a search request.
   *
   * @param activity Activity
   */
  public final int getSearchOption(final Activity activity) {
    return getStatusCode(activity);
  }

  /**
   * Hide.
   *
   * @param activity Activity
   */
  public final void hideProgress(final Activity activity) {
    final View buttonSearchProgressCancel;
    buttonSearchProgressCancel = activity.findViewById(R.id.buttonSearchProgressCancel);
    // GONE rather than INVISIBLE, so the hidden widgets take no layout space.
    buttonSearchProgressCancel.setVisibility(View.GONE);

    final View progressBarSearch;
    progressBarSearch = activity.findViewById(R.id.progressBarSearch);
    progressBarSearch.setVisibility(View.GONE);

    final TextView textViewSearchLoadingStatus;
    textViewSearchLoadingStatus = activity.findViewById(R.id.textViewSearchLoadingStatus);
    textViewSearchLoadingStatus.setVisibility(View.VISIBLE);
    // Resets any gravity set earlier, so the status text uses the default alignment.
    textViewSearchLoadingStatus.setGravity(Gravity.NO_GRAVITY);

    final View listViewSearch;
    listViewSearch = activity.findViewById(R.id.listViewSearch);
    listViewSearch.setVisibility(View.GONE);
  }
}
