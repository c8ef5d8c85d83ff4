package support;

import android.content.DialogInterface;

import com.landerix.app.MainActivity;

/**
 * Exit in the TV exit dialog closes the app as Back does on a phone.
 */
public class ExitDialogListener implements DialogInterface.OnClickListener {
	public final MainActivity activity;
	public ExitDialogListener(MainActivity activity){ this.activity=activity; }
	@Override public final void onClick(DialogInterface dialog,int which){ activity.finishAfterTransition(); }
}
