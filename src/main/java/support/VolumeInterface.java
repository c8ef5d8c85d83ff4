/*
 * Lets page script raise, lower and read the music stream volume through the system AudioManager,
 * and shows the system volume panel on each step.
 */
package support;

import android.content.Context;
import android.media.AudioManager;
import android.webkit.JavascriptInterface;

import com.landerix.app.MainActivity;

/**
 * LandeRixVolume on TV: the page steps the music stream and reads its level in percent.
 */
public class VolumeInterface {
	public final AudioManager audio;
	public VolumeInterface(MainActivity activity){ audio=(AudioManager)activity.getSystemService(Context.AUDIO_SERVICE); }
	@JavascriptInterface public void volumeUp(){ audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,AudioManager.ADJUST_RAISE,AudioManager.FLAG_SHOW_UI); }
	@JavascriptInterface public void volumeDown(){ audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,AudioManager.ADJUST_LOWER,AudioManager.FLAG_SHOW_UI); }
	/**
	 * The level is rounded to a whole percent: 7 of 15 gives 100*7/15 = 46.7, so 47. A maximum of
	 * 0 gives 0 and avoids dividing by zero.
	 */
	@JavascriptInterface public int getVolume(){ int max=audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC); return max>0?Math.round(100f*audio.getStreamVolume(AudioManager.STREAM_MUSIC)/max):0; }
}
