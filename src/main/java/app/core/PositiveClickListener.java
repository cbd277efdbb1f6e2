/*
 * Dialog click listener that keeps no state and returns at once on any click.
 */
package app.core;

import android.content.DialogInterface;

public class PositiveClickListener implements DialogInterface.OnClickListener {

	public PositiveClickListener(PermissionRequester pr) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		return;
	}
}
