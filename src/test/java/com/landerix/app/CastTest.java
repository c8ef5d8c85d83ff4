package com.landerix.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.annotation.Config;

import support.CastInterface;

/**
 * The whole class runs as a television because the cast receiver is the TV's.
 */
@Config(qualifiers="television")
public class CastTest extends AppCase {
	/** The page's LandeRixCast, once the receiver that onCreate started holds its port. */
	public CastInterface cast() throws InterruptedException { for(int i=0;i<250&&activity.castSocket==null;i++)Thread.sleep(20); assertNotNull("cast receiver bound",activity.castSocket); return (CastInterface)shadowOf(activity.webView).getJavascriptInterface("LandeRixCast"); }

	/**
	 * A matching code returns true once the receiver replies "ok". After idle, the link is loaded,
	 * with its host turned into the one resolveStartUrl yields.
	 */
	@Test public void castWithThePairingCodeOpensTheLink() throws Exception { launch();
		assertTrue(cast().cast(activity.getPairingCode(),"https://bd.streambox.example/watch/42")); idle();
		assertEquals("https://streambox.example/watch/42",shadowOf(activity.webView).getLastLoadedUrl()); }

	@Test public void castWithAnotherCodeIsDenied() throws Exception { launch(); String code=activity.getPairingCode();
		// Only the first digit is swapped, 1 to 2 and anything else to 1, so "004271" becomes
		// "104271", which always differs from the real code. The page stays on /tv.
		assertFalse(cast().cast((code.charAt(0)=='1'?"2":"1")+code.substring(1),"https://streambox.example/watch/42")); idle();
		assertEquals("https://streambox.example/tv",shadowOf(activity.webView).getLastLoadedUrl()); }

	/**
	 * A stored four-digit value still yields a six-digit code, and a relaunch returns the same
	 * code.
	 */
	@Test public void pairingCodeIsSixDigitsAndStaysAcrossLaunches() throws Exception { setting(MainActivity.CAST_PAIRING_PREF,"pairing_code","4271"); launch();
		String code=cast().getPairingCode(); assertTrue(code,code.matches("\\d{6}")); close(); launch(); assertEquals(code,cast().getPairingCode()); }

	@Test public void destroyStopsTheReceiverSoALaterLaunchCanBind() throws Exception { launch(); cast(); close();
		// Destroy clears castRunning and releases the multicast lock, so the next launch binds the
		// port again and a cast succeeds.
		assertFalse(activity.castRunning); assertFalse(activity.multicastLock.isHeld()); launch(); assertTrue(cast().cast(activity.getPairingCode(),"https://streambox.example/watch/5")); }
}
