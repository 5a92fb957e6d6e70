/*
 * Stand-in for the publisher's content server, on this machine's loopback: serves the files of a
 * folder (catalog.json and every file it names) and keeps the post-its posted to /postit. It keeps
 * the paths asked for, so that a caller can see what was fetched.
 */
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ContentServer implements HttpHandler {
	public final List<String> requested = Collections.synchronizedList(new ArrayList<String>());
	public final List<String> postIts = Collections.synchronizedList(new ArrayList<String>());
	private final File folder;
	private final HttpServer http;

	/** Serves folder on a free port. */
	public ContentServer(File folder) throws IOException {
		this.folder = folder;
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", this);
		http.start();
	}

	public String url() {
		return "http://localhost:" + http.getAddress().getPort() + "/";
	}

	public void stop() {
		http.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		requested.add(path);
		byte[] body;
		int status = 200;
		if (exchange.getRequestMethod().equals("POST") && path.equals("/postit")) {
			postIts.add(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
			body = "ok".getBytes("UTF-8");
		} else {
			File file = new File(folder, path);
			if (file.isFile()) {
				body = Files.readAllBytes(file.toPath());
			} else {
				status = 404;
				body = "not found".getBytes("UTF-8");
			}
		}
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
