package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's backend under /ecity/: each path of res/values/strings.xml (SERVERURL + NAME), answered
 * from the data files and from what the app has sent since the start (kept in memory only).
 */
public class Backend implements HttpHandler {
	private final Map<String, Integer> logins = new LinkedHashMap<String, Integer>(); // imei -> logins
	private final List<Map<String, String>> apkLog = new ArrayList<Map<String, String>>();
	private final Map<String, List<String>> kept = new HashMap<String, List<String>>(); // imei -> app ids
	private final List<Map<String, String>> feedback = new ArrayList<Map<String, String>>();
	private final List<Map<String, String>> ctOperations = new ArrayList<Map<String, String>>();
	private final List<Map<String, String>> customers = new ArrayList<Map<String, String>>();
	private final List<Map<String, String>> orders = new ArrayList<Map<String, String>>();

	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring("/ecity/".length());
		if (path.startsWith("apk/") && path.endsWith(".apk")) { // APKDOWNLOADURL + name: one placeholder
			Http.send(ex, 200, "application/vnd.android.package-archive",
					Files.readAllBytes(new File(Http.DATA, "placeholder.apk").toPath()));
			return;
		}
		String body = answer(path, Http.params(ex), Http.host(ex));
		if (body == null) {
			Http.notFound(ex);
		} else {
			Http.text(ex, "application/json", body);
		}
	}

	private synchronized String answer(String path, Map<String, String> p, String host) throws IOException {
		String imei = String.valueOf(p.get("imei")); // null under Robolectric: whatever is sent is the key
		if (path.equals("log/add")) { // ADDLOG: a new imei hears it is user N
			Integer n = logins.get(imei);
			logins.put(imei, n == null ? 1 : n + 1);
			return state(n == null ? logins.size() + "@@@99" : "1");
		} else if (path.equals("news/list")) { // QUERYNEWSLIST
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> n : Http.table("news.tsv")) {
				if (n.get("partsID").equals(p.get("partsID"))) {
					Map<String, String> row = pick(n, "title", "publishDate");
					row.put("url", host + "/pages/news/" + n.get("id") + ".html");
					rows.add(row);
				}
			}
			return page(rows, p, "beginNum", "endNum");
		} else if (path.equals("apk/hot")) { // QUERYHOT
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> a : Http.table("apps.tsv")) {
				if (a.get("isHot").equals(p.get("isHot"))) {
					rows.add(app(a, host));
				}
			}
			return Http.reply("1", 1, rows.size(), rows);
		} else if (path.equals("apk/log")) { // ADDAPKLOG
			apkLog.add(pick(p, "imei", "appCode"));
			return state("1");
		} else if (path.equals("apk/kept")) { // QUERYKEEPAPK: in the order saved
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (String id : keptBy(imei)) {
				for (Map<String, String> a : Http.table("apps.tsv")) {
					if (a.get("id").equals(id)) {
						rows.add(app(a, host));
					}
				}
			}
			return Http.reply("1", 1, rows.size(), rows);
		} else if (path.equals("apk/categories")) { // APKQUERYURL
			Map<String, List<Map<String, String>>> byItem = new LinkedHashMap<String, List<Map<String, String>>>();
			for (Map<String, String> a : Http.table("apps.tsv")) {
				if (!byItem.containsKey(a.get("category"))) {
					byItem.put(a.get("category"), new ArrayList<Map<String, String>>());
				}
				Map<String, String> row = pick(a, "id", "appName", "appIcon", "mobileActivity");
				row.put("isChecked", keptBy(imei).contains(a.get("id")) ? "1" : "0");
				byItem.get(a.get("category")).add(row);
			}
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map.Entry<String, List<Map<String, String>>> e : byItem.entrySet()) {
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				row.put("itemText", e.getKey());
				row.put("data", e.getValue());
				rows.add(row);
			}
			return Http.reply("1", 1, rows.size(), rows);
		} else if (path.equals("apk/keep")) { // KEEPAPKURL
			for (Map<String, String> a : Http.table("apps.tsv")) {
				if (a.get("id").equals(p.get("appID"))) {
					if (!keptBy(imei).contains(a.get("id"))) {
						keptBy(imei).add(a.get("id"));
					}
					return state("1");
				}
			}
			return state("0");
		} else if (path.equals("apk/unkeep")) { // DELKEEPAPKURL
			return state(keptBy(imei).remove(p.get("appID")) ? "1" : "0");
		} else if (path.equals("feedback/add")) { // ADDFEEDBACK
			feedback.add(pick(p, "imei", "feedbackContent"));
			return state("1");
		} else if (path.equals("ct/add")) { // ADDCTOPERATION: kept as posted
			ctOperations.add(new LinkedHashMap<String, String>(p));
			return state("1");
		} else if (path.equals("message/list")) { // QUERYMESSAGELIST
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> m : Http.table("messages.tsv")) {
				rows.add(pick(m, "id", "title", "createtime"));
			}
			return page(rows, p, "beginNum", "endNum");
		} else if (path.equals("message/content")) { // QUERYMESSAGECONTENT
			return find(Http.table("messages.tsv"), "id", p.get("messageId"), "id", "title", "context");
		} else if (path.equals("message/notification")) { // FINDMESSAGENOTIFICATION: newer than notifTime
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> m : Http.table("messages.tsv")) {
				if (time(m.get("createtime")) > num(p.get("notifTime"), 0)) {
					rows.add(pick(m, "id", "title", "createtime"));
				}
			}
			return Http.reply("1", 1, rows.size(), rows);
		} else if (path.equals("jzfw/companies")) { // JZGSLIST
			List<Map<String, String>> rows = Http.table("companies.tsv");
			return Http.reply("1", 1, rows.size(), rows);
		} else if (path.equals("jzfw/items")) { // FWXMLIST
			List<Map<String, String>> rows = Http.table("items.tsv");
			return Http.reply("1", 1, rows.size(), rows);
		} else if (path.equals("jzfw/housekeepers")) { // JZRYLIST: "" or no value matches all
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> h : Http.table("housekeepers.tsv")) {
				if (matches(p.get("companyid"), h.get("COMPANYID")) && matches(p.get("serviceitem"), h.get("SERVICEITEM"))
						&& (empty(p.get("name")) || h.get("NAME").contains(p.get("name")))) {
					rows.add(h);
				}
			}
			return page(rows, p, "beginNumber", "endNumber");
		} else if (path.equals("jzfw/housekeeper")) { // JZRYPERSON
			List<Map<String, String>> rows = Http.table("housekeepers.tsv");
			return find(rows, "ROW_ID", p.get("housekeeperid"), rows.get(0).keySet().toArray(new String[0]));
		} else if (path.equals("jzfw/register")) { // JZRYREGISTER
			if (empty(p.get("account")) || empty(p.get("pwd"))) {
				return state("-1");
			}
			for (Map<String, String> c : customers) {
				if (c.get("account").equals(p.get("account"))) {
					return state("-2");
				}
			}
			Map<String, String> c = pick(p, "account", "pwd", "customername", "mobile");
			c.put("ROW_ID", String.valueOf(customers.size() + 1));
			c.put("CUSTOMERCODE", String.format("KH%04d", customers.size() + 1));
			customers.add(c);
			return Http.reply("1", 1, 1, Collections.singletonList(pick(c, "ROW_ID", "CUSTOMERCODE")));
		} else if (path.equals("jzfw/login")) { // JZRYLOGIN
			for (Map<String, String> c : customers) {
				if (c.get("account").equals(p.get("account")) && c.get("pwd").equals(p.get("pwd"))) {
					return Http.reply("1", 1, 1, Collections.singletonList(pick(c, "ROW_ID", "CUSTOMERCODE")));
				}
			}
			return state("-1");
		} else if (path.equals("jzfw/book")) { // JZRYBOOK: a known customer books a known housekeeper
			Map<String, String> h = null;
			for (Map<String, String> row : Http.table("housekeepers.tsv")) {
				if (row.get("ROW_ID").equals(p.get("housekeeperid"))) {
					h = row;
				}
			}
			boolean known = false;
			for (Map<String, String> c : customers) {
				known |= c.get("ROW_ID").equals(p.get("customerid"));
			}
			if (h == null || !known) {
				return state("-1");
			}
			Date now = new Date();
			Map<String, String> o = new LinkedHashMap<String, String>();
			o.put("ROW_ID", String.valueOf(orders.size() + 1));
			o.put("CUSTOMERID", p.get("customerid"));
			o.put("HOUSEKEEPERNAME", h.get("NAME"));
			o.put("ORDERCODE", new SimpleDateFormat("yyyyMMdd").format(now) + String.format("%04d", orders.size() + 1));
			o.put("ORDERTIME", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(now));
			o.put("STARTIME", p.get("starttime"));
			o.put("ENDTIME", p.get("endtime"));
			o.put("ORDERSTATUS", "待确认");
			o.put("CONTENT", p.get("summary"));
			orders.add(0, o); // newest first
			return state("1");
		} else if (path.equals("jzfw/orders")) { // JZRYORDERS: this customer's
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> o : orders) {
				if (o.get("CUSTOMERID").equals(p.get("customerid"))) {
					rows.add(pick(o, "ROW_ID", "HOUSEKEEPERNAME", "ORDERTIME"));
				}
			}
			return page(rows, p, "beginNumber", "endNumber");
		} else if (path.equals("jzfw/order")) { // JZRYORDERDETAIL
			return find(orders, "ROW_ID", p.get("orderid"), "ROW_ID", "HOUSEKEEPERNAME", "ORDERCODE", "ORDERTIME",
					"STARTIME", "ENDTIME", "ORDERSTATUS", "CONTENT");
		}
		return null;
	}

	private List<String> keptBy(String imei) {
		if (!kept.containsKey(imei)) {
			kept.put(imei, new ArrayList<String>());
		}
		return kept.get(imei);
	}

	/** An app row as the screens read it; {host} in apkUrl becomes this server. */
	private static Map<String, String> app(Map<String, String> a, String host) {
		Map<String, String> row = pick(a, "id", "appCode", "appName", "appIcon", "remark", "mobileActivity", "appType", "apkUrl");
		row.put("apkUrl", row.get("apkUrl").replace("{host}", host));
		return row;
	}

	/** Rows [begin, end) as asked, totalItem the count of all rows. */
	private static String page(List<Map<String, String>> rows, Map<String, String> p, String beginKey, String endKey) {
		int begin = (int) num(p.get(beginKey), 0);
		int end = (int) num(p.get(endKey), rows.size());
		int size = end - begin;
		int to = Math.max(0, Math.min(end, rows.size()));
		int from = Math.max(0, Math.min(begin, to));
		return Http.reply("1", size > 0 ? begin / size + 1 : 1, rows.size(), rows.subList(from, to));
	}

	/** The one row whose key column has this value, with the given keys; "0" and no row when none. */
	private static String find(List<Map<String, String>> rows, String key, String value, String... keys) {
		for (Map<String, String> row : rows) {
			if (row.get(key).equals(value)) {
				return Http.reply("1", 1, 1, Collections.singletonList(pick(row, keys)));
			}
		}
		return state("0");
	}

	private static String state(String state) {
		return Http.reply(state, 1, 0, Collections.<Map<String, String>>emptyList());
	}

	private static Map<String, String> pick(Map<String, String> from, String... keys) {
		Map<String, String> row = new LinkedHashMap<String, String>();
		for (String k : keys) {
			row.put(k, from.get(k) == null ? "" : from.get(k));
		}
		return row;
	}

	private static boolean matches(String asked, String value) {
		return empty(asked) || asked.equals(value);
	}

	private static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	private static long num(String s, long otherwise) {
		try {
			return Long.parseLong(s.trim());
		} catch (RuntimeException e) {
			return otherwise;
		}
	}

	/** A createtime "yyyy-MM-dd HH:mm:ss" as epoch ms (this machine's time zone, as the app's). */
	private static long time(String createtime) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(createtime).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}
}
