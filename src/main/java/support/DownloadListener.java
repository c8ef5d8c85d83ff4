/*
 * Receives each download the WebView starts, packs its details into DownloadParams and hands them
 * to the activity's startDownload, unless storage permission has to be asked for first.
 */
package support;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;

import com.landerix.app.MainActivity;

import download.DownloadParams;

/**
 * Below API 29 the public Downloads folder needs WRITE_EXTERNAL_STORAGE: without it the download
 * waits in pendingDownload until onRequestPermissionsResult.
 */
public class DownloadListener implements android.webkit.DownloadListener {
	public final MainActivity activity;
	public DownloadListener(MainActivity activity){ this.activity=activity; }
	@Override public final void onDownloadStart(String url,String userAgent,String contentDisposition,String mimeType,long contentLength){ DownloadParams params=new DownloadParams(url,userAgent,contentDisposition,mimeType);
		// STORAGE_REQUEST is the request code that lets onRequestPermissionsResult pick up
		// pendingDownload later. A second download that arrives before the answer replaces the
		// first one in pendingDownload.
		if(Build.VERSION.SDK_INT<29&&activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)!=PackageManager.PERMISSION_GRANTED){ activity.pendingDownload=params; activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},MainActivity.STORAGE_REQUEST); return; }
		activity.startDownload(params); }
}
