/*
 * Runs the update check against a local HttpServer that returns a chosen versionCode, then looks
 * for the offer dialog. Taken together, the two tests fix the app's version code at 150: 151 is
 * offered and 150 is not.
 */
package com.landerix.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;

import com.sun.net.httpserver.HttpServer;

import support.NetworkTask;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class UpdateTest extends AppCase {
	/**
	 * Started by launchWithUpdate and stopped after each test so that its port is released.
	 */
	public HttpServer server;
	/** Serves the update answer for versionCode on 127.0.0.1, points update_url at it and launches. */
	public void launchWithUpdate(int versionCode) throws Exception { server=HttpServer.create(new InetSocketAddress("127.0.0.1",0),0); String base="http://127.0.0.1:"+server.getAddress().getPort();
		// For versionCode 151 the answer is
		// {"versionCode":151,"url":"<base>/download/streambox-151.apk"}, and the URL points back
		// at this server.
		byte[] answer=("{\"versionCode\":"+versionCode+",\"url\":\""+base+"/download/streambox-"+versionCode+".apk\"}").getBytes(StandardCharsets.UTF_8);
		// Port 0 lets the system pick a free port, which base reads back above.
		server.createContext("/api/android/update",exchange->{ exchange.sendResponseHeaders(200,answer.length); exchange.getResponseBody().write(answer); exchange.close(); }); server.start();
		setting(NetworkTask.UPDATE_PREF,"update_url",base+"/api/android/update"); launch();
		// Waits up to 10 s for the update-check thread to end. idle then runs the dialog that the
		// thread posted to the UI thread.
		for(Thread thread:Thread.getAllStackTraces().keySet())if(thread.getName().equals("streambox-update-check"))thread.join(10000); idle(); }
	@After public void stop(){ if(server!=null)server.stop(0); }

	/**
	 * Update starts one DownloadManager request for the APK URL from the answer.
	 */
	@Test public void newerVersionOffersTheApk() throws Exception { launchWithUpdate(151); AlertDialog dialog=ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("A new version of StreamBox is available.",shadowOf(dialog).getMessage()); dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); idle();
		DownloadManager downloads=(DownloadManager)activity.getSystemService(Context.DOWNLOAD_SERVICE); assertEquals(1,shadowOf(downloads).getRequestCount());
		assertTrue(shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString().endsWith("/download/streambox-151.apk")); }

	@Test public void sameVersionShowsNothing() throws Exception { launchWithUpdate(150); assertNull(ShadowAlertDialog.getLatestAlertDialog()); }
}
