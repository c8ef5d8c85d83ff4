package support;

import android.webkit.ValueCallback;

import com.landerix.app.MainActivity;

/**
 * The page's answer to Escape on TV: anything but "true" goes on to handleBack.
 */
public class BackPressCallback implements ValueCallback<String> {
	public final MainActivity activity;
	public BackPressCallback(MainActivity activity){ this.activity=activity; }
	@Override public final void onReceiveValue(String result){ if(!"true".equals(result))activity.handleBack(); }
}
