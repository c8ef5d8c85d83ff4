/*
 * Registers the given back callback with the dispatcher at default priority, so that API 33 back
 * gestures reach it.
 */
package support;

import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

public class BackDispatchHelper {
	public static void registerBackCallback(OnBackInvokedDispatcher dispatcher,OnBackInvokedCallback callback){ dispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT,callback); }
}
