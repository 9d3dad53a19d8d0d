/*
 * Reads a housing-fund site and related news and notice pages over HttpURLConnection. Get fetches
 * the site root and keeps the GJJSESSIONID value from Set-Cookie. open then adds it as a Cookie
 * header to every later request, so Get must come before loginURL, getGJJBasic and getGJJMXCX. The
 * object keeps only account, pwd and sessionId and opens a new connection per request, so a
 * serialized copy carries the session to another screen. read returns a response as UTF-8 and
 * disconnects every time.
 */
package com.hx.ecity.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 公积金网站查询（登录、基本信息、明细）及新闻、水电通知页面的读取。
 * 登录后的对象经Bundle序列化传给下一个界面，会话只存在可序列化的字段里（Cookie值），每次请求新建连接。
 */
public class njgjjAPI implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 公积金网站及新闻页面所在的服务器（本机上的替身服务器） */
	public static final String BASEURL = "http://127.0.0.1:18080";

	private static final String COOKIENAME = "GJJSESSIONID";

	private String account;
	private String pwd;
	/** 会话号（Cookie值），Get()取得 */
	private String sessionId;

	public njgjjAPI() {
	}

	public njgjjAPI(String account, String pwd) {
		this.account = account;
		this.pwd = pwd;
	}

	/**
	 * 打开公积金网站首页，取得会话
	 */
	public void Get() throws IOException {
		HttpURLConnection conn = open(BASEURL + "/gjj/");
		read(conn);
		// With several Set-Cookie headers getHeaderField returns only the last one, and it is used
		// only if it starts with GJJSESSIONID=.
		String cookie = conn.getHeaderField("Set-Cookie");
		if (cookie != null && cookie.startsWith(COOKIENAME + "=")) {
			// The value is the text between the '=' and the first ';'; for example,
			// "GJJSESSIONID=abc; Path=/" gives "abc".
			sessionId = cookie.substring(COOKIENAME.length() + 1).split(";")[0];
		}
	}

	/**
	 * 登录：0 成功，1 网络异常，2 应用程序异常，3 用户名或密码错误
	 */
	public int loginURL() {
		try {
			HttpURLConnection conn = open(BASEURL + "/gjj/login");
			conn.setDoOutput(true);
			OutputStream os = conn.getOutputStream();
			// The form body is built by hand, with both values URL-encoded as UTF-8; a null
			// account or pwd throws here and maps to 2.
			os.write(("account=" + URLEncoder.encode(account, "UTF-8") + "&password="
					+ URLEncoder.encode(pwd, "UTF-8")).getBytes("UTF-8"));
			os.close();
			// The reply body is the status code itself, so "0\n" gives 0; a non-numeric reply
			// throws NumberFormatException and maps to 2.
			return Integer.parseInt(read(conn).trim());
		} catch (IOException e) {
			return 1;
		} catch (RuntimeException e) {
			return 2;
		}
	}

	/**
	 * 公积金基本信息（HTML）
	 */
	public String getGJJBasic() throws IOException {
		return read(open(BASEURL + "/gjj/basic"));
	}

	/**
	 * 公积金明细：table（该年该页的明细表HTML）、pageNum（当前页）、pageCount（总页数）
	 */
	public Map getGJJMXCX(String year, String page) throws IOException {
		// year and page go into the query string without encoding, so they need to be plain
		// digits.
		String html = read(open(BASEURL + "/gjj/detail?year=" + year + "&page=" + page));
		Map map = new HashMap();
		// (?s) lets the dot match newlines; the greedy .* runs from the first <table to the last
		// </table>, and since the pattern has no group the whole match is returned.
		map.put("table", find(html, "(?s)<table.*</table>"));
		// The digits inside the element whose id is pageNum, or "" if it is absent.
		map.put("pageNum", find(html, "id=\"pageNum\">(\\d*)<"));
		map.put("pageCount", find(html, "id=\"pageCount\">(\\d*)<"));
		return map;
	}

	/**
	 * 新闻页面的正文（<div id="content">内的HTML），失败时为空串
	 */
	public String getNews(String url) {
		// Fetch failures already arrive as "", and then the search below fails.
		String html = getShuidian(url);
		int begin = html.indexOf("<div id=\"content\">");
		if (begin < 0) {
			return "";
		}
		begin += "<div id=\"content\">".length();
		// 找到与之配对的</div>
		int depth = 1;
		// depth counts the divs still open; each step takes whichever of the next <div or </div>
		// comes first. For example, with "a<div>b</div>c</div>", the open tag makes depth 2, the
		// first close makes 1 and the second makes 0, leaving i just past that last tag.
		int i = begin;
		while (depth > 0) {
			int open = html.indexOf("<div", i);
			int close = html.indexOf("</div>", i);
			// No closing tag remains, so the markup is unbalanced and the method returns "".
			if (close < 0) {
				return "";
			}
			if (open >= 0 && open < close) {
				depth++;
				i = open + 4;
			} else {
				depth--;
				i = close + 6;
			}
		}
		// i sits right after the matching </div>, so i - 6 is where that tag starts and the tag
		// itself is left out.
		return html.substring(begin, i - 6);
	}

	/**
	 * 水电通知页面（HTML），失败时为空串
	 */
	public String getShuidian(String url) {
		// Any exception, including a malformed URL, becomes "".
		try {
			return read(open(url));
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	private HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Ten-second limits on connect and read; hitting either makes read throw.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		// Before Get, or when Get found no matching cookie, requests go out without a session.
		if (sessionId != null) {
			conn.setRequestProperty("Cookie", COOKIENAME + "=" + sessionId);
		}
		return conn;
	}

	/**
	 * Reads to the end of the stream; an HTTP error status makes getInputStream throw, and
	 * disconnect runs either way.
	 */
	private static String read(HttpURLConnection conn) throws IOException {
		try {
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
			}
			in.close();
			return new String(out.toByteArray(), "UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	private static String find(String s, String regex) {
		Matcher m = Pattern.compile(regex).matcher(s);
		// Returns the last group, so a pattern with one group gives that group's text and a
		// pattern with none gives the whole match; "" when nothing matches.
		return m.find() ? m.group(m.groupCount()) : "";
	}
}
