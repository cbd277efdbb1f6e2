/*
 * Builds the export dialog for trip logbook entries. Pressing OK writes one semicolon-separated
 * line per entry of the car in the inherited carId, saves the text as driverbook.csv and opens a
 * send chooser addressed to the typed e-mail. Rows come from CarDao.getLogbookEntries through a
 * short-lived DatabaseHelper. The text goes to external storage when it is mounted and to internal
 * storage otherwise, and the file is attached only when the exporter's directory field is set.
 */
package app.logbook;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.jalsalix.fuelfinder.R;

import app.core.CarDao;
import app.core.CsvFileExporter;
import app.core.DatabaseHelper;

import java.io.File;

public class LogbookCsvDialog extends CsvExportDialog
{

    public LogbookCsvDialog(Activity parent)
    {
        super(parent);

        // All work happens in this OK listener, so carId is read at click time rather than when
        // the builder is made.
        setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {

                StringBuilder sb = new StringBuilder();

                // Create CSV Header based on localization
                sb.append(activity.getString(R.string.txt_header_logbook_date));
                // Six localized header fields, joined by semicolons and ended by a newline, match
                // the six values written per row.
                sb.append(';');

                sb.append(activity.getString(R.string.txt_header_logbook_source));
                sb.append(';');

                sb.append(activity.getString(R.string.txt_header_logbook_destination));
                sb.append(';');

                sb.append(activity.getString(R.string.txt_header_logbook_distance));
                sb.append(';');

                sb.append(activity.getString(R.string.txt_header_logbook_isKind));
                sb.append(';');

                sb.append(activity.getString(R.string.txt_header_logbook_purpose));

                sb.append('\n');

                Context context = getContext();
                DatabaseHelper databaseHelper = new DatabaseHelper(context);

                try
                {
                    databaseHelper.openDatabase();
                    SQLiteDatabase db = databaseHelper.getReadableDatabase();

                    // Retrieve logbook entries from selected car
                    Cursor summary = CarDao.getInstance().getLogbookEntries(db, carId);

                    // An empty result leaves a file with just the header line.
                    if (summary.moveToFirst())
                    {
                        do {
                            // Column 0 is left out. Columns 1 to 3 go out as text, 4 as a double,
                            // 5 as an int and 6 as text, so a row reads like
                            // text;text;text;12.5;1;text.
                            sb.append(summary.getString(1));
                            sb.append(';');

                            sb.append(summary.getString(2));
                            sb.append(';');

                            sb.append(summary.getString(3));
                            sb.append(';');

                            sb.append(summary.getDouble(4));
                            sb.append(';');

                            sb.append(summary.getInt(5));
                            sb.append(';');

                            sb.append(summary.getString(6));

                            sb.append('\n');
                        }
                        while (summary.moveToNext());
                    }

                    summary.close();
                    db.close();
                }
                catch (SQLException sqe)
                {
                    sqe.printStackTrace();
                }
                // Also reached after a caught SQLException, so a failed query still produces a
                // header-only or partial file.
                databaseHelper.close();

                // Create the string and store it
                CsvFileExporter exporter = CsvFileExporter.singleton;
                String viewString = sb.toString();

                // Only the exact MEDIA_MOUNTED state counts as writable; anything else, such as a
                // read-only mount, picks internal storage.
                boolean canWrite = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());

                if (canWrite)
                {
                    exporter.saveToExternal(viewString, activity, "driverbook.csv");
                }
                else
                {
                    exporter.saveToInternal(viewString, activity, "driverbook.csv");
                }

                try
                {
                    // The e-mail field belongs to the view inflated in CsvExportDialog and is
                    // found again through the dialog passed to the listener.
                    Dialog outerDialog = (Dialog) dialog;
                    EditText eMailInput = outerDialog.findViewById(R.id.emailAddressCSV);
                    final String eMailAddress = eMailInput.getText().toString();
                    Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{eMailAddress});
                    intent.putExtra(android.content.Intent.EXTRA_SUBJECT, activity.getString(R.string.txt_mail_driverbook_subject));
                    intent.putExtra(android.content.Intent.EXTRA_TEXT, activity.getString(R.string.txt_mail_consumption_message));
                    // Points at driverbook.csv inside the exporter's directory via the package's
                    // fileprovider authority; both steps are skipped when that directory is null.
                    Uri uri = exporter.directory == null ? null : FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(exporter.directory, "driverbook.csv"));

                    if (exporter.directory != null)
                    {
                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                        // Read permission on the content URI goes to whichever app receives the
                        // intent.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }

                    activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.txt_mail_consumption_sending)));
                }
                catch (Throwable t)
                {
                    // Catches every Throwable from the lookup, the intent building and the chooser
                    // start, and shows it as a toast.
                    Toast.makeText(activity, "Request failed try again: " + t.toString(), Toast.LENGTH_LONG).show();

                }
                // Closes the dialog after the chooser opens or the toast appears.
                dialog.dismiss();
            }
        });

        setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
            }
        });

        this.create();
    }
}
