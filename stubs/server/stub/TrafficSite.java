package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

public class TrafficSite implements HttpHandler {
	public void handle(HttpExchange ex) throws IOException {
		Http.notFound(ex);
	}
}
