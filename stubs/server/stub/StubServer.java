/*
 * Stand-in server for everything the app reaches over the network: the app's backend (/ecity/), the
 * version and ad files, the news and notice pages, the weather, and stand-ins for the housing-fund (/gjj/) and
 * traffic-violation (/jtwz/) sites. It is the JDK's own HTTP server on this machine's loopback,
 * answering from the plain data files in stubs/server/data and from what the app sends it.
 * Start it alone with: mvn -q test-compile exec:java -Dexec.mainClass=stub.StubServer -Dexec.classpathScope=test
 * (-Dstub.port=18099 serves on another port, for a run by hand beside tests.)
 * Tests start it once per run with StubServer.ensureStarted().
 */
package stub;

import com.sun.net.httpserver.Filter;
import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

public class StubServer {
	public static final int PORT = Integer.parseInt(System.getProperty("stub.port", "18080"));
	private static HttpServer server;
	/** While set, every request is answered 503, as by a server that is down (a test sets it to make a load fail). */
	public static volatile boolean down;

	public static synchronized void ensureStarted() throws IOException {
		if (server != null) {
			return;
		}
		HttpServer s = null;
		// Another run on this machine may hold the port: wait for it, then use whichever serves.
		for (int tries = 0; s == null && tries < 600; tries++) {
			try {
				s = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
			} catch (BindException e) {
				sleep(200);
			}
		}
		if (s == null) {
			return;
		}
		Pages pages = new Pages();
		for (HttpContext c : new HttpContext[] { s.createContext("/ecity/", new Backend()),
				s.createContext("/gjj/", new FundSite()), s.createContext("/jtwz/", new TrafficSite()),
				s.createContext("/version/", pages), s.createContext("/ad/", pages),
				s.createContext("/pages/", pages), s.createContext("/data/", pages) }) {
			c.getFilters().add(new Filter() {
				public void doFilter(HttpExchange ex, Chain chain) throws IOException {
					if (down) {
						ex.sendResponseHeaders(503, -1);
						ex.close();
					} else {
						chain.doFilter(ex);
					}
				}

				public String description() {
					return "down";
				}
			});
		}
		s.setExecutor(Executors.newCachedThreadPool());
		s.start();
		server = s;
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public static void main(String[] args) throws IOException {
		ensureStarted();
		System.out.println("stand-in server on http://127.0.0.1:" + PORT);
	}
}
