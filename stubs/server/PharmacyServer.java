/*
 * Stand-in for the pharmacy's server that the app talks to over https, which can't be had here.
 * It serves, on 127.0.0.1:443, the hosts www.pharmacy-app.example and www.app-site.example:
 *   GET  /demo/mvc/api/store/{code}  "0" while the store takes prescriptions, else "1" (stores.txt)
 *   POST /demo/mvc/api/recept        records the reception in receptions/ under the run folder
 *   POST /demo/mvc/Upload.ashx       stores the Filedata image beside its reception
 *   POST /demo/mvc/api/mailtest      writes the test mail it would send into outbox/
 * Run with the JDK's source launcher:
 *   java stubs/server/PharmacyServer.java init  RUN_FOLDER PASSWORD   (certificate, trust store, hosts file)
 *   java stubs/server/PharmacyServer.java serve RUN_FOLDER PASSWORD
 * A client JVM reaches it with -Djdk.net.hosts.file=RUN_FOLDER/hosts and
 * -Djavax.net.ssl.trustStore=RUN_FOLDER/truststore.p12 (password PASSWORD).
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Runs in one of two modes picked by the first argument: init calls the JDK's keytool to make the
 * key pair and trust store, unless server.p12 already exists, and rewrites the hosts file; any
 * other mode loads stores.txt into the stores map and server.p12, then routes every request to
 * handle. handle dispatches on the Host header, with its port stripped, and the path. A
 * reception's folder is named from TEL, StoreCode and ReceptDateTime, so an upload is kept only
 * after its reception was posted with the same three fields; images are numbered from image1.jpg.
 */
public class PharmacyServer {

	static final String PHARMACY_HOST = "www.pharmacy-app.example";
	static final String SITE_HOST = "www.app-site.example";

	static Path run;
	static Map<String, String> stores = new LinkedHashMap<>();

	public static void main(String[] args) throws Exception {
		run = Paths.get(args[1]);
		String password = args[2];
		if (args[0].equals("init")) {
			init(password);
			return;
		}
		for (String line : Files.readAllLines(Paths.get("stubs/server/stores.txt"))) {
			String[] f = line.trim().split("\\s+");
			if (f.length == 2 && !line.startsWith("#")) {
				stores.put(f[0], f[1]);
			}
		}
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(run.resolve("server.p12").toFile())) {
			ks.load(in, password.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, password.toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);

		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", PharmacyServer::handle);
		server.start();
		System.out.println("pharmacy stand-in: serving https on 127.0.0.1:443, run folder " + run);
	}

	/** Makes the key pair for both host names, the client's trust store and its hosts file. */
	static void init(String password) throws Exception {
		Files.createDirectories(run);
		if (!Files.exists(run.resolve("server.p12"))) {
			keytool("-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
					"-dname", "CN=" + PHARMACY_HOST, "-ext", "san=dns:" + PHARMACY_HOST + ",dns:" + SITE_HOST,
					"-storetype", "PKCS12", "-keystore", run.resolve("server.p12").toString(),
					"-storepass", password, "-keypass", password);
			keytool("-exportcert", "-alias", "stub", "-keystore", run.resolve("server.p12").toString(),
					"-storepass", password, "-file", run.resolve("server.cer").toString());
			keytool("-importcert", "-noprompt", "-alias", "stub", "-file", run.resolve("server.cer").toString(),
					"-storetype", "PKCS12", "-keystore", run.resolve("truststore.p12").toString(),
					"-storepass", password);
		}
		Files.write(run.resolve("hosts"), ("127.0.0.1 " + PHARMACY_HOST + " " + SITE_HOST + "\n").getBytes());
	}

	static void keytool(String... args) throws Exception {
		String[] cmd = new String[args.length + 1];
		cmd[0] = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
		System.arraycopy(args, 0, cmd, 1, args.length);
		if (new ProcessBuilder(cmd).inheritIO().start().waitFor() != 0) {
			throw new IOException("keytool failed: " + String.join(" ", args));
		}
	}

	static void handle(HttpExchange ex) throws IOException {
		String host = ex.getRequestHeaders().getFirst("Host");
		host = host == null ? "" : host.replaceFirst(":\\d+$", "");
		String path = ex.getRequestURI().getPath();
		byte[] body = ex.getRequestBody().readAllBytes();
		System.out.println("pharmacy stand-in: " + ex.getRequestMethod() + " " + host + path);
		try {
			if (host.equals(PHARMACY_HOST) && path.startsWith("/demo/mvc/api/store/")) {
				String state = stores.get(path.substring("/demo/mvc/api/store/".length()));
				reply(ex, state == null ? 404 : 200, state == null ? "unknown store" : "\"" + state + "\"");
			} else if (host.equals(PHARMACY_HOST) && path.equals("/demo/mvc/api/recept")) {
				Map<String, String> form = form(body);
				Path folder = receptionFolder(form);
				Files.createDirectories(folder);
				StringBuilder sb = new StringBuilder();
				form.forEach((k, v) -> sb.append(k).append('=').append(v).append('\n'));
				Files.write(folder.resolve("reception.txt"), sb.toString().getBytes(StandardCharsets.UTF_8));
				reply(ex, 200, "\"0\"");
			} else if (host.equals(PHARMACY_HOST) && path.equals("/demo/mvc/Upload.ashx")) {
				Map<String, byte[]> parts = multipart(body, ex.getRequestHeaders().getFirst("Content-Type"));
				Map<String, String> form = new LinkedHashMap<>();
				parts.forEach((k, v) -> form.put(k, new String(v, StandardCharsets.UTF_8)));
				Path folder = receptionFolder(form);
				if (!Files.isDirectory(folder) || !parts.containsKey("Filedata")) {
					reply(ex, 404, "no such reception");
					return;
				}
				int n = 1;
				while (Files.exists(folder.resolve("image" + n + ".jpg"))) {
					n++;
				}
				Files.write(folder.resolve("image" + n + ".jpg"), parts.get("Filedata"));
				reply(ex, 200, "\"0\"");
			} else if (host.equals(SITE_HOST) && path.equals("/demo/mvc/api/mailtest")) {
				Map<String, String> form = form(body);
				Path outbox = run.resolve("outbox");
				Files.createDirectories(outbox);
				String mail = "To: " + form.get("Email") + "\n"
						+ "Subject: \u30c6\u30b9\u30c8\u30e1\u30fc\u30eb\n\n"
						+ form.get("Namae") + "\uff08" + form.get("Furigana") + "\uff09\u69d8\n"
						+ "TEL: " + form.get("TEL") + "\n";
				Files.write(outbox.resolve(System.currentTimeMillis() + ".txt"), mail.getBytes(StandardCharsets.UTF_8));
				reply(ex, 200, "\"0\"");
			} else {
				reply(ex, 404, "not found");
			}
		} catch (RuntimeException e) {
			reply(ex, 400, "bad request: " + e);
		}
	}

	/** One folder a reception: its TEL, store code and reception time. */
	static Path receptionFolder(Map<String, String> form) {
		String key = form.get("TEL") + "_" + form.get("StoreCode") + "_" + form.get("ReceptDateTime");
		return run.resolve("receptions").resolve(key.replaceAll("[^0-9A-Za-z_]", "-"));
	}

	static void reply(HttpExchange ex, int status, String text) throws IOException {
		byte[] out = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(status, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	static Map<String, String> form(byte[] body) {
		Map<String, String> form = new LinkedHashMap<>();
		for (String pair : new String(body, StandardCharsets.US_ASCII).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return form;
	}

	/** The parts of a multipart/form-data body by their names. */
	static Map<String, byte[]> multipart(byte[] body, String contentType) {
		byte[] boundary = ("--" + contentType.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1"))
				.getBytes(StandardCharsets.US_ASCII);
		Map<String, byte[]> parts = new LinkedHashMap<>();
		int start = indexOf(body, boundary, 0);
		while (start >= 0) {
			int headersStart = start + boundary.length + 2;
			int next = indexOf(body, boundary, headersStart);
			if (next < 0) {
				break;
			}
			int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.US_ASCII), headersStart);
			String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
			String name = headers.replaceFirst("(?s).*?[; ]name=\"([^\"]*)\".*", "$1");
			byte[] content = new byte[next - 2 - (headersEnd + 4)];
			System.arraycopy(body, headersEnd + 4, content, 0, content.length);
			parts.put(name, content);
			start = next;
		}
		return parts;
	}

	static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
