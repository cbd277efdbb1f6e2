/*
 * Shows one driver logbook trip that the caller passes in as a parcel, and lets the user add,
 * change or delete it, depending on an integer Type extra. onCreate fills the date, start,
 * destination, purpose and distance fields, sets the private or business radio choice and decides
 * which action buttons are visible. onClick copies every field back into the same DriverLog object
 * and checks the distance. It then inserts, updates or deletes the logbook row and finishes the
 * activity. Two nested dialog fragments rewrite the date field by fixed character positions, so
 * its text must keep the "dd-MM-yyyy HH:mm" layout that new-entry mode writes.
 */
package com.jalsalix.fuelfinder.UI.log;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.jalsalix.fuelfinder.R;

import app.ui.attrs.NumberParser;

import app.core.BannerAdController;
import app.core.CarDao;
import app.core.DatabaseHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import base.BaseActivity;
import util.ActionTypeUtils;
import app.fuel.DriverLog;
import app.fuel.LocationState;

/**
 * Activity for interacting with driver log details. The user can create, retrieve, change and delete logbook entries
 *
 */
public class DriverLogDetailActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Trip being shown; onClick overwrites its text fields, distance and kind from the form before
     * the database call.
     */
    public DriverLog driverLog;
    /**
     * Created on the first button click and closed at the end of that click, so the helper lives
     * only for one save or delete.
     */
    public DatabaseHelper dbHelper = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driverlog_detail);

        /* Configure the action bar */
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The banner ad is set up only when location is neither ready nor backed by a valid cache.
        // A NullPointerException from the ad controller is logged and the screen still opens.
        LocationState loc = LocationState.getInstance();

        /* Set up Banner */
        if (!loc.locationReady && !loc.isCacheValid())
        {
            try
            {
                new BannerAdController(this, R.id.adDriverLogDetailView);
            }
            catch (NullPointerException error)
            {
                error.printStackTrace();
            }
        }
        /* Get intent from previous activity */
        Intent intent = getIntent();
        // The caller must supply extras holding a "driverLogObject" parcel and an int "Type";
        // neither is checked for null.
        Bundle bundle = intent.getExtras();

        /* Get driver log item */
        driverLog = bundle.getParcelable("driverLogObject"); // Get parcelable object

        final Button btnNew = (Button) findViewById(R.id.btnNew);
        final Button btnChange = (Button) findViewById(R.id.btnChange);
        final Button btnDelete = (Button) findViewById(R.id.btnDelete);
        final EditText editTextDate = (EditText) findViewById(R.id.editTextDDlgDate);
        final EditText editTextFrom = (EditText) findViewById(R.id.editTextDDlgFrom);
        final EditText editTextTo = (EditText) findViewById(R.id.editTextDDlgTo);
        final EditText editTextPurpose = (EditText) findViewById(R.id.editTextDDlgPurpose);
        final EditText editTextDistance = (EditText) findViewById(R.id.editTextDDlgDistance);
        final RadioButton radioPrivate = (RadioButton) findViewById(R.id.radioButtonPrivate);
        final RadioButton radioBusiness = (RadioButton) findViewById(R.id.radioButtonBusiness);

        // Hides the system keyboard at start; unlike the consumption screen, no custom number
        // keyboard is bound here.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        /* Fill in information if dialog is used for item change/delete */
        if (1 == bundle.getInt("Type"))
        {
            // Type 1 shows the stored date string unformatted; other types show it through
            // formatLongDate.
            editTextDate.setText(driverLog.date);
        }
        else
        {
            editTextDate.setText(driverLog.formatLongDate());
        }

        // Start, destination and purpose are filled from the object in every mode, including Type
        // 1, unlike the distance below.
        editTextFrom.setText(driverLog.source);
        editTextTo.setText(driverLog.destination);
        editTextPurpose.setText(driverLog.purpose);

        /* Empty distance when creating new item */
        if (1 == bundle.getInt("Type"))
        {
            // Type 1 starts with an empty distance; other types show it with two decimals in the
            // device locale's number format.
            editTextDistance.setText("");
        }
        else // Or set distance in text view
        {
            editTextDistance.setText(String.format(Locale.getDefault(), "%.2f", driverLog.distance));
        }

        /* Check the correct radio button */
        if (!driverLog.kind)
        {
            // kind false selects Private and kind true selects Business, matching how onClick
            // writes it back.
            radioPrivate.setChecked(true);
        }
        else
        {
            radioBusiness.setChecked(true);
        }

        /* Buttons to set date and time. */
        final ImageView calendarIcon = findViewById(R.id.imageViewCalender);
        // Both icons open picker dialogs that rewrite the date field in place.
        calendarIcon.setOnClickListener(datePickerListener);

        final ImageView clockIcon = findViewById(R.id.imageViewClock);
        clockIcon.setOnClickListener(timePickerListener);

        /* Define button listener to handle user clicks */
        switch (ActionTypeUtils.ordinal(ActionTypeUtils.actionTypeValues()[bundle.getInt("Type") - 1]))
        {
            // The Type extra minus one indexes the action type values, so Type counts from 1. The
            // ordinal of that value selects one of five button layouts, and any other ordinal sets
            // no click listener.
            case 0:
                // New item
                btnNew.setVisibility(View.VISIBLE);
                btnNew.setOnClickListener(this);
                btnChange.setVisibility(View.GONE);
                btnDelete.setVisibility(View.GONE);

                /* Update text views */
                Date today = new Date();
                // The pattern sets the positions the pickers parse: day 0-2, month 3-5, year 6-10,
                // a space at 10, hour 11-13 and minute 14-16.
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.getDefault());

                editTextDate.setText(dateFormat.format(today));

                break;
            case 2:
                // Show item, only deletion allowed
                btnNew.setVisibility(View.GONE);
                btnChange.setVisibility(View.GONE);
                btnDelete.setVisibility(View.VISIBLE);
                btnDelete.setOnClickListener(this);

                /* Disable editing text views */
                editTextDate.setEnabled(false);
                editTextFrom.setEnabled(false);
                editTextTo.setEnabled(false);
                editTextPurpose.setEnabled(false);
                editTextDistance.setEnabled(false);
                radioPrivate.setEnabled(false);
                radioBusiness.setEnabled(false);

                break;
            case 1:
                // Change item
                btnNew.setVisibility(View.GONE);
                btnChange.setVisibility(View.VISIBLE);
                btnChange.setOnClickListener(this);
                btnDelete.setVisibility(View.GONE);
                break;
            case 4:
                // New, change and delete
                btnNew.setVisibility(View.VISIBLE);
                btnNew.setOnClickListener(this);
                btnChange.setVisibility(View.VISIBLE);
                btnChange.setOnClickListener(this);
                btnDelete.setVisibility(View.VISIBLE);
                btnDelete.setOnClickListener(this);
                break;
            case 3:
                // Change and delete
                btnNew.setVisibility(View.GONE);
                btnChange.setVisibility(View.VISIBLE);
                btnChange.setOnClickListener(this);
                btnDelete.setVisibility(View.VISIBLE);
                btnDelete.setOnClickListener(this);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                // The up arrow acts like back and leaves without saving.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v)
    {
        /* Get text views */
        EditText editTextDate = (EditText) findViewById(R.id.editTextDDlgDate);
        EditText editTextFrom = (EditText) findViewById(R.id.editTextDDlgFrom);
        EditText editTextTo = (EditText) findViewById(R.id.editTextDDlgTo);
        EditText editTextPurpose = (EditText) findViewById(R.id.editTextDDlgPurpose);
        EditText editTextDistance = (EditText) findViewById(R.id.editTextDDlgDistance);
        RadioButton radioPrivate = (RadioButton) findViewById(R.id.radioButtonPrivate);

        /* Update driver log item */
        driverLog.setDate(editTextDate.getText().toString());
        // The text fields are copied before the distance is checked. A refused save therefore
        // still leaves them on the object, though nothing is written.
        driverLog.source = editTextFrom.getText().toString();
        driverLog.destination = editTextTo.getText().toString();
        driverLog.purpose = editTextPurpose.getText().toString();

        // Only the distance is numeric here; it is parsed as a decimal and not rounded.
        boolean numbersValid = true;
        try
        {
            // A blank or unparsable distance stops a save, with a message; a delete goes ahead.
            driverLog.distance = NumberParser.parseLocalizedNumber(editTextDistance.getText().toString());
        }
        catch (NullPointerException error)
        {
            // A NullPointerException from the parser counts as an invalid number, like a format
            // error.
            error.printStackTrace();
            numbersValid = false;
        }
        catch (NumberFormatException error)
        {
            error.printStackTrace();
            numbersValid = false;
        }
        // Delete bypasses the check because the row is removed by its code, which no field edits.
        if (!numbersValid && v.getId() != R.id.btnDelete)
        {
            Toast.makeText(this, R.string.txt_invalid_number, Toast.LENGTH_LONG).show();
            return;
        }

        // Business is stored as kind true, that is, whenever the private button is not
        // checked.
        if (radioPrivate.isChecked())
        {
            driverLog.kind = false;
        }
        else
        {
            driverLog.kind = true;
        }

        if (dbHelper == null)
        {
            dbHelper = new DatabaseHelper(getBaseContext());
        }

        try
        {
            SQLiteDatabase db;
            switch (v.getId())
            {
                case R.id.btnNew:

                    // Load selected car for new entries
                    SharedPreferences businessFile = getSharedPreferences(getString(R.string.pref_business_filename), MODE_PRIVATE);
                    // The selected car id is stored as a string preference; without it, the new
                    // trip is filed under car 1.
                    int carId = Integer.parseInt(businessFile.getString(getString(R.string.pref_key_car), "1"));

                    // Each branch prepares the database, opens a handle, runs one operation and
                    // closes the handle; the helper is closed after the switch.
                    dbHelper.prepareDatabase();
                    db = dbHelper.getWritableDatabase();

                    // Only inserts take the car id; the update below passes the trip alone.
                    CarDao.getInstance().insertLogbook(db, carId, driverLog);

                    db.close();
                    break;
                case R.id.btnChange:
                    dbHelper.prepareDatabase();
                    db = dbHelper.getWritableDatabase();

                    CarDao.getInstance().updateLogbook(db, driverLog);

                    db.close();

                    break;
                case R.id.btnDelete:
                    dbHelper.prepareDatabase();
                    db = dbHelper.getReadableDatabase();

                    // Locale.US keeps the digits of the id ASCII in the SQL whatever the device
                    // locale; code must be the row's logbook_id.
                    db.execSQL(String.format(Locale.US,
                            "delete from logbook where logbook_id = %d;", driverLog.code));

                    db.close();

                    break;
                default:
                    // onCreate registers this activity only on the three action buttons, so this
                    // branch runs only if another view is given this listener.
                    throw new RuntimeException("Unknown button ID");
            }
        }
        catch (SQLException error)
        {
            error.printStackTrace();
        }

        // Once the numbers are read, the activity finishes after any button, including after a
        // logged SQL error, so the user gets no retry.
        dbHelper.close();
        finish();
    }

    // Time picker and date picker creators

    /**
     * Creates a new time picker when the corresponding button is clicked.
     */
    public View.OnClickListener timePickerListener = new View.OnClickListener()
    {
        public void onClick(View view)
        {
            // The fragment reads its starting time from the date field when its dialog is built.
            DriverLogTimePickerFragment timePicker = new DriverLogTimePickerFragment();

            timePicker.show(getSupportFragmentManager(), "timePicker");
        }
    };

    public View.OnClickListener datePickerListener = new View.OnClickListener()
    {
        public void onClick(View view)
        {
            DriverLogDatePickerFragment datePicker = new DriverLogDatePickerFragment();
            datePicker.show(getSupportFragmentManager(), "datePicker");
        }
    };

    /**
     * Class for time picker in driver dialog. Changes the "editTextDDlgDate"-EditText to set driver log date.
     */
    public static class DriverLogTimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener
    {
        /**
         * Takes hour and minute from positions 11-13 and 14-16 of the date field. Shorter or
         * non-numeric text there throws when the dialog is created.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            // The fragment is static and finds the field through its host activity, so it depends
            // on being shown from this layout.
            EditText dateText = (EditText) getActivity().findViewById(R.id.editTextDDlgDate);
            String hourString = dateText.getText().toString();

            // Use the time in the text field as the default values for the picker
            int hr = Integer.parseInt(hourString.substring(11, 13));
            int min = Integer.parseInt(hourString.substring(14, 16));

            // Create a new instance of TimePickerDialog and return it
            return new TimePickerDialog(getActivity(), this, hr, min, DateFormat.is24HourFormat(getActivity()));
        }

        /**
         * Keeps the first 11 characters, the date plus a space, and appends the chosen time padded
         * to two digits. For example, hour 7 and minute 45 take the second branch and give
         * "07:45".
         */
        @Override
        public void onTimeSet(TimePicker view, int hour, int min)
        {
            EditText text = (EditText) getActivity().findViewById(R.id.editTextDDlgDate);
            String dateString = text.getText().toString();
            StringBuilder adjTime = new StringBuilder();

            // Prepend zeros if needed and append the edittext to update
            if (hour < 10 && min < 10)
            {
                adjTime.append(dateString.substring(0, 11)).append(String.format(Locale.getDefault(), "0%d:0%d", hour, min));
            }
            else if (hour < 10)
            {
                adjTime.append(dateString.substring(0, 11)).append(String.format(Locale.getDefault(), "0%d:%d", hour, min));
            }
            else if (min < 10)
            {
                adjTime.append(dateString.substring(0, 11)).append(String.format(Locale.getDefault(), "%d:0%d", hour, min));
            }
            else
            {
                adjTime.append(dateString.substring(0, 11)).append(String.format(Locale.getDefault(), "%d:%d", hour, min));
            }
            text.setText(adjTime.toString());
        }
    }

    /**
     * Class for date picker in driver dialog. Changes the "editTextDDlgDate"-EditText to set driver log date.
     */
    public static class DriverLogDatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener
    {
        /**
         * Seeds the dialog from positions 0-2, 3-5 and 6-10 of the field for day, month and year.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            EditText date = (EditText) getActivity().findViewById(R.id.editTextDDlgDate);
            String dateText = date.getText().toString();

            // Get current date from EditText
            int day = Integer.parseInt(dateText.substring(0, 2));
            int month = Integer.parseInt(dateText.substring(3, 5)) - 1; //January is zero for DatePickerDialog
            int year = Integer.parseInt(dateText.substring(6, 10));

            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        /**
         * The picker passes a zero-based month, written back plus one, so month < 9 means a
         * displayed month below 10. For example, day 12 with month 2 takes the third branch and
         * gives "12-03-" followed by the year.
         */
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day)
        {
            EditText date = (EditText) getActivity().findViewById(R.id.editTextDDlgDate);
            String dateString = date.getText().toString();
            StringBuilder adjDate = new StringBuilder();

            // Prepend zeros if needed and append the edittext to update
            if (day < 10 && month < 9)
            {
                adjDate.append(String.format(Locale.getDefault(), "0%d-0%d-%d", day, month + 1, year));
            }
            else if (day < 10)
            {
                adjDate.append(String.format(Locale.getDefault(), "0%d-%d-%d", day, month + 1, year));
            }
            else if (month < 9)
            {
                adjDate.append(String.format(Locale.getDefault(), "%d-0%d-%d", day, month + 1, year));
            }
            else
            {
                adjDate.append(String.format(Locale.getDefault(), "%d-%d-%d", day, month + 1, year));
            }

            // The old text from index 10 on, the space and the time, is kept, so changing the date
            // leaves the time as it was.
            adjDate.append(dateString.substring(10, dateString.length()));
            date.setText(adjDate.toString());
        }
    }
}
