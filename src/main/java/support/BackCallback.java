package support;

import android.window.OnBackInvokedCallback;

import com.landerix.app.MainActivity;

/**
 * The back gesture on API 33 and later goes the way of onBackPressed.
 */
public class BackCallback implements OnBackInvokedCallback {
	public final MainActivity activity;
	public BackCallback(MainActivity activity){ this.activity=activity; }
	@Override public final void onBackInvoked(){ activity.onBackPressed(); }
}
