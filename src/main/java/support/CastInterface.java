package support;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.landerix.app.MainActivity;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * LandeRixCast: a TV page shows its pairing code, and a phone page sends a link to the TV with
 * that code. The cast address is the setting cast_address, a broadcast by default.
 */
public class CastInterface {
	public final MainActivity activity;
	public CastInterface(MainActivity activity){ this.activity=activity; }
	@JavascriptInterface public String getPairingCode(){ return activity.getPairingCode(); }
	@JavascriptInterface public boolean cast(String code,String url){ try(DatagramSocket socket=new DatagramSocket()){ socket.setBroadcast(true); socket.setSoTimeout(3000); byte[] data=new JSONObject().put("code",code).put("url",url).toString().getBytes(StandardCharsets.UTF_8);
		socket.send(new DatagramPacket(data,data.length,InetAddress.getByName(activity.getSharedPreferences(MainActivity.CAST_PAIRING_PREF,Context.MODE_PRIVATE).getString("cast_address","255.255.255.255")),NetworkTask.CAST_PORT));
		byte[] buffer=new byte[16]; DatagramPacket answer=new DatagramPacket(buffer,buffer.length); socket.receive(answer); return "ok".equals(new String(buffer,0,answer.getLength(),StandardCharsets.UTF_8)); }catch(IOException|JSONException e){ return false; } }
}
