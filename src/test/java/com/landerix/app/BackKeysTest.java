/*
 * Checks how Back and key presses travel through MainActivity. On a phone, Back leaves fullscreen
 * first, then goes back in history, then closes the app. On a TV, Back and remote keys are offered
 * to the page script first, and only the page's answer decides whether native handling or the exit
 * dialog follows. Media keys become player script on the page.
 */
package com.landerix.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

public class BackKeysTest extends AppCase {
	/**
	 * Robolectric's shadow of the app WebView, used to set canGoBack and read the script the
	 * activity evaluated.
	 */
	public ShadowWebView page(){ return shadowOf(activity.webView); }

	/**
	 * The empty lambda stands in as the fullscreen view's CustomViewCallback. Each Back is checked
	 * to do exactly one step: leave fullscreen, then goBack once while history exists, and only
	 * then finish through the API 33 callback.
	 */
	@Test public void backOnPhoneLeavesFullscreenThenHistoryThenCloses(){ launch(); page().getWebChromeClient().onShowCustomView(new View(activity),()->{});
		activity.onBackPressed(); assertNull(activity.customView); assertFalse(activity.isFinishing());
		page().setCanGoBack(true); activity.onBackPressed(); assertEquals(1,page().getGoBackInvocations()); assertFalse(activity.isFinishing());
		page().setCanGoBack(false); activity.backCallback.onBackInvoked(); assertTrue(activity.isFinishing()); }

	/**
	 * The page answering "true" to Escape means it handled Back itself, so no dialog appears. An
	 * answer of "null" lets handleBack run, which shows the exit dialog after the looper idles.
	 */
	@Config(qualifiers="television") @Test public void backOnTvAsksThePageThenConfirmsExit(){ launch();
		activity.onBackPressed(); assertTrue(page().getLastEvaluatedJavascript().contains("LandeRixRemote.handle('Escape')")); page().getLastEvaluatedJavascriptCallback().onReceiveValue("true");
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		activity.onBackPressed(); page().getLastEvaluatedJavascriptCallback().onReceiveValue("null"); idle();
		AlertDialog dialog=ShadowAlertDialog.getLatestAlertDialog(); assertEquals("Do you want to exit StreamBox?",shadowOf(dialog).getMessage()); assertFalse(activity.isFinishing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); idle(); assertTrue(activity.isFinishing()); }

	/**
	 * A DPAD_DOWN down/up pair is consumed by the activity and sent to the page as ArrowDown.
	 */
	@Config(qualifiers="television") @Test public void remoteKeysGoToThePageFirst(){ launch(); List<String> delivered=new ArrayList<>(); KeyEvent down=new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_DPAD_DOWN);
		// Robolectric's WebView takes no focus and no keys, so the root layout stands in as the focused view that native keys reach.
		activity.rootLayout.setFocusable(true); assertTrue(activity.rootLayout.requestFocus()); activity.rootLayout.setOnKeyListener((view,code,event)->delivered.add(event.getAction()+"/"+code)&&false);
		assertTrue(activity.dispatchKeyEvent(down)); assertTrue(activity.dispatchKeyEvent(KeyEvent.changeAction(down,KeyEvent.ACTION_UP))); assertTrue(page().getLastEvaluatedJavascript().contains("handle(\"ArrowDown\")"));
		// When the page answers "false", the root layout receives both events as action/keycode
		// pairs: 0/20 for the down and 1/20 for the up.
		page().getLastEvaluatedJavascriptCallback().onReceiveValue("false"); assertEquals("[0/20, 1/20]",delivered.toString()); ValueCallback<String> last=page().getLastEvaluatedJavascriptCallback();
		// A repeated Enter is consumed but leaves the last script callback unchanged, whereas a
		// repeated arrow key in the next line reaches the page again.
		assertTrue(activity.dispatchKeyEvent(KeyEvent.changeTimeRepeat(new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_ENTER),1,1))); assertSame(last,page().getLastEvaluatedJavascriptCallback());
		activity.dispatchKeyEvent(KeyEvent.changeTimeRepeat(down,1,1)); assertNotSame(last,page().getLastEvaluatedJavascriptCallback()); }

	@Test public void mediaKeysDriveThePagePlayer(){ launch();
		// Each row pairs a media key with a fragment of the script it has to produce. CHANNEL_DOWN
		// maps to channelPrev, and fast forward and rewind move currentTime by 10 seconds.
		Object[][] keys={{KeyEvent.KEYCODE_MEDIA_PLAY,"v.play()"},{KeyEvent.KEYCODE_MEDIA_PAUSE,"}v.pause();"},{KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE,"if (v.paused || v.ended)"},
			{KeyEvent.KEYCODE_MEDIA_NEXT,"if ('channelNext' === 'channelNext')"},{KeyEvent.KEYCODE_CHANNEL_DOWN,"if ('channelPrev' === 'channelPrev')"},{KeyEvent.KEYCODE_MEDIA_FAST_FORWARD,"v.currentTime + 10"},{KeyEvent.KEYCODE_MEDIA_REWIND,"v.currentTime - 10"}};
		for(Object[] key:keys){ assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,(Integer)key[0]))); assertTrue(key[1].toString(),page().getLastEvaluatedJavascript().contains((String)key[1])); } }
}
