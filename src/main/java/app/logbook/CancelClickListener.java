/*
 * Dialog cancel handler that only writes an info log entry, tagged with its class name and
 * followed by the localized cancel text from the held dialog's context.
 */
package app.logbook;

import android.content.DialogInterface;
import android.util.Log;

// Logs when the cancel button is clicked
public class CancelClickListener implements DialogInterface.OnClickListener
{
    public final DriverDataSqlDialog dialog;

    public CancelClickListener(DriverDataSqlDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        Log.i(CancelClickListener.class.getSimpleName(), CancelClickListener.class.getSimpleName() + this.dialog.getContext().getString(android.R.string.cancel));
    }
}
