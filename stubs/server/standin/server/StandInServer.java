/*
 * The service stand-in (stubs/server): a plain stand-in for the maker's online service, which
 * commands the tracking units. An HTTP server on 127.0.0.1, written with the JDK alone, that
 * answers the app's protobuf posts ("protocol: proto") from its own state in memory and its
 * form-encoded map-tile posts with one-colour tiles. Its accounts and devices come from
 * stubs/server/service-data.txt. Not the real service.
 */
package standin.server;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Starts and stops the stand-in. Alone: {@code java ... standin.server.StandInServer [port [data file]]}
 * (or the properties standin.port and standin.data); the app's server setting then points at
 * {@link #getUrl()}.
 */
public final class StandInServer {

	/** The path the app's server setting names. */
	public static final String PATH = "/OBN/OBNServlet";
	/** The data file, relative to the project's root. */
	public static final String DEFAULT_DATA = "stubs/server/service-data.txt";

	private final HttpServer mHttp;
	private final ProtoService mService;

	private StandInServer(final HttpServer http, final ProtoService service) {
		mHttp = http;
		mService = service;
	}

	/** Starts the stand-in from the command line and keeps it running. */
	public static void main(final String[] args) throws IOException {
		final int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("standin.port", "8080"));
		final String data = args.length > 1 ? args[1] : System.getProperty("standin.data", DEFAULT_DATA);
		System.out.println("Service stand-in: " + start(port, new File(data)).getUrl());
	}

	/**
	 * Starts the stand-in on 127.0.0.1 with the accounts and devices of the data file.
	 *
	 * @param port the port, or 0 for any free one
	 */
	public static StandInServer start(final int port, final File data) throws IOException {
		final long started = System.currentTimeMillis();
		final HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		final String linkBase = "http://127.0.0.1:" + http.getAddress().getPort() + "/track";
		final StandInServer server = new StandInServer(http, new ProtoService(ServiceData.read(data, started), started, linkBase));
		http.createContext("/", server::handle);
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();
		return server;
	}

	/** The URL the app's server setting takes: http://127.0.0.1:PORT/OBN/OBNServlet. */
	public String getUrl() {
		return "http://127.0.0.1:" + mHttp.getAddress().getPort() + PATH;
	}

	/** Stops the stand-in. */
	public void stop() {
		mHttp.stop(0);
	}

	/**
	 * Sets a device's basic and continuous-tracking plans paid until the given time. For test code
	 * only: the stand-in reports every plan expired, and no start or setting changes that.
	 */
	public void setPlanPaid(final String deviceId, final long until) {
		mService.setPlanPaid(deviceId, until);
	}

	private void handle(final HttpExchange exchange) throws IOException {
		try {
			final byte[] body = exchange.getRequestBody().readAllBytes();
			final String type = exchange.getRequestHeaders().getFirst("Content-Type");
			final byte[] answer;
			if ("proto".equals(exchange.getRequestHeaders().getFirst("protocol"))) {
				answer = mService.answer(body);
			} else if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
				answer = Tiles.answer(new String(body, StandardCharsets.UTF_8));
			} else {
				exchange.sendResponseHeaders(400, -1);
				return;
			}
			exchange.sendResponseHeaders(200, answer.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			exchange.sendResponseHeaders(500, -1);
		} finally {
			exchange.close();
		}
	}
}
