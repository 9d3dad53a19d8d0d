package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * Stand-in for the traffic-violation site (/jtwz/):
 * GET /jtwz/ opens a session (cookie JSESSIONID); GET /jtwz/captcha draws a new random 4-digit code for
 * the session as a PNG; POST /jtwz/query (rand, hpzl, keywords, clhm, fdjh, begin, end; dates yyyy-M-d)
 * checks the code and answers from data/jtwz-vehicles.tsv and data/jtwz-violations.tsv.
 */
public class TrafficSite implements HttpHandler {
	private static final Map<String, String> SESSIONS = new ConcurrentHashMap<String, String>();
	private static final SecureRandom RANDOM = new SecureRandom();
	private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-M-d");
	// Segments a..g of a seven-segment digit, as x, y, w, h in a 10x18 cell.
	private static final int[][] SEGMENTS = { { 1, 0, 8, 2 }, { 8, 1, 2, 8 }, { 8, 9, 2, 8 }, { 1, 16, 8, 2 },
			{ 0, 9, 2, 8 }, { 0, 1, 2, 8 }, { 1, 8, 8, 2 } };
	private static final String[] DIGITS = { "abcdef", "bc", "abged", "abgcd", "fgbc", "afgcd", "afgedc", "abc",
			"abcdefg", "abcdfg" };

	/** The captcha code last drawn for a session (tests learn it here, as a person reads the image). */
	public static String codeOf(String session) {
		return session == null ? null : SESSIONS.get(session);
	}

	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String session = Http.cookie(ex, "JSESSIONID");
		if (path.equals("/jtwz/")) {
			session = new BigInteger(64, RANDOM).toString(16);
			SESSIONS.put(session, "");
			ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + session + "; Path=/jtwz/");
			Http.text(ex, "text/html", "<html><body>机动车违法查询</body></html>");
		} else if (path.equals("/jtwz/captcha") && session != null && SESSIONS.containsKey(session)) {
			String code = String.format("%04d", RANDOM.nextInt(10000));
			SESSIONS.put(session, code);
			Http.send(ex, 200, "image/png", draw(code));
		} else if (path.equals("/jtwz/query") && "POST".equals(ex.getRequestMethod())) {
			Map<String, String> p = Http.params(ex);
			String code = codeOf(session);
			if (code == null || code.isEmpty() || !code.equals(p.get("rand"))) {
				Http.text(ex, "text/plain", "请输入正确的验证码");
			} else {
				Http.text(ex, "text/html", query(p));
			}
		} else {
			Http.notFound(ex);
		}
	}

	private static String query(Map<String, String> p) throws IOException {
		String plate = p.get("keywords") + p.get("clhm");
		boolean found = false;
		for (Map<String, String> v : Http.table("jtwz-vehicles.tsv")) {
			found |= v.get("hpzl").equals(p.get("hpzl")) && v.get("hphm").equalsIgnoreCase(plate)
					&& v.get("fdjh").equalsIgnoreCase(p.get("fdjh"));
		}
		if (!found) {
			return "没有找到匹配";
		}
		LocalDate begin = LocalDate.parse(p.get("begin"), DAY);
		LocalDate end = LocalDate.parse(p.get("end"), DAY);
		StringBuilder rows = new StringBuilder();
		for (Map<String, String> w : Http.table("jtwz-violations.tsv")) {
			LocalDate day = LocalDate.parse(w.get("wfsj").substring(0, 10));
			if (w.get("hpzl").equals(p.get("hpzl")) && w.get("hphm").equalsIgnoreCase(plate)
					&& !day.isBefore(begin) && !day.isAfter(end)) {
				rows.append("<tr><td>").append(w.get("wfsj")).append("</td><td>").append(w.get("wfdd"))
						.append("</td><td>").append(w.get("wfxw")).append("</td><td>").append(w.get("fkje"))
						.append("</td><td>").append(w.get("wfjf")).append("</td></tr>\n");
			}
		}
		if (rows.length() == 0) {
			return "数据库中无违法记录!";
		}
		return "<html><head><meta charset=\"utf-8\"></head><body><h3>" + plate.toUpperCase() + " 违法记录</h3>\n"
				+ "<table border=\"1\"><tr><th>违法时间</th><th>违法地点</th><th>违法行为</th><th>罚款(元)</th><th>记分</th></tr>\n"
				+ rows + "</table></body></html>";
	}

	/** The code as seven-segment digits (plain rectangles: no fonts needed) on a light ground. */
	private static byte[] draw(String code) throws IOException {
		BufferedImage img = new BufferedImage(60, 24, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(0xEEEEDD));
		g.fillRect(0, 0, 60, 24);
		g.setColor(new Color(0x223388));
		for (int i = 0; i < code.length(); i++) {
			for (char s : DIGITS[code.charAt(i) - '0'].toCharArray()) {
				int[] r = SEGMENTS[s - 'a'];
				g.fillRect(4 + i * 14 + r[0], 3 + r[1], r[2], r[3]);
			}
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
