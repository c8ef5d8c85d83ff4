package support;

import android.view.View;

import com.landerix.app.MainActivity;

/**
 * The error panel's buttons: 0 is Retry, which reloads the page; 1 is Go home (TV only).
 */
public class ButtonClickListener implements View.OnClickListener {
	public final MainActivity activity;
	public final int which;
	public ButtonClickListener(MainActivity activity,int which){ this.activity=activity; this.which=which; }
	@Override public final void onClick(View view){ if(which==0)activity.webView.reload(); else activity.webView.loadUrl(activity.resolveStartUrl(null)); }
}
