/*
 * Base builder for the CSV export dialogs. It keeps the parent activity and a car id for
 * subclasses, inflates the e-mail form and fills in its address from the reporter preference,
 * leaving it empty when none is stored.
 */
package app.logbook;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.jalsalix.fuelfinder.R;

public class CsvExportDialog extends AlertDialog.Builder
{
    /**
     * Not set here; subclasses read it when OK is pressed, so callers assign it after
     * construction.
     */
    public int carId;
    public Activity activity;

    public CsvExportDialog(Activity parent)
    {
        super(parent);

        activity = parent;

        this.setTitle(R.string.txt_logbook_dlg_title);
        this.setIcon(R.mipmap.ic_fuelfinder);

        LayoutInflater inflater = parent.getLayoutInflater();

        View view = inflater.inflate(R.layout.dialog_driver_data_csv, null);

        setView(view);

        SharedPreferences prefs = parent.getSharedPreferences(parent.getString(R.string.pref_business_filename), Context.MODE_PRIVATE);
        String key = parent.getString(R.string.pref_reporter_key);
        String initialEMail = prefs.getString(key, "");

        EditText eMailInput = view.findViewById(R.id.emailAddressCSV);

        eMailInput.setText(initialEMail);
    }
}
