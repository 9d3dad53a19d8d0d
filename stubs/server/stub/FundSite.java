package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The housing-fund site's stand-in (njgjjAPI), from gjj-accounts.tsv, gjj-basic.html and gjj-detail.tsv:
 * GET /gjj/ gives a session cookie; POST /gjj/login (account, password) answers 0 (logged in) or 3 (wrong
 * account or password); GET /gjj/basic is the logged-in account's basic-info page; GET /gjj/detail?year=&page=
 * is that year's detail table, 5 rows a page, with spans pageNum and pageCount. Without a session: 403.
 */
public class FundSite implements HttpHandler {
	static final String COOKIE = "GJJSESSIONID";
	static final int PAGE_SIZE = 5;
	/** session id -> the logged-in account ("" before login) */
	private final Map<String, String> sessions = new ConcurrentHashMap<String, String>();

	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> p = Http.params(ex);
		String sid = Http.cookie(ex, COOKIE);
		String account = sid == null ? null : sessions.get(sid);
		if (path.equals("/gjj/")) {
			sid = UUID.randomUUID().toString().replace("-", "");
			sessions.put(sid, "");
			ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + sid + "; Path=/gjj/");
			Http.text(ex, "text/html", "<html><body><h1>住房公积金个人查询</h1></body></html>");
		} else if (account == null || (account.isEmpty() && !path.equals("/gjj/login"))) {
			Http.send(ex, 403, "text/plain", new byte[0]);
		} else if (path.equals("/gjj/login")) {
			Map<String, String> row = find(p.get("account"));
			boolean ok = row != null && row.get("pwd").equals(p.get("password"));
			sessions.put(sid, ok ? row.get("account") : "");
			Http.text(ex, "text/plain", ok ? "0" : "3");
		} else if (path.equals("/gjj/basic")) {
			String html = new String(Files.readAllBytes(new File(Http.DATA, "gjj-basic.html").toPath()),
					StandardCharsets.UTF_8);
			for (Map.Entry<String, String> e : find(account).entrySet()) {
				html = html.replace("{" + e.getKey() + "}", e.getValue());
			}
			Http.text(ex, "text/html", html);
		} else if (path.equals("/gjj/detail")) {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> r : Http.table("gjj-detail.tsv")) {
				if (r.get("account").equals(account) && r.get("date").startsWith(p.get("year") + "-")) {
					rows.add(r);
				}
			}
			int page = Integer.parseInt(p.get("page"));
			int count = (rows.size() + PAGE_SIZE - 1) / PAGE_SIZE;
			StringBuilder sb = new StringBuilder("<html><body><table border=\"1\">"
					+ "<tr><th>日期</th><th>摘要</th><th>发生额</th><th>余额</th></tr>");
			int from = Math.min((page - 1) * PAGE_SIZE, rows.size());
			for (Map<String, String> r : rows.subList(from, Math.min(from + PAGE_SIZE, rows.size()))) {
				sb.append("<tr><td>").append(r.get("date")).append("</td><td>").append(r.get("summary"))
						.append("</td><td>").append(r.get("amount")).append("</td><td>").append(r.get("balance"))
						.append("</td></tr>");
			}
			sb.append("</table><p>第<span id=\"pageNum\">").append(page).append("</span>页 共<span id=\"pageCount\">")
					.append(count).append("</span>页</p></body></html>");
			Http.text(ex, "text/html", sb.toString());
		} else {
			Http.notFound(ex);
		}
	}

	private static Map<String, String> find(String account) throws IOException {
		for (Map<String, String> r : Http.table("gjj-accounts.tsv")) {
			if (r.get("account").equals(account)) {
				return r;
			}
		}
		return null;
	}
}
