/*
 * Dialog button handler that reads the trimmed address from the held view and acts on the action
 * code. Code 6 starts the dialog's ImportTask, code 7 runs the static upload on a new thread, and
 * other codes only log.
 */
package app.logbook;

import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.jalsalix.fuelfinder.R;

// Start upload or download based on action
public class ImportExportClickListener implements DialogInterface.OnClickListener
{
    public final DriverDataSqlDialog dialog;
    public final int action;
    public final View view;

    public ImportExportClickListener(DriverDataSqlDialog dialog, int action, View view)
    {
        this.dialog = dialog;
        this.action = action;
        this.view = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        Log.i(ImportExportClickListener.class.getSimpleName(), ImportExportClickListener.class.getSimpleName());

        if (action == 6)
        {
            // ImportTask is an inner class, so it is created through the held dialog instance; the
            // trimmed address is its single argument.
            this.dialog.new ImportTask().execute(String.valueOf(((EditText) view.findViewById(R.id.emailAddressSQL)).getText()).trim());
        }
        else if (action == 7)
        {
            // Read on the UI thread before the worker starts, since views must not be touched from
            // another thread.
            String emailAddress = ((EditText) view.findViewById(R.id.emailAddressSQL)).getText().toString().trim();
            // The upload runs off the UI thread, which it would block up to its timeouts.
            new Thread(() -> {
                try
                {
                    DriverDataSqlDialog.uploadDriverData(this.dialog, emailAddress);

                    Log.i(ImportExportClickListener.class.getSimpleName(), ImportExportClickListener.class.getSimpleName() + " - " + "Export");
                }
                catch (StringIndexOutOfBoundsException sobe)
                {
                    // Only this exception is caught here; any other one thrown by the upload ends
                    // the worker thread uncaught.
                    sobe.printStackTrace();
                }
            }).start();
        }
    }
}
