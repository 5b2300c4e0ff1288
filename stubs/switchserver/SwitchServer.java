// Stand-in for the remote switch server that the app's HostList names (it can't be had here): it
// answers checkIpStatus and download/verify over HTTPS on port 5681, and allowDownload is true
// when the settings file lists the posted packageName with the posted type among its types. Its
// self-signed certificate for host1.example and host2.example is in stubs/switch.p12, which the
// test runs also take as the JVM's trust store.
// Start: java -cp target/classes switchserver.SwitchServer [settings file, default stubs/switch.properties]
package switchserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class SwitchServer {

	public static final int PORT = 5681;

	public static void main(String[] args) throws Exception {
		start(args.length > 0 ? args[0] : "stubs/switch.properties");
		System.out.println("switch server on port " + PORT);
	}

	private static final String KEY_STORE = "stubs/switch.p12";
	private static final char[] KEY_STORE_PASSWORD = "switchserver".toCharArray();

	public static HttpServer start(String settingsFile) throws Exception {
		final Properties settings = new Properties();
		try (FileReader reader = new FileReader(settingsFile)) {
			settings.load(reader);
		}
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(KEY_STORE)) {
			keys.load(in, KEY_STORE_PASSWORD);
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, KEY_STORE_PASSWORD);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keyManagers.getKeyManagers(), null, null);
		HttpsServer server = HttpsServer.create(new InetSocketAddress(PORT), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls));
		server.createContext("/checkIpStatus", exchange -> answer(exchange, "{\"ret\":0,\"msg\":\"ok\"}"));
		server.createContext("/download/verify", exchange -> {
			Map<String, String> params = form(exchange.getRequestBody());
			String types = settings.getProperty(String.valueOf(params.get("packageName")), "");
			boolean allow = Arrays.asList(types.split(",")).contains(params.get("type"));
			answer(exchange, "{\"ret\":0,\"msg\":\"ok\",\"result\":{\"allowDownload\":" + allow + "}}");
		});
		server.start();
		return server;
	}

	private static Map<String, String> form(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1; ) {
			bytes.write(buffer, 0, n);
		}
		Map<String, String> params = new HashMap<>();
		for (String pair : bytes.toString("UTF-8").split("&")) {
			String[] parts = pair.split("=", 2);
			if (parts.length == 2) {
				params.put(URLDecoder.decode(parts[0], "UTF-8"), URLDecoder.decode(parts[1], "UTF-8"));
			}
		}
		return params;
	}

	private static void answer(HttpExchange exchange, String json) throws IOException {
		byte[] body = json.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
