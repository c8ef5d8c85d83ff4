/*
 * Hosts the app's UI in one WebView, builds a native loading bar and error panel around it, and
 * bridges platform input, downloads, file pickers and fullscreen video to the page. onCreate
 * detects TV mode once through isTvDevice, then wires helper clients and JavaScript interfaces;
 * the fields are public, so state such as filePathCallback, pendingDownload, customView and
 * castSocket can be set from outside this class. Remote and media keys pass through
 * dispatchKeyEvent, where on TV the page's LandeRixRemote handler may claim them first; otherwise
 * they become injected script or normal dispatch. Back presses end in handleBack, and onDestroy
 * releases the cast socket, multicast lock, executor, network binding and WebView.
 */
package com.landerix.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.UiModeManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import download.DownloadParams;

import support.WindowInsetsHelper;
import support.BackDispatchHelper;
import support.NetworkTask;
import support.BackPressCallback;
import support.ExitDialogListener;
import support.DownloadListener;
import support.ButtonClickListener;
import support.BackCallback;
import support.CastInterface;
import support.ChromeClient;
import support.WebClient;
import support.VolumeInterface;

import java.net.DatagramSocket;
import java.security.SecureRandom;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class MainActivity extends Activity {
	/**
	 * Matched in onActivityResult to hand file chooser results to filePathCallback.
	 */
	public static final int INPUT_REQUEST = 4101;
	/**
	 * Matched in onRequestPermissionsResult to resume or drop pendingDownload.
	 */
	public static final int STORAGE_REQUEST = 4102;
	/**
	 * Appended to the WebView's default user agent in onCreate together with APP_VERSION,
	 * manufacturer and model; the TV variant is picked when isTvDevice is true.
	 */
	private static final String USER_AGENT_NAME = "StreamBoxAndroid/";
	private static final String TV_USER_AGENT_NAME = "StreamBoxAndroidTV/";
	private static final String APP_VERSION = "1.5.0";
	/**
	 * Private preferences file and key that hold the persisted six-digit pairing code read by
	 * getPairingCode.
	 */
	public static final String CAST_PAIRING_PREF = "landerix_cast";
	private static final String CAST_PAIRING_CODE = "pairing_code";
	/**
	 * Passed as the flags argument to getPackageInfo in getAppVersionCode.
	 */
	public static final int NO_FLAGS = 0;
	public FrameLayout rootLayout;
	public WebView webView;
	public ProgressBar progressBar;
	public LinearLayout errorPanel;
	public Button retryButton;
	/**
	 * File chooser callback waiting for a result; onActivityResult delivers to it once and then
	 * clears it.
	 */
	public ValueCallback<Uri[]> filePathCallback;
	/**
	 * Fullscreen view and its callback, set while the page shows fullscreen video; hideCustomView
	 * removes the view and clears both.
	 */
	public View customView;
	public WebChromeClient.CustomViewCallback customViewCallback;
	/**
	 * Download held while the storage permission request is pending; cleared whether the grant
	 * succeeds or fails.
	 */
	public DownloadParams pendingDownload;
	public BackCallback backCallback;
	/**
	 * Volatile so that the writes made in onCreate and onDestroy are seen by other threads reading
	 * the flag.
	 */
	public volatile boolean castRunning;
	public DatagramSocket castSocket;
	public WifiManager.MulticastLock multicastLock;
	/**
	 * Orientation that hideCustomView restores when leaving fullscreen.
	 */
	public int originalOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
	/**
	 * Background work pool; onDestroy stops it with shutdownNow.
	 */
	public final ExecutorService executor = Executors.newCachedThreadPool();
	// Cached result of the TV device detection
	public Boolean tvDevice = null;
	/**
	 * Converts density-independent pixels to rounded pixels, e.g. dp(3) at density 2.75 gives
	 * round(8.25) = 8.
	 */
	public final int dp(int value){ return Math.round(value*getResources().getDisplayMetrics().density); }
	/**
	 * Builds a DownloadManager request whose file name is guessed from the URL,
	 * Content-Disposition and MIME type; metered networks are allowed, roaming is not, and any
	 * exception in the whole setup shows the failure toast instead.
	 */
	public final void startDownload(DownloadParams params){ try{ String url=params.url; String mimeType=params.mimeType; DownloadManager.Request request=new DownloadManager.Request(Uri.parse(url)); String fileName=URLUtil.guessFileName(url,params.contentDisposition,mimeType); request.setTitle(fileName); request.setDescription(getString(R.string.app_name)); request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED); request.setAllowedOverMetered(true); request.setAllowedOverRoaming(false);
		// MIME type and user agent are set only when present, and the WebView's cookies for the
		// URL are forwarded so the download request carries the same session as the page.
		if(mimeType!=null&&!mimeType.isEmpty())request.setMimeType(mimeType); String userAgent=params.userAgent; if(userAgent!=null)request.addRequestHeader("User-Agent",userAgent); String cookie=CookieManager.getInstance().getCookie(url); if(cookie!=null)request.addRequestHeader("Cookie",cookie);
		// Saves into the public Downloads directory under the guessed name; the success toast
		// means only that the request was queued.
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,fileName); ((DownloadManager)getSystemService(DOWNLOAD_SERVICE)).enqueue(request); Toast.makeText(this,R.string.download_started,Toast.LENGTH_SHORT).show(); }catch(Exception e){ Toast.makeText(this,R.string.download_failed,Toast.LENGTH_SHORT).show(); } }
	/**
	 * Reuses the stored code only when it is exactly six characters long; anything else, including
	 * a missing value, triggers a new one.
	 */
	public final String getPairingCode(){ SharedPreferences prefs=getSharedPreferences(CAST_PAIRING_PREF,MODE_PRIVATE); String code=prefs.getString(CAST_PAIRING_CODE,null); if(code!=null&&code.length()==6)return code;
		// nextInt(1000000) yields 0 to 999999 and %06d pads with zeros, e.g. 4207 becomes
		// "004207", so the stored code always passes the length check next time.
		String generated=String.format(Locale.ROOT,"%06d",new SecureRandom().nextInt(1000000)); prefs.edit().putString(CAST_PAIRING_CODE,generated).apply(); return generated; }
	/**
	 * First maps the key code to a DOM-style key name, or null for keys the page is not offered.
	 */
	@Override public final boolean dispatchKeyEvent(KeyEvent event){
		String key;
		switch(event.getKeyCode()){
			case KeyEvent.KEYCODE_BACK: key="Escape"; break;
			case KeyEvent.KEYCODE_DPAD_CENTER: case KeyEvent.KEYCODE_ENTER: case KeyEvent.KEYCODE_NUMPAD_ENTER: key="Enter"; break;
			case KeyEvent.KEYCODE_HEADSETHOOK: case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE: key="MediaPlayPause"; break;
			case KeyEvent.KEYCODE_GUIDE: key="TvLive"; break;
			case KeyEvent.KEYCODE_CAPTIONS: key="MediaCaptions"; break;
			case KeyEvent.KEYCODE_SEARCH: key="TvSearch"; break;
			case KeyEvent.KEYCODE_MEDIA_PLAY: key="MediaPlay"; break;
			case KeyEvent.KEYCODE_MEDIA_PAUSE: key="MediaPause"; break;
			case KeyEvent.KEYCODE_CHANNEL_UP: case KeyEvent.KEYCODE_MEDIA_NEXT: key="ChannelUp"; break;
			case KeyEvent.KEYCODE_CHANNEL_DOWN: case KeyEvent.KEYCODE_MEDIA_PREVIOUS: key="ChannelDown"; break;
			case KeyEvent.KEYCODE_MEDIA_STEP_FORWARD: case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD: key="MediaFastForward"; break;
			case KeyEvent.KEYCODE_MEDIA_STEP_BACKWARD: case KeyEvent.KEYCODE_MEDIA_REWIND: key="MediaRewind"; break;
			case KeyEvent.KEYCODE_DPAD_UP: key="ArrowUp"; break;
			case KeyEvent.KEYCODE_DPAD_DOWN: key="ArrowDown"; break;
			case KeyEvent.KEYCODE_DPAD_LEFT: key="ArrowLeft"; break;
			case KeyEvent.KEYCODE_DPAD_RIGHT: key="ArrowRight"; break;
			default: key=null;
		}
		// On TV the page's remote handler gets the key first; unhandled keys are replayed natively
		if(isTvDevice()&&key!=null&&webView!=null&&(webView.getVisibility()==View.VISIBLE||customView!=null)){
			// On the TV path every key-up is swallowed, because a replayed key is sent later as
			// its own synthesized down and up pair.
			if(event.getAction()==KeyEvent.ACTION_UP)return true;
			if(event.getAction()==KeyEvent.ACTION_DOWN){
				// Only the first press is offered to the page, except arrows and seek keys, which
				// also pass repeats; e.g. holding Enter sends it once and the other repeats are
				// consumed below.
				if(event.getRepeatCount()==0||key.startsWith("Arrow")||key.equals("MediaFastForward")||key.equals("MediaRewind")){
					// Copied because the event is replayed later inside the asynchronous script
					// callback.
					KeyEvent copy=new KeyEvent(event);
					// JSONObject.quote turns the key name into a valid JavaScript string literal,
					// and !! makes the result the string "true" or "false".
					webView.evaluateJavascript("(function(){return !!(window.LandeRixRemote && window.LandeRixRemote.handle("+JSONObject.quote(key)+"));})()",result->{
						// Only the string "true" counts as handled. Any other result, including a
						// missing LandeRixRemote, replays the key natively as a down/up pair.
						if(!"true".equals(result)){
							// Escape is not replayed as a key; it runs the native back handling
							// instead.
							if("Escape".equals(key)){ handleBack(); return; }
							// Calls the superclass directly so the replay skips this override and
							// is not offered to the page a second time.
							MainActivity.super.dispatchKeyEvent(copy); MainActivity.super.dispatchKeyEvent(KeyEvent.changeAction(copy,KeyEvent.ACTION_UP));
						}
					});
					// The event is consumed right away; the real outcome is decided when the
					// script result arrives.
					return true;
				}
				return true;
			}
		}
		// Reached off TV, for unmapped keys, or when neither the WebView nor a fullscreen view is
		// showing.
		if(event.getAction()==KeyEvent.ACTION_DOWN){
			int keyCode=event.getKeyCode();
			// D-pad and Enter presses pull focus back to a visible WebView when no fullscreen view
			// is up, so navigation keys reach the page.
			if((keyCode==KeyEvent.KEYCODE_DPAD_UP||keyCode==KeyEvent.KEYCODE_DPAD_DOWN||keyCode==KeyEvent.KEYCODE_DPAD_LEFT||keyCode==KeyEvent.KEYCODE_DPAD_RIGHT||keyCode==KeyEvent.KEYCODE_DPAD_CENTER||keyCode==KeyEvent.KEYCODE_ENTER||keyCode==KeyEvent.KEYCODE_NUMPAD_ENTER)&&customView==null){
				if(webView!=null&&webView.getVisibility()==View.VISIBLE&&!webView.hasFocus())webView.requestFocus();
			}
			// Media keys become page commands on key-down and are consumed; their key-ups fall
			// through to normal dispatch.
			switch(keyCode){
				case KeyEvent.KEYCODE_HEADSETHOOK: case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE: sendMediaCommand("toggle"); return true;
				case KeyEvent.KEYCODE_MEDIA_PLAY: sendMediaCommand("play"); return true;
				case KeyEvent.KEYCODE_MEDIA_PAUSE: sendMediaCommand("pause"); return true;
				case KeyEvent.KEYCODE_CHANNEL_UP: case KeyEvent.KEYCODE_MEDIA_NEXT: sendMediaCommand("channelNext"); return true;
				case KeyEvent.KEYCODE_CHANNEL_DOWN: case KeyEvent.KEYCODE_MEDIA_PREVIOUS: sendMediaCommand("channelPrev"); return true;
				case KeyEvent.KEYCODE_MEDIA_STEP_FORWARD: case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD: sendMediaCommand("seekForward"); return true;
				case KeyEvent.KEYCODE_MEDIA_STEP_BACKWARD: case KeyEvent.KEYCODE_MEDIA_REWIND: sendMediaCommand("seekBackward"); return true;
				default: break;
			}
		}
		return super.dispatchKeyEvent(event);
	}
	/**
	 * Uses the long version code from API 28 on and the int field before it; an unknown package
	 * gives 0.
	 */
	public final long getAppVersionCode(){ try{ if(Build.VERSION.SDK_INT>=28)return getPackageManager().getPackageInfo(getPackageName(),NO_FLAGS).getLongVersionCode(); return getPackageManager().getPackageInfo(getPackageName(),NO_FLAGS).versionCode; }catch(PackageManager.NameNotFoundException e){ return 0L; } }
	/**
	 * Only https deep links to the two accepted hosts are honoured; the authority is rewritten to
	 * the first host while path and query are kept.
	 */
	public final String resolveStartUrl(Intent intent){ Uri uri=intent==null?null:intent.getData();
		if(uri!=null&&"https".equalsIgnoreCase(uri.getScheme())&&("streambox.example".equalsIgnoreCase(uri.getHost())||"bd.streambox.example".equalsIgnoreCase(uri.getHost())))return uri.buildUpon().authority("streambox.example").build().toString();
		// Without a usable deep link, TV devices start on the /tv page and others on the root
		// page.
		if(isTvDevice())return "https://streambox.example/tv"; return "https://streambox.example/"; }
	/**
	 * Back unwinds in order: leave fullscreen, go back in WebView history, then exit.
	 */
	public final void handleBack(){ if(customView!=null){ hideCustomView(); return; } if(webView.canGoBack()){ webView.goBack(); return; }
		// On TV, exiting needs confirmation; the negative button has no listener, so it only
		// dismisses the dialog.
		if(isTvDevice()){ new AlertDialog.Builder(this,android.R.style.Theme_DeviceDefault_Dialog_Alert).setTitle(R.string.app_name).setMessage("Do you want to exit StreamBox?").setPositiveButton("Exit",new ExitDialogListener(this)).setNegativeButton("Cancel",null).show(); return; }
		finishAfterTransition(); }
	/**
	 * Returns early when nothing is fullscreen, so repeated calls are harmless. Keep-screen-on is
	 * cleared only off TV, because onCreate sets it for the whole life of a TV activity.
	 */
	public final void hideCustomView(){ if(customView==null)return; rootLayout.removeView(customView); customView=null; webView.setVisibility(View.VISIBLE); getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); if(!isTvDevice())getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Restores the saved orientation and tells the WebView the fullscreen view is gone; the
		// callback is cleared so it is not called twice.
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE); setRequestedOrientation(originalOrientation); if(customViewCallback!=null)customViewCallback.onCustomViewHidden(); customViewCallback=null; }
	/**
	 * Returns true as soon as any network reports internet capability or a Wi-Fi or Ethernet
	 * transport; with no matching network it returns false.
	 */
	public final boolean isNetworkAvailable(){ ConnectivityManager m=(ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
		for(Network network:m.getAllNetworks()){ NetworkCapabilities c=m.getNetworkCapabilities(network); if(c!=null&&(c.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)||c.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)||c.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)))return true; }
		return false; }
	/**
	 * Checks in order: the current UI mode, the configuration's UI mode type, then TV system
	 * features; the first positive test caches TRUE.
	 */
	public final boolean isTvDevice(){ if(tvDevice!=null)return tvDevice;
		UiModeManager ui=(UiModeManager)getSystemService(UI_MODE_SERVICE); if(ui!=null&&ui.getCurrentModeType()==Configuration.UI_MODE_TYPE_TELEVISION){ tvDevice=Boolean.TRUE; return true; }
		if((getResources().getConfiguration().uiMode&Configuration.UI_MODE_TYPE_MASK)==Configuration.UI_MODE_TYPE_TELEVISION){ tvDevice=Boolean.TRUE; return true; }
		PackageManager pm=getPackageManager();
		if(!pm.hasSystemFeature("android.software.leanback")&&!pm.hasSystemFeature("android.hardware.type.television")&&!pm.hasSystemFeature("amazon.hardware.fire_tv")&&!pm.hasSystemFeature("android.software.live_tv")){
			// With no TV feature, a device lacking a touchscreen, or an intent carrying the
			// leanback launcher category, still counts as TV; only when both fail is FALSE cached.
			if(!pm.hasSystemFeature("android.hardware.touchscreen")){ tvDevice=Boolean.TRUE; return true; }
			Intent intent=getIntent(); if(intent!=null&&intent.hasCategory("android.intent.category.LEANBACK_LAUNCHER")){ tvDevice=Boolean.TRUE; return true; }
			tvDevice=Boolean.FALSE; return false; }
		tvDevice=Boolean.TRUE; return true; }
	/**
	 * Builds one script that finds the video#videoPlayer element. channelNext follows a next-item
	 * link, else seeks 30 seconds ahead capped at the duration; channelPrev follows a back link,
	 * else seeks 30 seconds back. With no video it clicks a play control. Otherwise play, pause, a
	 * 10-second seek or, for any other command, a toggle. E.g. seekBackward at 6 seconds gives
	 * max(0, -4) = 0.
	 */
	public final void sendMediaCommand(String command){ String script=new StringBuilder("(function(){var v = document.querySelector('video#videoPlayer');if ('channelNext' === '").append(command)
		.append("') {  var next = document.querySelector('.yt-related-list a.yt-video-card, .player-layout__sidebar a');  if (next && next.href) { window.location.assign(next.href); return; }  if (v && v.duration) { v.currentTime = Math.min(v.duration, v.currentTime + 30); return; }}if ('channelPrev' === '").append(command)
		.append("') {  var prev = document.querySelector('.yt-watch-back, .btn-back, a[href*=\"/live\"]');  if (prev && prev.href) { window.location.assign(prev.href); return; }  if (v) { v.currentTime = Math.max(0, v.currentTime - 30); return; }}if (!v) {  var btn = document.querySelector('.vjs-play-control, .plyr__control--overlaid, .play-btn');  if (btn) btn.click();  return;}")
		.append("play".equals(command)?"v.play().catch(function(){});":"pause".equals(command)?"v.pause();":"seekForward".equals(command)?"if (v.duration) v.currentTime = Math.min(v.duration, v.currentTime + 10);":"seekBackward".equals(command)?"v.currentTime = Math.max(0, v.currentTime - 10);":"if (v.paused || v.ended) { v.play().catch(function(){}); } else { v.pause(); }")
		.append("})()").toString(); webView.evaluateJavascript(script,null); }
	/**
	 * Builds the view tree in code and calls setContentView before configuring the WebView; TV
	 * detection here decides window flags, the extra button, text zoom, user agent and interfaces.
	 */
	@SuppressLint("SetJavaScriptEnabled") @Override public final void onCreate(Bundle state){ super.onCreate(state); Window w=getWindow(); w.setStatusBarColor(Color.rgb(8,11,24)); w.setNavigationBarColor(Color.rgb(8,11,24));
		// TV keeps the screen on for the whole session; on API 30 and later the insets helper
		// adjusts the window.
		if(isTvDevice()) w.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); if(Build.VERSION.SDK_INT>=30)WindowInsetsHelper.configureWindow(w);
		rootLayout=new FrameLayout(this); rootLayout.setBackgroundColor(Color.rgb(8,11,24));
		webView=new WebView(this); webView.setBackgroundColor(Color.rgb(8,11,24)); webView.setLayerType(View.LAYER_TYPE_HARDWARE,null); rootLayout.addView(webView,new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		// Thin bar pinned to the top edge with a maximum of 100, matching progress given as a
		// percentage.
		progressBar=new ProgressBar(this,null,android.R.attr.progressBarStyleHorizontal); progressBar.setMax(100); progressBar.setProgressTintList(ColorStateList.valueOf(Color.rgb(123,97,255)));
		rootLayout.addView(progressBar,new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,dp(3),Gravity.TOP));
		// The error panel starts hidden and sits centered over the WebView.
		errorPanel=new LinearLayout(this); errorPanel.setOrientation(LinearLayout.VERTICAL); errorPanel.setGravity(Gravity.CENTER); errorPanel.setPadding(dp(28),dp(28),dp(28),dp(28)); errorPanel.setBackgroundResource(R.drawable.error_panel_background); errorPanel.setVisibility(View.GONE);
		ImageView icon=new ImageView(this); icon.setImageResource(R.drawable.landerix_icon); icon.setScaleType(ImageView.ScaleType.CENTER_CROP); LinearLayout.LayoutParams il=new LinearLayout.LayoutParams(dp(82),dp(82));il.bottomMargin=dp(22); errorPanel.addView(icon,il);
		TextView title=new TextView(this); title.setText(R.string.connection_title); title.setTextColor(Color.WHITE); title.setTextSize(23); title.setGravity(Gravity.CENTER); title.setTypeface(Typeface.DEFAULT,Typeface.BOLD); errorPanel.addView(title);
		TextView message=new TextView(this); message.setText(R.string.connection_message); message.setTextColor(Color.rgb(154,164,180)); message.setTextSize(15); message.setGravity(Gravity.CENTER); LinearLayout.LayoutParams ml=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT); ml.topMargin=dp(10);ml.bottomMargin=dp(22); errorPanel.addView(message,ml);
		LinearLayout actions=new LinearLayout(this); actions.setOrientation(LinearLayout.HORIZONTAL); actions.setGravity(Gravity.CENTER);
		// Retry and, on TV only, Go home share one listener class, told apart by its second
		// constructor argument.
		retryButton=new Button(this); retryButton.setText(R.string.retry); retryButton.setTextColor(Color.WHITE); retryButton.setTextSize(15); retryButton.setAllCaps(false); retryButton.setFocusable(true); retryButton.setFocusableInTouchMode(true); retryButton.setBackgroundResource(R.drawable.retry_button_background); retryButton.setOnClickListener(new ButtonClickListener(this,0)); actions.addView(retryButton,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		if(isTvDevice()){ Button home=new Button(this); home.setText(R.string.go_home); home.setTextColor(Color.WHITE); home.setTextSize(15); home.setAllCaps(false); home.setFocusable(true); home.setFocusableInTouchMode(true); home.setBackgroundResource(R.drawable.retry_button_background); home.setOnClickListener(new ButtonClickListener(this,1)); LinearLayout.LayoutParams hl=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT); hl.leftMargin=dp(14); actions.addView(home,hl);} errorPanel.addView(actions,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		FrameLayout.LayoutParams el=new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT,Gravity.CENTER); el.leftMargin=dp(22); el.rightMargin=dp(22); rootLayout.addView(errorPanel,el); setContentView(rootLayout);
		// File access is off, content access on, mixed content in compatibility mode, and TV text
		// zoom is fixed at 100 so the system font scale does not resize the page. The user agent
		// ends like "<default> <suffix>1.5.0 (Manufacturer; Model)". Remote debugging follows the
		// debuggable flag.
		WebSettings s=webView.getSettings(); s.setJavaScriptEnabled(true); s.setDomStorageEnabled(true); s.setDatabaseEnabled(true); s.setMediaPlaybackRequiresUserGesture(false); s.setLoadsImagesAutomatically(true); s.setLoadWithOverviewMode(true); s.setUseWideViewPort(true); s.setSupportZoom(false); if(isTvDevice())s.setTextZoom(100); s.setBuiltInZoomControls(false); s.setDisplayZoomControls(false); s.setAllowFileAccess(false); s.setAllowContentAccess(true); s.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE); s.setSupportMultipleWindows(true); s.setUserAgentString(s.getUserAgentString()+" "+(isTvDevice()?TV_USER_AGENT_NAME:USER_AGENT_NAME)+APP_VERSION+" ("+android.os.Build.MANUFACTURER+"; "+android.os.Build.MODEL+")"); s.setNeedInitialFocus(true); webView.setFocusable(true); webView.setFocusableInTouchMode(true); webView.requestFocus(View.FOCUS_DOWN); WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags&ApplicationInfo.FLAG_DEBUGGABLE)!=0);
		// Third-party cookies are accepted for this WebView as well as first-party ones.
		CookieManager.getInstance().setAcceptCookie(true); CookieManager.getInstance().setAcceptThirdPartyCookies(webView,true);
		// LandeRixCast is exposed on every device, LandeRixVolume only on TV, where volume keys also
		// control the music stream.
		webView.setWebViewClient(new WebClient(this)); webView.setWebChromeClient(new ChromeClient(this)); webView.setDownloadListener(new DownloadListener(this)); webView.addJavascriptInterface(new CastInterface(this),"LandeRixCast"); if(isTvDevice())setVolumeControlStream(AudioManager.STREAM_MUSIC);
		if(isTvDevice()) webView.addJavascriptInterface(new VolumeInterface(this),"LandeRixVolume");
		// Binds the process to the active network when it reports internet capability; any failure
		// is ignored, and onDestroy undoes the binding.
		try{ ConnectivityManager m=(ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE); android.net.Network active=m.getActiveNetwork(); if(active!=null){ NetworkCapabilities c=m.getNetworkCapabilities(active); if(c!=null&&c.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET))m.bindProcessToNetwork(active); }}catch(Exception ignored){}
		// On API 33 and later, back is also delivered through a registered callback, which
		// onDestroy unregisters.
		if(Build.VERSION.SDK_INT>=33){ backCallback=new BackCallback(this); BackDispatchHelper.registerBackCallback(getOnBackInvokedDispatcher(),backCallback);}
		// castRunning stops a second start on the same instance. The Wi-Fi multicast lock lets
		// multicast packets reach the app; it is not reference-counted, so the single release in
		// onDestroy frees it.
		if(isTvDevice()&&!castRunning){ castRunning=true; WifiManager wm=(WifiManager)getApplicationContext().getSystemService(WIFI_SERVICE); multicastLock=wm.createMulticastLock("streambox-cast-receiver"); multicastLock.setReferenceCounted(false); multicastLock.acquire(); executor.execute(new NetworkTask(this,0));}
		// After recreation the saved WebView state is restored instead of reloading. A fresh start
		// loads the resolved URL and, only when a network is available, starts a background task
		// on a named thread.
		if(state!=null)webView.restoreState(state); else{ webView.loadUrl(resolveStartUrl(getIntent())); if(isNetworkAvailable())new Thread(new NetworkTask(this,3),"streambox-update-check").start(); }
	}
	/**
	 * setIntent makes getIntent return the new intent; the page is reloaded from it, but the
	 * cached TV decision does not change.
	 */
	@Override public final void onNewIntent(Intent i){super.onNewIntent(i); setIntent(i); webView.loadUrl(resolveStartUrl(i));}
	/**
	 * The WebView state is written into the bundle before the superclass saves its own.
	 */
	@Override public final void onSaveInstanceState(Bundle out){ webView.saveState(out); super.onSaveInstanceState(out); }
	@Override public final void onResume(){super.onResume();webView.onResume();}
	/**
	 * Cookies are flushed on pause so that they are written to storage while the activity is in
	 * the background.
	 */
	@Override public final void onPause(){webView.onPause();CookieManager.getInstance().flush();super.onPause();}
	/**
	 * Clears castRunning before closing castSocket, which makes any receive blocked on it throw.
	 * Fullscreen is closed and the clients are detached before the WebView is destroyed, and
	 * destruction comes last before the superclass call.
	 */
	@Override public final void onDestroy(){castRunning=false; if(castSocket!=null)castSocket.close(); if(multicastLock!=null&&multicastLock.isHeld())multicastLock.release(); executor.shutdownNow(); ((ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE)).bindProcessToNetwork(null); if(Build.VERSION.SDK_INT>=33&&backCallback!=null)getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback(backCallback); if(customView!=null)hideCustomView(); webView.stopLoading(); webView.setWebChromeClient(null); webView.setWebViewClient(null); webView.destroy(); super.onDestroy();}
	/**
	 * parseResult gives null for a cancelled or empty pick, and that null is still delivered, so
	 * the page's chooser always gets an answer.
	 */
	@Override public final void onActivityResult(int requestCode,int resultCode,Intent data){ super.onActivityResult(requestCode,resultCode,data); if(requestCode==INPUT_REQUEST&&filePathCallback!=null){ Uri[] results=WebChromeClient.FileChooserParams.parseResult(resultCode,data); filePathCallback.onReceiveValue(results); filePathCallback=null; } }
	/**
	 * Only the first grant is checked; the pending download runs or fails once and is then cleared
	 * either way.
	 */
	@Override public final void onRequestPermissionsResult(int requestCode,String[] permissions,int[] grants){ super.onRequestPermissionsResult(requestCode,permissions,grants); if(requestCode==STORAGE_REQUEST&&pendingDownload!=null){ if(grants.length>0&&grants[0]==PackageManager.PERMISSION_GRANTED)startDownload(pendingDownload); else Toast.makeText(this,R.string.download_failed,Toast.LENGTH_SHORT).show(); pendingDownload=null; } }
	/**
	 * On TV the page's remote handler gets Escape first and BackPressCallback receives the answer;
	 * elsewhere back goes straight to handleBack.
	 */
	@Override @SuppressWarnings("deprecation") public final void onBackPressed(){ if(isTvDevice()&&webView!=null)webView.evaluateJavascript("!!(window.LandeRixRemote && window.LandeRixRemote.handle('Escape'))",new BackPressCallback(this)); else handleBack(); }
}
