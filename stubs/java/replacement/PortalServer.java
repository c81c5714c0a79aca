/*
 * Runs an in-process HTTP server that answers the app's web-service, upload, feedback, image and
 * geocode requests from in-memory state loaded from a seed directory. start binds only once per
 * JVM, and the static server field is left null on a BindException, so main exits in that case.
 * handle turns each exchange into a Req, routes it by path and always closes the exchange. Any
 * throwable becomes a 500 carrying its text. A photo that was never uploaded is answered with a
 * generated PNG whose colour comes from a hash of its key.
 */
package replacement;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * A small working replacement of the web service (estate-portal.example, api.estate-portal.example)
 * and of Google's geocoder (maps.googleapis.com), which can't be had here. It is a JDK HTTP server
 * on 127.0.0.1; the app reaches it unchanged through -Djdk.net.hosts.file=stubs/hosts. It answers
 * every method the app calls from in-memory state started from the seed files in stubs/data (the
 * system property replacement.data, else stubs/data found from the working directory).
 */
public final class PortalServer {
	private static HttpServer server;
	private static Portal portal;

	private PortalServer() {
	}

	/**
	 * Serves on port 80 (or the port in args[0]) of the address the portal's host name resolves to
	 * (127.0.0.1 by stubs/hosts), until killed.
	 */
	public static void main(String[] args) throws InterruptedException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 80);
		if (server == null)
			System.exit(1);
		System.out.println("PortalServer listening on " + server.getAddress());
		Thread.currentThread().join();
	}

	/**
	 * Starts the server once in this JVM, on daemon threads; later calls do nothing, nor does a call
	 * from another class loader (a second Robolectric sandbox) that finds the port taken.
	 */
	public static synchronized void start(int port) {
		if (server != null)
			return;
		try {
			portal = new Portal(dataDir());
			HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("estate-portal.example"), port), 50);
			s.createContext("/", PortalServer::handle);
			s.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "PortalServer");
				t.setDaemon(true);
				return t;
			}));
			// the dispatcher thread takes the daemon flag of the thread that starts it
			Thread starter = new Thread(s::start);
			starter.setDaemon(true);
			starter.start();
			starter.join();
			server = s;
		} catch (BindException e) {
			System.err.println("PortalServer: port " + port + " is taken, taking it for a running replacement");
		} catch (IOException | InterruptedException e) {
			throw new IllegalStateException("PortalServer cannot start on port " + port, e);
		}
	}

	private static File dataDir() {
		if (System.getProperty("replacement.data") != null)
			return new File(System.getProperty("replacement.data"));
		for (File d = new File(System.getProperty("user.dir")).getAbsoluteFile(); d != null; d = d.getParentFile())
			if (new File(d, "stubs/data").isDirectory())
				return new File(d, "stubs/data");
		throw new IllegalStateException("stubs/data not found; set -Dreplacement.data");
	}

	private static void handle(HttpExchange ex) {
		try {
			Req r = new Req(ex);
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/webservices/") && path.contains(".asmx/")) {
				String xml = portal.call(path.substring(path.lastIndexOf('/') + 1), r);
				if (r.cookie != null)
					exactHeader(ex.getResponseHeaders(), "Set-Cookie", r.cookie);
				send(ex, xml, "text/xml; charset=utf-8");
			} else if (path.equals("/handlers/ObjectUpload.ashx"))
				send(ex, portal.upload(r), "text/plain; charset=utf-8");
			else if (path.equals("/handlers/MobileHandler.ashx"))
				send(ex, portal.feedback(r), "text/xml; charset=utf-8");
			else if (path.equals("/handlers/AgentImg.axd"))
				send(ex, 200, "image/png", png("agent" + r.p("agentid"), false));
			else if (path.equals("/CompanyImg.axd"))
				send(ex, 200, "image/png", png("company" + r.p("id"), false));
			else if (path.startsWith("/photos/")) {
				Model.Photo p = portal.photo(path.substring(8));
				send(ex, 200, p == null ? "image/png" : p.type,
						p == null ? png(path.substring(8), !"list".equals(r.p("size"))) : p.data);
			} else if (path.equals("/maps/api/geocode/json"))
				send(ex, Geocoder.answer(portal.places, r), "application/json; charset=utf-8");
			else
				send(ex, null, null);
		} catch (Throwable t) {
			t.printStackTrace();
			try {
				send(ex, 500, "text/plain", String.valueOf(t).getBytes(StandardCharsets.UTF_8));
			} catch (IOException e) {
				e.printStackTrace();
			}
		} finally {
			ex.close();
		}
	}

	/**
	 * Adds a response header under its exact name. Headers.add would write "Set-cookie", but the
	 * app reads getHeaderFields().get("Set-Cookie"), whose keys are case-sensitive in the JDK's
	 * HttpURLConnection; the map inside Headers is not open to reflection, hence Unsafe.
	 */
	@SuppressWarnings("unchecked")
	private static void exactHeader(Headers h, String name, String value) throws ReflectiveOperationException {
		Class<?> c = Class.forName("sun.misc.Unsafe");
		Field f = c.getDeclaredField("theUnsafe");
		f.setAccessible(true);
		Object u = f.get(null);
		Object offset = c.getMethod("objectFieldOffset", Field.class).invoke(u, Headers.class.getDeclaredField("map"));
		((Map<String, List<String>>) c.getMethod("getObject", Object.class, long.class).invoke(u, h, offset))
				.put(name, new ArrayList<>(List.of(value)));
	}

	/** A text answer; null is a 404. */
	private static void send(HttpExchange ex, String body, String type) throws IOException {
		if (body == null)
			System.err.println("PortalServer: 404 " + ex.getRequestMethod() + " " + ex.getRequestURI());
		send(ex, body == null ? 404 : 200, body == null ? "text/plain" : type,
				(body == null ? "Not found" : body).getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** A generated picture (a house on a coloured ground) for photos nobody uploaded. */
	static byte[] png(String key, boolean big) throws IOException {
		int w = big ? 640 : 160, h = big ? 480 : 120;
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		Color c = Color.getHSBColor((key.hashCode() & 0xff) / 255f, 0.35f, 0.9f);
		g.setColor(c);
		g.fillRect(0, 0, w, h);
		g.setColor(c.darker().darker());
		g.fillRect(w * 3 / 10, h / 2, w * 2 / 5, h * 2 / 5);
		g.fillPolygon(new int[] { w / 4, w / 2, w * 3 / 4 }, new int[] { h / 2, h / 5, h / 2 }, 3);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
