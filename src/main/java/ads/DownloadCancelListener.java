/*
 * Dialog button listener that, for any button, asks its DownloadHost to cancel the download with a
 * fixed user-cancel message.
 */
package ads;

import android.content.DialogInterface;

public final class DownloadCancelListener implements DialogInterface.OnClickListener {
    public final DownloadHost host;

    public DownloadCancelListener(DownloadHost host) {
        this.host = host;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.host.cancelDownload("User canceled the download.");
    }
}
