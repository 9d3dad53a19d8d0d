package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

/**
 * Files by plain GET, from data/ under the same path: /version/ (the update check and its apk),
 * /ad/ (the ad switch) and /pages/ (news and notice pages, their images, pages the apps open);
 * /data/<city code>.html is that city's weather from data/weather.tsv, as the weather JSON LoadMain reads.
 * In text files {host} becomes this server; -Dstub.version, read per request, overrides current_version.
 */
public class Pages implements HttpHandler {
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String host = Http.host(ex);
		if (path.startsWith("/pages/news/") && path.endsWith(".html")) {
			String id = path.substring("/pages/news/".length(), path.length() - ".html".length());
			for (Map<String, String> n : Http.table("news.tsv")) {
				if (n.get("id").equals(id)) {
					Http.text(ex, "text/html", "<html><head><meta charset=\"utf-8\"><title>" + n.get("title")
							+ "</title></head><body><h3>" + n.get("title") + "</h3><p>" + n.get("publishDate")
							+ "</p><div id=\"content\">" + n.get("body") + "</div></body></html>");
					return;
				}
			}
			Http.notFound(ex);
			return;
		}
		if (path.startsWith("/data/") && path.endsWith(".html")) {
			String code = path.substring("/data/".length(), path.length() - ".html".length());
			for (Map<String, String> w : Http.table("weather.tsv")) {
				if (w.remove("code").equals(code)) {
					Http.text(ex, "application/json", "{\"weatherinfo\":" + Http.object(w) + "}");
					return;
				}
			}
			Http.notFound(ex);
			return;
		}
		File file = new File(Http.DATA, path.endsWith(".apk") ? "placeholder.apk" : path.substring(1));
		if (path.contains("..") || !file.isFile()) {
			Http.notFound(ex);
		} else if (path.endsWith(".png")) {
			Http.send(ex, 200, "image/png", Files.readAllBytes(file.toPath()));
		} else if (path.endsWith(".apk")) {
			Http.send(ex, 200, "application/vnd.android.package-archive", Files.readAllBytes(file.toPath()));
		} else {
			String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).replace("{host}", host);
			String version = System.getProperty("stub.version");
			if (path.equals("/version/version.properties") && version != null) {
				text = text.replaceAll("(?m)^current_version=.*$", "current_version=" + version);
			}
			Http.text(ex, path.endsWith(".html") ? "text/html" : "text/plain", text);
		}
	}
}
