package support;

import android.content.ActivityNotFoundException;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.landerix.app.MainActivity;

public class ChromeClient extends WebChromeClient {
	public final MainActivity activity;
	public ChromeClient(MainActivity activity){ this.activity=activity; }
	@Override public final void onProgressChanged(WebView view,int progress){ activity.progressBar.setProgress(progress); activity.progressBar.setVisibility(progress<100?View.VISIBLE:View.GONE); }
	/**
	 * A new window (target=_blank or window.open) gets a WebView that hands its first URL to the
	 * app's WebView and is then dropped.
	 */
	@Override public final boolean onCreateWindow(WebView view,boolean dialog,boolean userGesture,Message result){ WebView popup=new WebView(activity);
		popup.setWebViewClient(new WebViewClient(){ @Override public void onPageStarted(WebView window,String url,Bitmap favicon){ window.stopLoading(); window.destroy(); activity.webView.loadUrl(url); } });
		((WebView.WebViewTransport)result.obj).setWebView(popup); result.sendToTarget(); return true; }
	/**
	 * Only one fullscreen view at a time: a second one is refused through its own callback.
	 */
	@Override public final void onShowCustomView(View view,CustomViewCallback callback){ if(activity.customView!=null){ callback.onCustomViewHidden(); return; }
		activity.originalOrientation=activity.getRequestedOrientation(); activity.customView=view; activity.customViewCallback=callback; activity.rootLayout.addView(view,new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT)); activity.webView.setVisibility(View.GONE);
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN|WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN|View.SYSTEM_UI_FLAG_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY); activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE); }
	@Override public final void onHideCustomView(){ activity.hideCustomView(); }
	/**
	 * A chooser still open is answered with null first; when no app can pick a file the new
	 * callback gets null at once.
	 */
	@Override public final boolean onShowFileChooser(WebView view,ValueCallback<Uri[]> callback,FileChooserParams params){ if(activity.filePathCallback!=null)activity.filePathCallback.onReceiveValue(null); activity.filePathCallback=callback;
		try{ activity.startActivityForResult(params.createIntent(),MainActivity.INPUT_REQUEST); }catch(ActivityNotFoundException e){ activity.filePathCallback=null; callback.onReceiveValue(null); } return true; }
}
