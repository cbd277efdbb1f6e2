/*
 * Dialog click listener whose constructor ignores its argument and whose click handler does
 * nothing.
 */
package app.core;

import android.content.DialogInterface;

public class NegativeClickListener implements DialogInterface.OnClickListener {

	public NegativeClickListener(PermissionRequester pr){

	}
	
	
	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		
	}
}
