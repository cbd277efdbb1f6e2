/*
 * Builds the export dialog for one car's fuel consumption entries. The OK listener reads rows
 * through CarDao into semicolon-separated text and saves it as consumptionbook.csv, on external
 * storage when it is mounted and internal storage otherwise. It then opens a send chooser
 * addressed to the typed e-mail. The car is the carId inherited from CsvExportDialog, and the
 * e-mail field is prefilled by that base constructor. The file is attached only when the
 * exporter's directory field is set.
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

public class ConsumptionCsvDialog extends CsvExportDialog
{

    /**
     * Only wires the two buttons; nothing is read until OK is pressed, so the carId assigned after
     * construction is the one exported.
     */
    public ConsumptionCsvDialog(Activity parent)
    {
        super(parent);

        setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {

                // One buffer holds the four localized header names on the first line, followed by
                // one line per entry.
                StringBuilder sb = new StringBuilder();

                // Create CSV Header based on localization
                sb.append(activity.getString(R.string.txt_header_consumption_date));
                sb.append(';');

                sb.append(activity.getString(R.string.txt_header_consumption_amount));
                sb.append(';');

                sb.append(activity.getString(R.string.txt_header_consumption_price));
                sb.append(';');

                sb.append(activity.getString(R.string.txt_header_consumption_mileage));

                sb.append('\n');

                Context context = getContext();
                DatabaseHelper databaseHelper = new DatabaseHelper(context);

                try
                {
                    databaseHelper.openDatabase();
                    SQLiteDatabase db = databaseHelper.getReadableDatabase();

                    // Retrieve consumptions from selected car
                    Cursor summary = CarDao.getInstance().getConsumptions(db, carId);

                    // With no rows moveToFirst is false, and the file holds only the header line.
                    if (summary.moveToFirst())
                    {
                        do {
                            // Column 0 is not exported. Columns 1 to 4 are written as text,
                            // double, double and int in header order, so an entry reads like
                            // date;40.5;65.3;12000.
                            sb.append(summary.getString(1));
                            sb.append(';');

                            sb.append(summary.getDouble(2));
                            sb.append(';');

                            sb.append(summary.getDouble(3));
                            sb.append(';');

                            sb.append(summary.getInt(4));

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
                // Also reached after an SQLException, the only exception caught, so the export
                // goes on with whatever lines were built.
                databaseHelper.close();


                // Create the string and store it
                CsvFileExporter exporter = CsvFileExporter.singleton;
                String viewString = sb.toString();

                // Only the exact MEDIA_MOUNTED state counts as writable; a read-only mount falls
                // back to internal storage.
                boolean canWrite = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());

                if (canWrite)
                {
                    exporter.saveToExternal(viewString, activity, "consumptionbook.csv");
                }
                else
                {
                    exporter.saveToInternal(viewString, activity, "consumptionbook.csv");
                }

                try
                {
                    Dialog outerDialog = (Dialog) dialog;
                    // The view inflated in the base constructor is not kept in a field, so the
                    // address is read back through the shown dialog; a failed cast or lookup lands
                    // in the catch below.
                    EditText eMailInput = outerDialog.findViewById(R.id.emailAddressCSV);
                    final String eMailAddress = eMailInput.getText().toString();
                    Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{eMailAddress});
                    intent.putExtra(android.content.Intent.EXTRA_SUBJECT, activity.getString(R.string.txt_mail_consumption_subject));
                    intent.putExtra(android.content.Intent.EXTRA_TEXT, activity.getString(R.string.txt_mail_consumption_message));
                    // Built from the exporter's directory and the same file name given to the save
                    // call, through the package's fileprovider authority; a null directory means
                    // no attachment.
                    Uri uri = exporter.directory == null ? null : FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(exporter.directory, "consumptionbook.csv"));

                    if (exporter.directory != null)
                    {
                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }

                    activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.txt_mail_consumption_sending)));
                }
                catch (Throwable t)
                {
                    // Any failure while building or starting the intent is shown as a long toast
                    // with the exception text instead of propagating.
                    Toast.makeText(activity, "Request failed try again: " + t.toString(), Toast.LENGTH_LONG).show();

                }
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
