package support;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.landerix.app.MainActivity;

/**
 * A main-frame error shows the error panel in place of the WebView. WebView still calls
 * onPageFinished after a failed load, so failed is kept from onPageStarted to onPageFinished.
 */
public class WebClient extends WebViewClient {
	public final MainActivity activity;
	public boolean failed;
	public WebClient(MainActivity activity){ this.activity=activity; }
	@Override public final void onPageStarted(WebView view,String url,Bitmap favicon){ failed=false; }
	@Override public final void onReceivedError(WebView view,WebResourceRequest request,WebResourceError error){ if(!request.isForMainFrame())return; failed=true; activity.errorPanel.setVisibility(View.VISIBLE); activity.webView.setVisibility(View.GONE); activity.retryButton.requestFocus(); }
	@Override public final void onPageFinished(WebView view,String url){ if(failed)return; activity.errorPanel.setVisibility(View.GONE); activity.webView.setVisibility(View.VISIBLE); }
}
