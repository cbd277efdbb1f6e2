/*
 * Builds the import and export dialog for the car, consumption and logbook tables and moves those
 * tables to and from a server over HTTP. The constructor fills the dialog and stores the host
 * fragment as the static listener, and hands the button id and inflated view to the positive
 * button's click listener. An import runs in ImportTask, which downloads a text reply, replaces
 * local rows inside one transaction, and reports row counts before notifying the listener. An
 * export runs in uploadDriverData, which reads every row as a quoted tuple, passes each table's
 * tuples through escapeCsv, encodes the text and POSTs it. Both directions use a test URL when
 * running on an emulator.
 */
package app.logbook;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.jalsalix.fuelfinder.R;

import app.core.CarDao;
import app.core.DatabaseHelper;
import util.ActionTypeUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * As a Builder, constructing it only sets title, icon, view and buttons; the listener and activity
 * it stores are what ImportTask and uploadDriverData later use for callbacks, resources and
 * toasts.
 */
public class DriverDataSqlDialog extends AlertDialog.Builder {
    /**
     * This class handles the import and export actions for sqlite data.
     * This class shows an AlertDialog with fields to enter a reporter address.
     * The caller has to execute .show() method after instantiation.
     */

    public interface DriverDataSqlListener {
        /**
         * Called on the UI thread after every import run, whether rows were imported, the server
         * refused the user, or the download failed.
         */
        public void onImportFinished(DriverDataSqlDialog dialog);
    }

    // Keep a reference to the listener which will handle button clicks on the dialog
    public static DriverDataSqlListener listener;
    /**
     * Used for resources, toasts and runOnUiThread by both the import and the export path, so it
     * must be set before either runs.
     */
    public Activity activity;

    /**
     * Doubles every double quote found inside a field of a comma-joined list of ("a","b") tuples,
     * CSV style, and rebuilds the list; if no field held a quote the input comes back untouched.
     * Needs at least one tuple, which both callers ensure. Example: ("1","a"b") gives the fields 1
     * and a"b, the second becomes a""b, and the result is ("1","a""b").
     */
    public final String escapeCsv(String aCsvValue) {
        // Split on the ),( between tuples, so only the first piece keeps its opening parenthesis
        // and only the last its closing one, which the next two steps strip.
        String[] values = aCsvValue.split("[)],[(]");
        boolean escape = false;
        for (int i=0; i < values.length; i++) {
            boolean quotes = false;
            if (i == 0)
                values[i] = values[i].substring(1);
            if (i == values.length-1)
                values[i] = values[i].substring(0, values[i].length()-1);
            // Split a tuple on the "," between fields; again only the first field keeps its
            // opening quote and only the last its closing quote.
            String[] value = values[i].split("[\"],[\"]");
            for (int j=0; j < value.length; j++) {
                if (j == 0)
                    value[j] = value[j].substring(1);
                if (j == value.length-1)
                    value[j] = value[j].substring(0, value[j].length()-1);
                if (value[j].indexOf('"') != -1) {
                    value[j] = value[j].replaceAll("\"", "\"\"");
                    quotes = true;
                    escape = true;
                }
            }
            // Re-quote every field of a changed tuple and drop the trailing comma; tuples left as
            // split have no parentheses, which is why the final rebuild adds them to every tuple.
            if (quotes) {
                StringBuilder builder = new StringBuilder();
                for (String text : value) {
                    builder.append("\"");
                    builder.append(text);
                    builder.append("\",");
                }
                values[i] = builder.substring(0, builder.length()-1);
            }
        }
        if (escape) {
            StringBuilder builder = new StringBuilder();
            for (String text : values) {
                builder.append("(");
                builder.append(text);
                builder.append("),");
            }

            aCsvValue = builder.substring(0, builder.length()-1);
        }
        return aCsvValue;
    }

    /**
     * Inner class, so it can reach the dialog's context, activity and the dialog itself;
     * doInBackground runs off the UI thread and onPostExecute on it.
     */
    public class ImportTask extends AsyncTask<String, Integer, String> {
        // To be filled with more info about the result of import
        public String result = "";

        public void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Returns the row-count summary on success, the server's line for an unknown user, and
         * otherwise whatever result held when an exception was caught, which is empty if it came
         * before the count.
         */
        public String doInBackground(String... params) {
            StringBuilder url;
            // goldfish and ranchu are Android emulator hardware names, so an emulator uses the
            // test URL resource; params[0] is appended to either as is.
            if("goldfish".equals(Build.HARDWARE) || "ranchu".equals(Build.HARDWARE)) {
                url = new StringBuilder().append(getContext().getResources().getText(R.string.URL_fetchDriverDataTest)).append(params[0]);
            } else {
                url = new StringBuilder().append(getContext().getResources().getText(R.string.URL_fetchDriverData)).append(params[0]);
            }
            HttpURLConnection urlConnection = null;
            InputStream in = null;
            try {
                // No method or timeout is set, so this is a GET with HttpURLConnection's default
                // timeouts of zero, meaning no timeout.
                urlConnection = (HttpURLConnection) new URL(url.toString()).openConnection();
                urlConnection.connect();
                in = urlConnection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                String line = null;

                if (in != null) {
                    DatabaseHelper mDbHelper = new DatabaseHelper((getContext()));
                    mDbHelper.openDatabase();
                    SQLiteDatabase db = mDbHelper.getWritableDatabase();
                    // The rows replace the local data only as a whole: a row that fails rolls the
                    // import back, the deleted data included.
                    db.beginTransaction();
                    try {
                        int len = 0;
                        // type holds the value set by the previous line's marker check, 8, 9 or 10
                        // after a marker and 1 otherwise, and the switch maps it through
                        // ActionTypeUtils.ordinal to pick what to do with the current line.
                        int type = 1;
                        while ((line = reader.readLine()) != null) {
                            // Stop and report the server's "Unknown user" answer
                            if (line.matches("Unknown user")) {
                                // Returning skips setTransactionSuccessful, so endTransaction
                                // rolls back anything deleted or inserted so far; matches needs
                                // the whole line to equal the text.
                                return line;
                            }
                            len += line.length();
                            System.out.println(len);
                            switch(ActionTypeUtils.ordinal(type)) {
                                // Wipes the local data first, printing but ignoring a failure
                                // there, then inserts the line as a car row.
                                case 7:
                                    try {
                                        CarDao.getInstance().deleteAllData(db);
                                    } catch (SQLException exception) {
                                        exception.printStackTrace();
                                    }
                                    try {
                                        CarDao.getInstance().insertCarRow(db, line);
                                    } catch (SQLException exception) {
                                        exception.printStackTrace();
                                        // Rethrowing leaves the loop before
                                        // setTransactionSuccessful, so the whole import rolls back
                                        // and the outer catch logs it, leaving result empty.
                                        throw exception;
                                    }
                                    break;
                                case 8:
                                    try {
                                        CarDao.getInstance().insertConsumptionRow(db, line);
                                    } catch (SQLException exception) {
                                        exception.printStackTrace();
                                        throw exception;
                                    }
                                    break;
                                case 9:
                                    try {
                                        CarDao.getInstance().insertLogbookRow(db, line);
                                    } catch (SQLException exception) {
                                        exception.printStackTrace();
                                        throw exception;
                                    }
                                    break;
                                case 10:
                                default:
                                    break;
                            }
                            // Only the line right after a section marker is imported
                            type = line.matches("-- export_car") ? 8 : 1;
                            type = line.matches("-- export_consumption") ? 9 : type;
                            type = line.matches("-- export_logbook") ? 10 : type;
                        }
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }

                    // One row per table with its count after the import; the labels differ, so
                    // UNION keeps all three rows.
                    String query = "SELECT 'Car', count(*) FROM car\n" +
                            "UNION SELECT 'Consumption', count(*) FROM consumption\n" +
                            "UNION SELECT 'Logbook', count(*) FROM logbook;";
                    Cursor cursor = db.rawQuery(query, null);
                    if (cursor.moveToFirst()) {
                        do {
                            // Each row adds a line such as "Car: 3 rows." ending in a newline.
                            result += String.format(Locale.getDefault(), "%s: %d rows.\n",
                                    cursor.getString(0), cursor.getInt(1));
                        } while (cursor.moveToNext());
                    }
                    // Drops the final newline, giving e.g. "Car: 3 rows.\nConsumption: 5
                    // rows.\nLogbook: 12 rows." for the toast.
                    result = result.substring(0, result.length()-1);
                    cursor.close();
                    db.close();
                    mDbHelper.close();
                }
            } catch (Exception e) {
                // Any failure in connecting, reading or importing is logged at info level and not
                // rethrown, so onPostExecute still runs.
                Log.i(ImportTask.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getClassName()
                        + "." + Thread.currentThread().getStackTrace()[2].getMethodName() + " Exception while downloading from url: " + e.toString());
            } finally {
                // Runs on every path, including the early return for an unknown user.
                if (in != null) {
                    try {
                        in.close();
                    } catch (NullPointerException nexc) {
                        nexc.printStackTrace();
                    } catch (IOException ioexc) {
                        ioexc.printStackTrace();
                    }
                }
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            return result;
        }

        /**
         * A non-empty result is shown after the import-rows text; an empty one shows no toast, but
         * the listener is notified either way.
         */
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null && !result.isEmpty()) {
                String txt = String.format(Locale.getDefault(), "%s%s",
                        activity.getResources().getText(R.string.txt_status_import_rows),
                        result);
                Toast.makeText(activity, txt, Toast.LENGTH_SHORT).show();
            }

            // notify the listener and pass the dialog in case more info is needed
            listener.onImportFinished(DriverDataSqlDialog.this);
        }
    }

    /**
     * Exports all three tables and POSTs them to the store URL with emailAddress appended. It
     * reads the database and waits on the network in the calling thread, posting its toast through
     * runOnUiThread. The body is ": address", then each section marker followed by one line of
     * tuples, the marker-then-line shape that ImportTask reads.
     */
    public static void uploadDriverData(DriverDataSqlDialog dialog, String emailAddress) {
        String query = ": " + emailAddress + "\n";
        try {
            DatabaseHelper mDbHelper = new DatabaseHelper((dialog.getContext()));
            mDbHelper.openDatabase();
            SQLiteDatabase db = mDbHelper.getReadableDatabase();

            // Each row is selected as a ("value","value",...) tuple
            Cursor cursor;
            StringBuilder builder;
            builder = new StringBuilder();
            query += "-- export_car\n";
            // ifnull turns NULL columns into empty strings, since a NULL anywhere in a || chain
            // makes the whole string NULL; each row comes back as one string like
            // ("3","Work","","","","").
            cursor = db.rawQuery("SELECT '(\"' || car_id || '\",\"' || ifnull(Name, '') || '\",\"' || ifnull(Brand, '') || '\",\"' || ifnull(Model, '') || '\",\"' || ifnull(License_plate, '') || '\",\"' || ifnull(Year_of_production, '') || '\")' FROM car;", null);
            if (cursor.moveToFirst()) {
                do {
                    builder.append(cursor.getString(0));
                    builder.append(',');
                } while (cursor.moveToNext());
            }
            cursor.close();
            // Cuts the last comma before escaping; an empty table adds just an empty line, so each
            // marker is still followed by exactly one line.
            query += (builder.length() > 0 ? dialog.escapeCsv(builder.substring(0, builder.length()-1)) : "") + "\n";

            builder = new StringBuilder();
            query += "-- export_consumption\n";
            cursor = db.rawQuery("SELECT '(\"' || consumption_id || '\",\"' || ifnull(car_id, '') || '\",\"' || ifnull(Date, '') || '\",\"' || ifnull(Unit, '') || '\",\"' || ifnull(Price, '') || '\",\"' || ifnull(Km, '') || '\")' FROM consumption;", null);
            if (cursor.moveToFirst()) {
                do {
                    builder.append(cursor.getString(0));
                    builder.append(',');
                } while (cursor.moveToNext());
            }
            cursor.close();
            query += (builder.length() > 0 ? dialog.escapeCsv(builder.substring(0, builder.length()-1)) : "") + "\n";

            builder = new StringBuilder();
            query += "-- export_logbook\n";
            cursor = db.rawQuery("SELECT '(\"' || logbook_id || '\",\"' || ifnull(car_id, '') || '\",\"' || ifnull(Date, '') || '\",\"' || ifnull(Source, '') || '\",\"' || ifnull(Destination, '') || '\",\"' || ifnull(Distance, '') || '\",\"' || ifnull(isPrivateOrBusiness, '') || '\",\"' || ifnull(Description, '') || '\")' FROM logbook;", null);
            if (cursor.moveToFirst()) {
                do {
                    builder.append(cursor.getString(0));
                    builder.append(',');
                } while (cursor.moveToNext());
            }
            cursor.close();
            // The logbook line gets no trailing newline, so the body ends with its tuples.
            query += builder.length() > 0 ? dialog.escapeCsv(builder.substring(0, builder.length()-1)) : "";
            db.close();
            mDbHelper.close();
        } catch (SQLException sqle) {
            // A database error is only printed; the text built so far is still encoded and sent.
            sqle.printStackTrace();
        }
        // Replace spaces and dots before URL-encoding
        query = query.replace(" ", "<S>");
        // With spaces already replaced, URLEncoder emits no + signs; "a.b c" ends up as
        // a%3CD%3Eb%3CS%3Ec.
        query = query.replace(".", "<D>");
        // URL-encode the message
        try {
            // Both branches encode as UTF-8; StandardCharsets exists only from API 19, so older
            // devices name the charset as a string.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                query = URLEncoder.encode(query, StandardCharsets.UTF_8.name());
            } else {
                query = URLEncoder.encode(query, "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        StringBuilder url;
        if("goldfish".equals(Build.HARDWARE) || "ranchu".equals(Build.HARDWARE)) {
            url = new StringBuilder().append(dialog.getContext().getResources().getText(R.string.URL_storeDriverDataTest)).append(emailAddress);
        } else {
            url = new StringBuilder().append(dialog.getContext().getResources().getText(R.string.URL_storeDriverData)).append(emailAddress);
        }
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = (HttpURLConnection) new URL(url.toString()).openConnection();
            // POST with 10 second connect and read timeouts; no content type is set for the body.
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("POST");
            urlConnection.setConnectTimeout(10000 /* milliseconds */);
            urlConnection.setReadTimeout(10000 /* milliseconds */);
            urlConnection.setRequestProperty("User-Agent", "");
            urlConnection.setRequestProperty("Accept", "text/plain");
            // After URL-encoding the body is plain ASCII, so the writer's default charset does not
            // change the bytes sent.
            OutputStreamWriter writer = new OutputStreamWriter(urlConnection.getOutputStream());
            writer.write(query);
            writer.flush();
            writer.close();
            // Read the response
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                String inputLine;
                StringBuilder builder = new StringBuilder();
                // Reply lines are joined without separators, and each ';' in the reply then
                // becomes a line break in the toast.
                while ((inputLine = reader.readLine()) != null) {
                    builder.append(inputLine);
                }
                reader.close();
                System.out.println(builder.toString());
                String txt = String.format(Locale.getDefault(), "%s%s",
                        dialog.activity.getResources().getText(R.string.txt_status_export_rows),
                        builder.toString().replace(';', '\n'));
                // Toasts need the UI thread, so the message is posted there whichever thread runs
                // this method.
                dialog.activity.runOnUiThread(() -> Toast.makeText(dialog.activity, txt, Toast.LENGTH_SHORT).show());
            } else {
                String txt = String.format(Locale.getDefault(), "%s%s",
                        dialog.activity.getResources().getText(R.string.txt_status_export_rows),
                        String.format(Locale.getDefault(), "HTTP error code: %d", urlConnection.getResponseCode()));
                // Shows e.g. the export-rows text followed by "HTTP error code: 500".
                dialog.activity.runOnUiThread(() -> Toast.makeText(dialog.activity, txt, Toast.LENGTH_SHORT).show());
            }
        } catch (MalformedURLException e) {
            // MalformedURLException is a subclass of IOException, so it must be caught first to
            // get its own message; both are only logged, with no toast.
            Log.i(DriverDataSqlDialog.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getClassName()
                    + "." + Thread.currentThread().getStackTrace()[2].getMethodName() + " Malformed URL: " + e.toString());
        } catch (IOException e) {
            Log.i(DriverDataSqlDialog.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getClassName()
                    + "." + Thread.currentThread().getStackTrace()[2].getMethodName() + " Exception while uploading to url: " + e.toString());
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Requires fragment to implement DriverDataSqlListener and stores it in the static field, so
     * the most recently built dialog decides who receives onImportFinished. btnID sets the title
     * and the button label and is passed on with the inflated view.
     */
    public DriverDataSqlDialog(Activity activity, Fragment fragment, int btnID) {
        super(activity);

        // Verify that the host fragment implements the callback interface
        try {
            // Instantiate the DriverDataSqlListener so we can send events to the host
            listener = (DriverDataSqlListener)fragment;
        } catch (ClassCastException e) {
            // The calling component did not implement DriverDataSqlListener
            throw new ClassCastException(fragment.toString() + " must implement DriverDataSQLDialogListener");
        }


        // Setup the instance
        this.activity = activity;
        String btnAction;
        // 6 selects the import dialog, anything else the export dialog
        if (btnID == 6) {
            setTitle(R.string.title_driverdata_import_dlg);
            btnAction = "Import";
        } else {
            setTitle(R.string.title_driverdata_export_dlg);
            btnAction = "Export";
        }
        setIcon(R.mipmap.ic_fuelfinder);
        // Inflate the content view
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_driver_data_sql, null);
        setView(dialogView);
        // Prefill the reporter address text box
        SharedPreferences filePreferences = activity.getSharedPreferences(activity.getString(R.string.pref_business_filename), Context.MODE_PRIVATE);
        // An empty string when no reporter address was saved, which leaves the box empty.
        String reporterAddress = filePreferences.getString(activity.getString(R.string.pref_reporter_key), "");
        ((EditText) dialogView.findViewById(R.id.emailAddressSQL)).setText(reporterAddress);

        // Add the button
        setPositiveButton(btnAction, new ImportExportClickListener(this, btnID, dialogView));
        // Add the negative button
        setNegativeButton(android.R.string.cancel, new CancelClickListener(this));
    }
}
