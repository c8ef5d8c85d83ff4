package com.landerix.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import support.NetworkTask;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Launches MainActivity as Android does, with the update check and the cast address kept on this
 * machine, and closes it after each test so that the cast port is free again.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
	public ActivityController<MainActivity> controller;
	public MainActivity activity;
	@Before public final void settings(){ setting(NetworkTask.UPDATE_PREF,"update_url","http://127.0.0.1:9/api/android/update"); setting(MainActivity.CAST_PAIRING_PREF,"cast_address","127.0.0.1"); }
	public final void setting(String file,String key,String value){ RuntimeEnvironment.getApplication().getSharedPreferences(file,Context.MODE_PRIVATE).edit().putString(key,value).commit(); }
	public final MainActivity launch(Intent intent){ controller=Robolectric.buildActivity(MainActivity.class,intent).setup(); return activity=controller.get(); }
	public final MainActivity launch(){ return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)); }
	public final void idle(){ shadowOf(Looper.getMainLooper()).idle(); }
	@After public final void close(){ if(activity!=null&&!activity.isDestroyed())controller.pause().stop().destroy(); }
}
