/*
 * Shows one fuel consumption entry that the caller passes in as a parcel, and lets the user add,
 * change or delete it in the database, depending on an integer Type extra. onCreate fills the
 * date, litres, odometer and price fields and decides which action buttons are visible. Each
 * visible button calls onClick, which reads the fields back into the same consumption object.
 * onClick then writes the object through CarDao or deletes its row with a raw statement, and
 * finishes the activity. Two nested dialog fragments edit the date field in place by character
 * position, so its text must keep the "dd-MM-yyyy HH:mm" layout.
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
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.jalsalix.fuelfinder.R;

import app.ui.attrs.NumberParser;

import app.core.BannerAdController;
import app.core.CarDao;
import app.core.CustomKeyboard;
import app.core.DatabaseHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import base.BaseActivity;
import util.ActionTypeUtils;
import app.fuel.ConsumptionBean;
import app.fuel.LocationState;

/**
 * Activity for interacting with consumption details. The user can create, retrieve, change and delete consumption
 * entries
 *
 */
public class ConsumptionDetailActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Entry being shown; onClick overwrites its fields from the form before it is inserted,
     * updated or deleted by its code.
     */
    public ConsumptionBean consumption;
    /**
     * Created on the first button click and closed at the end of that click, so it is only open
     * during one save or delete.
     */
    public DatabaseHelper dbHelper = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_consumption_detail);

        /* Configure the action bar */
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The banner ad is set up only while location is neither ready nor covered by a valid
        // cache. A NullPointerException from the ad controller is logged so the screen still
        // opens.
        LocationState loc = LocationState.getInstance();

        /* Set up Banner */
        if (!loc.locationReady && !loc.isCacheValid())
        {
            try
            {
                new BannerAdController(this, R.id.adConsumptionDetailView);
            }
            catch (NullPointerException error)
            {
                error.printStackTrace();
            }
        }

        /* Get intent from previous activity */
        Intent intent = getIntent();
        // The caller must supply extras holding a "consumptionObject" parcel and an int "Type";
        // the code reads both without checking for null.
        Bundle bundle = intent.getExtras();

        /* Get fuel log item */
        consumption = bundle.getParcelable("consumptionObject"); // Get parcelable object

        final Button btnNew = (Button) findViewById(R.id.btnNew);
        final Button btnChange = (Button) findViewById(R.id.btnChange);
        final Button btnDelete = (Button) findViewById(R.id.btnDelete);
        EditText consumptionDate = (EditText) findViewById(R.id.textViewCDlgDate);
        EditText consumptionUnit = (EditText) findViewById(R.id.editTextCDlgUnit);
        EditText consumptionMileage = (EditText) findViewById(R.id.editTextCDlgMileage);
        EditText consumptionPrice = (EditText) findViewById(R.id.editTextCDlgPrice);

        // Keeps the system keyboard hidden at start; the numeric fields are served by the custom
        // keyboard bound below.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        /* Fill in information if dialog is used for item change/delete */
        if (1 == bundle.getInt("Type"))
        {
            // Type 1 is the blank form: the stored date string is shown unformatted and the
            // numeric fields start empty. Other types show the stored values, with two decimals
            // for litres and price and a whole number for mileage, in the device locale.
            consumptionDate.setText(consumption.date);
            consumptionUnit.setText("");
            consumptionMileage.setText("");
            consumptionPrice.setText("");
        }
        else
        {
            consumptionDate.setText(consumption.formatLongDate());
            consumptionUnit.setText(String.format(Locale.getDefault(), "%.2f", consumption.unit));
            consumptionMileage.setText(String.format(Locale.getDefault(), "%d", consumption.mileage));
            consumptionPrice.setText(String.format(Locale.getDefault(), "%.2f", consumption.price));
        }

        /* Buttons to set date and time. */
        final ImageView calendarIcon = findViewById(R.id.imageViewCalender);
        // Both icons open picker dialogs that rewrite the date field, which is not otherwise tied
        // to a keyboard here.
        calendarIcon.setOnClickListener(datePickerListener);

        final ImageView clockIcon = findViewById(R.id.imageViewClock);
        clockIcon.setOnClickListener(timePickerListener);

        /* Number keys for litres, price and odometer */
        CustomKeyboard keyboard = new CustomKeyboard(this, R.id.keyboardViewConsumption, R.xml.keyboard_number);
        // The number keyboard is bound only to litres, price and odometer; the date is changed
        // through the pickers.
        keyboard.bindEditText(R.id.editTextCDlgUnit);
        keyboard.bindEditText(R.id.editTextCDlgPrice);
        keyboard.bindEditText(R.id.editTextCDlgMileage);

        /* Define listener for button to handle user clicks */
        switch (ActionTypeUtils.ordinal(ActionTypeUtils.actionTypeValues()[bundle.getInt("Type") - 1])) {
            // The Type extra is used minus one as an index into the action type values, so it is
            // counted from 1. The ordinal of that value picks one of five button layouts. Any
            // other ordinal leaves the buttons as the layout declares them, with no click listener
            // set.
            case 0:
                // New item
                btnNew.setVisibility(View.VISIBLE);
                btnNew.setOnClickListener(this);
                btnChange.setVisibility(View.GONE);
                btnDelete.setVisibility(View.GONE);

                /* Update text views */
                Date today = new Date();
                // This pattern fixes the character positions the picker fragments parse: day 0-2,
                // month 3-5, year 6-10, a space at 10, hour 11-13 and minute 14-16.
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.getDefault());

                consumptionDate.setText(dateFormat.format(today));

                break;
            case 2:
                // Show item, only deletion allowed
                btnNew.setVisibility(View.GONE);
                btnChange.setVisibility(View.GONE);
                btnDelete.setVisibility(View.VISIBLE);
                btnDelete.setOnClickListener(this);

                /* Disable editing text views */
                consumptionDate.setEnabled(false);
                consumptionUnit.setEnabled(false);
                consumptionMileage.setEnabled(false);
                consumptionPrice.setEnabled(false);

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
            // The up arrow behaves like back and leaves without writing anything.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v)
    {
        /* Get text views */
        EditText consumptionDate = (EditText) findViewById(R.id.textViewCDlgDate);
        EditText consumptionUnit = (EditText) findViewById(R.id.editTextCDlgUnit);
        EditText consumptionMileage = (EditText) findViewById(R.id.editTextCDlgMileage);
        EditText consumptionPrice = (EditText) findViewById(R.id.editTextCDlgPrice);

        /* Update fuel log item */
        consumption.setDate(consumptionDate.getText().toString());

        // Parsing stops at the first failing field, so unit may already hold the new value while
        // price and mileage keep their old ones. A refused save leaves the object partly updated
        // but writes nothing.
        boolean numbersValid = true;
        try
        {
            // A blank or unparsable number stops a save, with a message; a delete goes ahead.
            consumption.unit = NumberParser.parseLocalizedNumber(consumptionUnit.getText().toString());
            // Mileage, parsed next, is rounded to the nearest whole number and narrowed to int, so
            // an input of 12345.5 is stored as 12346.
            consumption.price = NumberParser.parseLocalizedNumber(consumptionPrice.getText().toString());

            // Round to the nearest integer value
            consumption.mileage = (int) Math.round(NumberParser.parseLocalizedNumber(consumptionMileage.getText().toString()));
        }
        catch (NullPointerException error)
        {
            // A NullPointerException from the parser is treated the same as a format error.
            error.printStackTrace();
            numbersValid = false;
        }
        catch (NumberFormatException error)
        {
            error.printStackTrace();
            numbersValid = false;
        }
        // Delete skips this check because the row is removed by its code, which the form does not
        // edit.
        if (!numbersValid && v.getId() != R.id.btnDelete)
        {
            Toast.makeText(this, R.string.txt_invalid_number, Toast.LENGTH_LONG).show();
            return;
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
                    // The selected car id is kept as a string preference; when it is absent, the
                    // new entry goes to car 1.
                    int carId = Integer.parseInt(businessFile.getString(getString(R.string.pref_key_car), "1"));

                    // Each branch prepares the database, opens a writable handle, does one
                    // operation and closes that handle before the helper is closed below.
                    dbHelper.prepareDatabase();
                    db = dbHelper.getWritableDatabase();

                    // Only inserts take the car id; the update in the next branch passes the entry
                    // alone.
                    CarDao.getInstance().insertConsumption(db, carId, consumption);

                    db.close();

                    break;
                case R.id.btnChange:
                    dbHelper.prepareDatabase();
                    db = dbHelper.getWritableDatabase();

                    CarDao.getInstance().updateConsumption(db, consumption);

                    db.close();

                    break;
                case R.id.btnDelete:
                    dbHelper.prepareDatabase();
                    db = dbHelper.getWritableDatabase();

                    // The id is formatted with Locale.US so the SQL holds ASCII digits whatever
                    // the device locale; code must be the row's consumption_id.
                    db.execSQL(String.format(Locale.US,
                            "delete from consumption where consumption_id = %d;", consumption.code));

                    db.close();
                    break;
                default:
                    // onCreate registers this activity only on the three action buttons, so this
                    // branch runs only if another view is given this listener.
                    throw new RuntimeException("Unknown button ID");
            }
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }

        // Once the numbers are read, the activity finishes after any button, including after a
        // logged SQL error, so the user gets no retry.
        dbHelper.close();
        finish();
    }
    
    // Time picker and date picker listener

    public View.OnClickListener timePickerListener = new View.OnClickListener()
    {
        /**
         * Creates a time picker fragment when the corresponding widget is clicked.
         */
        public void onClick(View view)
        {
            // The fragment takes its starting time from the date field when its dialog is created.
            ConsumptionTimePickerFragment timePicker = new ConsumptionTimePickerFragment();

            timePicker.show(getSupportFragmentManager(), "timePicker");
        }
    };

    public View.OnClickListener datePickerListener = new View.OnClickListener()
    {
        /**
         * Creates a date picker fragment when the corresponding widget is clicked to set the consumption date.
         */
        public void onClick(View view)
        {
            ConsumptionDatePickerFragment datePicker = new ConsumptionDatePickerFragment();
            datePicker.show(getSupportFragmentManager(), "datePicker");
        }
    };

    /**
     * Class for time picker in consumption dialog. Changes the "textViewCDlgDate"-TextView to set consumption form
     * date.
     */
    public static class ConsumptionTimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener
    {
        /**
         * Reads hour and minute from positions 11-13 and 14-16 of the date field. Text that is
         * shorter or not numeric there makes dialog creation throw.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {

            // The fragment is static and reaches the field through its host activity's views, so
            // it relies on being shown from this layout.
            EditText dateText = (EditText) getActivity().findViewById(R.id.textViewCDlgDate);
            String hourString = dateText.getText().toString();

            // Use the time in the text field as the default values for the picker
            int hr = Integer.parseInt(hourString.substring(11, 13));
            int min = Integer.parseInt(hourString.substring(14, 16));

            // Create a new instance of TimePickerDialog and return it
            return new TimePickerDialog(getActivity(), this, hr, min, DateFormat.is24HourFormat(getActivity()));
        }

        /**
         * Keeps the first 11 characters (the date and its trailing space) and replaces the rest
         * with the chosen time padded to two digits. For example, hour 9 and minute 5 take the
         * first branch and give "09:05", and hour 14 and minute 30 take the last and give "14:30".
         */
        @Override
        public void onTimeSet(TimePicker view, int hour, int min)
        {

            EditText text = (EditText) getActivity().findViewById(R.id.textViewCDlgDate);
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
     * Class for date picker in consumption dialog. Changes the "textViewCDlgDate"-TextView to set consumption form
     * date.
     */
    public static class ConsumptionDatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener 
    {

        /**
         * Reads day, month and year from positions 0-2, 3-5 and 6-10 of the field to seed the
         * dialog.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            EditText date = (EditText) getActivity().findViewById(R.id.textViewCDlgDate);
            String dateString = date.getText().toString();

            // Get current date from EditText
            int day = Integer.parseInt(dateString.substring(0, 2));
            int month = Integer.parseInt(dateString.substring(3, 5)) - 1; // January is zero for DatePickerDialog
            int year = Integer.parseInt(dateString.substring(6, 10));

            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        /**
         * The picker gives a zero-based month, which is written back plus one. month < 9 therefore
         * tests for a displayed month below 10. For example, month 0 with day 3 takes the first
         * branch and gives the prefix "03-01-" followed by the year.
         */
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day)
        {
            EditText date = (EditText) getActivity().findViewById(R.id.textViewCDlgDate);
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

            // The old text from index 10 on, the space and the time, is kept, so a date change
            // leaves the time untouched.
            adjDate.append(dateString.substring(10, dateString.length()));
            date.setText(adjDate.toString());
        }
    }
}
