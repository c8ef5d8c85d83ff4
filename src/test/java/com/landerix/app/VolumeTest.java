/*
 * Checks under Robolectric that the activity's web view gets the LandeRixVolume JavaScript bridge
 * with the television qualifier but not without it, and that the bridge steps the music stream one
 * level at a time and reports it as a rounded percentage of the stream maximum.
 */
package com.landerix.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;

import org.junit.Test;
import org.robolectric.annotation.Config;

import support.VolumeInterface;

public class VolumeTest extends AppCase {
	@Config(qualifiers="television") @Test public void tvPageStepsTheMusicVolume(){ launch(); VolumeInterface volume=(VolumeInterface)shadowOf(activity.webView).getJavascriptInterface("LandeRixVolume");
		AudioManager audio=(AudioManager)activity.getSystemService(Context.AUDIO_SERVICE); audio.setStreamVolume(AudioManager.STREAM_MUSIC,5,0); int max=audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// getVolume is expected to equal round(level*100/max); with level 5 and a maximum of 15
		// that is 33.
		assertEquals(Math.round(500f/max),volume.getVolume()); volume.volumeUp(); volume.volumeUp(); assertEquals(7,audio.getStreamVolume(AudioManager.STREAM_MUSIC)); assertEquals(Math.round(700f/max),volume.getVolume());
		// Pressing up max times from level 6 overshoots the top, so a result of exactly 100 shows
		// the level stops at the maximum.
		volume.volumeDown(); assertEquals(6,audio.getStreamVolume(AudioManager.STREAM_MUSIC)); for(int i=0;i<max;i++)volume.volumeUp(); assertEquals(100,volume.getVolume()); }

	@Test public void phonePageHasNoVolumeBridge(){ launch(); assertNull(shadowOf(activity.webView).getJavascriptInterface("LandeRixVolume")); }
}
