package support;

import android.view.Window;
import android.view.WindowInsetsController;

/**
 * API 30 and later: the page stays between the system bars, whose icons are light on the dark bars.
 * Called before setContentView, so the controller is taken from the decor view, which this creates.
 */
public class WindowInsetsHelper {
	public static void configureWindow(Window window){ window.setDecorFitsSystemWindows(true); window.getDecorView().getWindowInsetsController().setSystemBarsAppearance(0,WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS|WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS); }
}
