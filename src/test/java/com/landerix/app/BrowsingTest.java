/*
 * Drives the activity's WebView clients by calling their callbacks directly, since Robolectric's
 * WebView loads nothing. The tests cover the progress bar, the main-frame error panel with its two
 * buttons, new windows, fullscreen video, the file chooser with its one-answer rule, downloads
 * with a denied storage permission, and the window's system-bar setup.
 */
package com.landerix.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.webkit.WebViewFactory;
import android.webkit.WebViewFactoryProvider;

import download.DownloadParams;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import support.WindowInsetsHelper;

public class BrowsingTest extends AppCase {
	/**
	 * The WebChromeClient the activity installed on its WebView.
	 */
	public WebChromeClient chrome(){ return shadowOf(activity.webView).getWebChromeClient(); }
	/**
	 * Builds an interface instance whose every method returns answer. A WebResourceRequest built
	 * with false or true therefore reports a subframe or a main-frame request.
	 */
	public <T> T proxy(Class<T> type,Object answer){ return type.cast(Proxy.newProxyInstance(getClass().getClassLoader(),new Class<?>[]{type},(proxy,method,args)->answer)); }
	/**
	 * Fixed chooser parameters whose createIntent asks for content of any type, so the activity
	 * has an intent to start.
	 */
	public WebChromeClient.FileChooserParams chooser=new WebChromeClient.FileChooserParams(){ public int getMode(){ return MODE_OPEN; } public String[] getAcceptTypes(){ return null; } public boolean isCaptureEnabled(){ return false; }
		public CharSequence getTitle(){ return null; } public String getFilenameHint(){ return null; } public Intent createIntent(){ return new Intent(Intent.ACTION_GET_CONTENT).setType("*/*"); } };

	/**
	 * At 40 the bar shows 40 and stays visible; at 100 it is hidden.
	 */
	@Test public void progressBarFollowsThePage(){ launch(); chrome().onProgressChanged(activity.webView,40);
		assertEquals(40,activity.progressBar.getProgress()); assertEquals(View.VISIBLE,activity.progressBar.getVisibility());
		chrome().onProgressChanged(activity.webView,100); assertEquals(View.GONE,activity.progressBar.getVisibility()); }

	/**
	 * A subframe error is ignored, so the panel stays hidden after onPageFinished. A main-frame
	 * error sets failed, which keeps the panel showing even though onPageFinished follows.
	 */
	@Config(qualifiers="television") @Test public void mainFrameErrorShowsThePanelWithRetryAndHome(){ launch(new Intent(Intent.ACTION_VIEW,Uri.parse("https://streambox.example/watch/3"))); WebView web=activity.webView; WebViewClient client=shadowOf(web).getWebViewClient(); String url="https://streambox.example/watch/3";
		client.onPageStarted(web,url,null); client.onReceivedError(web,proxy(WebResourceRequest.class,false),null); client.onPageFinished(web,url); assertEquals(View.GONE,activity.errorPanel.getVisibility());
		client.onPageStarted(web,url,null); client.onReceivedError(web,proxy(WebResourceRequest.class,true),null); client.onPageFinished(web,url);
		// Retry takes focus so that a TV remote can reach it at once.
		assertEquals(View.VISIBLE,activity.errorPanel.getVisibility()); assertEquals(View.GONE,web.getVisibility()); assertTrue(activity.retryButton.hasFocus());
		// Retry reloads once, and the next clean start and finish hides the panel again. The
		// panel's second child is Go home, which on a TV loads the /tv start page.
		activity.retryButton.performClick(); assertEquals(1,shadowOf(web).getReloadInvocations()); client.onPageStarted(web,url,null); client.onPageFinished(web,url);
		assertEquals(View.GONE,activity.errorPanel.getVisibility()); assertEquals(View.VISIBLE,web.getVisibility());
		((ViewGroup)activity.retryButton.getParent()).getChildAt(1).performClick(); assertEquals("https://streambox.example/tv",shadowOf(web).getLastLoadedUrl()); }

	/**
	 * The transport is wrapped in a main-looper message, as WebView would send it. After
	 * sendToTarget, the transport holds the popup WebView. Its first page start redirects the URL
	 * into the app WebView.
	 */
	@Test public void newWindowOpensInTheAppWebView(){ launch(); WebView.WebViewTransport transport=activity.webView.new WebViewTransport();
		assertTrue(chrome().onCreateWindow(activity.webView,false,true,Message.obtain(new Handler(Looper.getMainLooper()),0,transport)));
		WebView window=transport.getWebView(); shadowOf(window).getWebViewClient().onPageStarted(window,"https://streambox.example/watch/9",null);
		assertEquals("https://streambox.example/watch/9",shadowOf(activity.webView).getLastLoadedUrl()); }

	/**
	 * The second fullscreen view is refused: its own callback fires once and it never gets a
	 * parent, while the first view covers the hidden page.
	 */
	@Test public void fullscreenVideoCoversThePageOnceAndRestoresIt(){ launch(); View video=new View(activity), second=new View(activity); int[] hidden=new int[2];
		chrome().onShowCustomView(video,()->hidden[0]++); chrome().onShowCustomView(second,()->hidden[1]++);
		assertSame(video,activity.customView); assertSame(activity.rootLayout,video.getParent()); assertNull(second.getParent()); assertEquals(1,hidden[1]); assertEquals(View.GONE,activity.webView.getVisibility());
		int flags=WindowManager.LayoutParams.FLAG_FULLSCREEN|WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON; assertEquals(flags,activity.getWindow().getAttributes().flags&flags);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE,activity.getRequestedOrientation());
		// Hiding calls the first view's callback once, removes the view, clears both window flags
		// and restores the orientation saved before fullscreen, which here is UNSPECIFIED.
		chrome().onHideCustomView(); assertNull(activity.customView); assertNull(video.getParent()); assertEquals(1,hidden[0]); assertEquals(View.VISIBLE,activity.webView.getVisibility());
		assertEquals(0,activity.getWindow().getAttributes().flags&flags); assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED,activity.getRequestedOrientation()); }

	/**
	 * Opening a second chooser answers the first callback with null, so answers holds one null
	 * while the chooser intent is started with INPUT_REQUEST.
	 */
	@Test public void fileChooserAnswersThePageOnce(){ launch(); List<Uri[]> answers=new ArrayList<>(); Uri picked=Uri.parse("content://media/7");
		chrome().onShowFileChooser(activity.webView,answers::add,chooser); chrome().onShowFileChooser(activity.webView,answers::add,chooser);
		assertEquals(1,answers.size()); assertNull(answers.get(0)); assertEquals(MainActivity.INPUT_REQUEST,shadowOf(activity).getNextStartedActivityForResult().requestCode);
		// Robolectric has no WebView provider, whose statics parse the chooser's result: this one answers with the picked file.
		WebViewFactoryProvider.Statics statics=proxy(WebViewFactoryProvider.Statics.class,new Uri[]{picked}); ReflectionHelpers.setStaticField(WebViewFactory.class,"sProviderInstance",proxy(WebViewFactoryProvider.class,statics));
		// The provider is reset in finally so that later tests never see the proxy. The picked Uri
		// goes to the second callback, and filePathCallback is cleared.
		try{ activity.onActivityResult(MainActivity.INPUT_REQUEST,Activity.RESULT_OK,new Intent().setData(picked)); }finally{ ReflectionHelpers.setStaticField(WebViewFactory.class,"sProviderInstance",null); }
		assertArrayEquals(new Uri[]{picked},answers.get(1)); assertNull(activity.filePathCallback);
		// With checkActivities on, starting the chooser throws ActivityNotFoundException, so the
		// third callback gets null at once and no callback stays pending.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); chrome().onShowFileChooser(activity.webView,answers::add,chooser); assertEquals(3,answers.size()); assertNull(answers.get(2)); assertNull(activity.filePathCallback); }

	/**
	 * A download with permission in place reaches DownloadManager as one request and toasts
	 * "Download started".
	 */
	@Test public void downloadsGoToDownloadManagerUnlessStorageIsDenied(){ launch(); DownloadManager downloads=(DownloadManager)activity.getSystemService(Activity.DOWNLOAD_SERVICE);
		shadowOf(activity.webView).getDownloadListener().onDownloadStart("https://streambox.example/files/movie.mp4","Agent","attachment; filename=\"movie.mp4\"","video/mp4",10);
		assertEquals(1,shadowOf(downloads).getRequestCount()); assertEquals("Download started",ShadowToast.getTextOfLatestToast());
		// A denied answer for a parked download drops it and toasts "Download failed", and the
		// request count stays at 1.
		activity.pendingDownload=new DownloadParams("https://streambox.example/files/movie.mp4",null,null,null); activity.onRequestPermissionsResult(MainActivity.STORAGE_REQUEST,new String[0],new int[]{PackageManager.PERMISSION_DENIED});
		assertNull(activity.pendingDownload); assertEquals("Download failed",ShadowToast.getTextOfLatestToast()); assertEquals(1,shadowOf(downloads).getRequestCount()); }

	/**
	 * The window is first put into the opposite state, with no system-window fitting and light bar
	 * icons, so that configureWindow has to change both settings.
	 */
	@Test public void windowKeepsThePageBetweenDarkBars(){ launch(); int light=WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS|WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS;
		activity.getWindow().setDecorFitsSystemWindows(false); activity.getWindow().getInsetsController().setSystemBarsAppearance(light,light); WindowInsetsHelper.configureWindow(activity.getWindow());
		assertTrue(activity.getWindow().decorFitsSystemWindows()); assertEquals(0,activity.getWindow().getInsetsController().getSystemBarsAppearance()&light); }
}
