package support;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.landerix.app.MainActivity;
import com.landerix.app.R;

import download.DownloadParams;

import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity's network work off the UI thread, picked by which: 0 is the TV's cast receiver,
 * 3 the update check.
 */
public class NetworkTask implements Runnable {
	public static final int CAST_PORT = 47800;
	public static final String UPDATE_PREF = "landerix_update";
	public static final String UPDATE_URL = "https://streambox.example/api/android/update";
	public final MainActivity activity;
	public final int which;
	public NetworkTask(MainActivity activity,int which){ this.activity=activity; this.which=which; }
	@Override public final void run(){ if(which==0)receiveCasts(); else if(which==3)checkUpdate(); }
	/**
	 * A datagram such as {"code":"004271","url":"https://streambox.example/watch/42"} whose code is
	 * the pairing code opens its link as a VIEW intent would and is answered "ok"; any other is
	 * answered "denied". Closing castSocket, or a port already taken, ends the receiver quietly.
	 */
	public final void receiveCasts(){ try(DatagramSocket socket=new DatagramSocket(CAST_PORT)){ activity.castSocket=socket; byte[] buffer=new byte[4096];
		while(activity.castRunning){ DatagramPacket packet=new DatagramPacket(buffer,buffer.length); socket.receive(packet); String reply="denied";
			try{ JSONObject cast=new JSONObject(new String(buffer,0,packet.getLength(),StandardCharsets.UTF_8)); if(activity.getPairingCode().equals(cast.optString("code"))){ String url=activity.resolveStartUrl(new Intent(Intent.ACTION_VIEW,Uri.parse(cast.optString("url")))); activity.runOnUiThread(()->activity.webView.loadUrl(url)); reply="ok"; } }catch(JSONException e){}
			byte[] answer=reply.getBytes(StandardCharsets.UTF_8); socket.send(new DatagramPacket(answer,answer.length,packet.getSocketAddress())); } }catch(IOException e){} }
	/**
	 * The update address answers {"versionCode":151,"url":"..."}; only a newer version code asks
	 * the user. Any failure shows nothing.
	 */
	public final void checkUpdate(){ try{ HttpURLConnection connection=(HttpURLConnection)new URL(activity.getSharedPreferences(UPDATE_PREF,Context.MODE_PRIVATE).getString("update_url",UPDATE_URL)).openConnection(); connection.setConnectTimeout(15000); connection.setReadTimeout(15000);
		try{ if(connection.getResponseCode()!=HttpURLConnection.HTTP_OK)return; JSONObject update; try(InputStream in=connection.getInputStream()){ update=new JSONObject(new Scanner(in,"UTF-8").useDelimiter("\\A").next()); }
			if(update.getLong("versionCode")<=activity.getAppVersionCode())return; String url=update.getString("url");
			activity.runOnUiThread(()->{ if(!activity.isFinishing())new AlertDialog.Builder(activity,android.R.style.Theme_DeviceDefault_Dialog_Alert).setTitle(R.string.app_name).setMessage("A new version of StreamBox is available.").setPositiveButton("Update",(dialog,button)->activity.startDownload(new DownloadParams(url,null,null,"application/vnd.android.package-archive"))).setNegativeButton("Later",null).show(); });
		}finally{ connection.disconnect(); } }catch(Exception e){} }
}
