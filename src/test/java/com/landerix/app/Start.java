package com.landerix.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import support.NetworkTask;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the app under Robolectric as Android launches it (see README): -Dlink=URL opens a link,
 * -Dtv=true starts a TV, -Dupdate=URL points the update check at the stand-in update server.
 */
public class Start extends AppCase {
	@Test public void start() throws InterruptedException { boolean tv=Boolean.getBoolean("tv"); String link=System.getProperty("link");
		if(tv)RuntimeEnvironment.setQualifiers("+television"); setting(NetworkTask.UPDATE_PREF,"update_url",System.getProperty("update","http://127.0.0.1:8642/api/android/update"));
		launch(link==null?new Intent(Intent.ACTION_MAIN).addCategory(tv?Intent.CATEGORY_LEANBACK_LAUNCHER:Intent.CATEGORY_LAUNCHER):new Intent(Intent.ACTION_VIEW,Uri.parse(link)));
		for(int i=0;i<30;i++){ Thread.sleep(100); idle(); }
		System.out.println("loaded: "+shadowOf(activity.webView).getLastLoadedUrl()+"\nuser agent: "+activity.webView.getSettings().getUserAgentString());
		AlertDialog dialog=ShadowAlertDialog.getLatestAlertDialog(); if(dialog!=null&&dialog.isShowing())System.out.println("dialog: "+shadowOf(dialog).getTitle()+": "+shadowOf(dialog).getMessage()); }
}
