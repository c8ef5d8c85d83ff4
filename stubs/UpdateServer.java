// Stand-in for the StreamBox site's update service, which can't be had here: it serves the newest
// streambox-<versionCode>.apk of a folder on 127.0.0.1. Run: java stubs/UpdateServer.java PORT FOLDER
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UpdateServer {
	static final Pattern APK = Pattern.compile("streambox-(\\d+)\\.apk");
	public static void main(String[] args) throws IOException {
		File folder = new File(args[1]);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		// {"versionCode":N,"url":...} for the highest N in the folder, 404 when it holds none
		server.createContext("/api/android/update", exchange -> {
			long newest = -1;
			String[] names = folder.list();
			for (String name : names == null ? new String[0] : names) { Matcher m = APK.matcher(name); if (m.matches()) newest = Math.max(newest, Long.parseLong(m.group(1))); }
			if (newest < 0) { send(exchange, 404, "application/json", "{}".getBytes(StandardCharsets.UTF_8)); return; }
			String url = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/download/streambox-" + newest + ".apk";
			send(exchange, 200, "application/json", ("{\"versionCode\":" + newest + ",\"url\":\"" + url + "\"}").getBytes(StandardCharsets.UTF_8));
		});
		server.createContext("/download/", exchange -> {
			String name = exchange.getRequestURI().getPath().substring("/download/".length());
			File apk = new File(folder, name);
			if (!APK.matcher(name).matches() || !apk.isFile()) send(exchange, 404, "text/plain", new byte[0]);
			else send(exchange, 200, "application/vnd.android.package-archive", Files.readAllBytes(apk.toPath()));
		});
		server.start();
		System.out.println("update server on http://127.0.0.1:" + args[0] + "/api/android/update for " + folder.getAbsolutePath());
	}
	static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) exchange.getResponseBody().write(body);
		exchange.close();
	}
}
