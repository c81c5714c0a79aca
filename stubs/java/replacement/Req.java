/*
 * Collects one request's parameters: the query string first, then a form or multipart body whose
 * values overwrite query values of the same name, plus the session id from the Cookie header. i
 * falls back to its default when a value is missing or not a number, while d throws on either.
 */
package replacement;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;

/**
 * Part of a small working replacement of the web service and the geocoder that can't be had here:
 * one request's parameters (query string, form body or multipart parts) and its session cookie.
 */
final class Req {
	final Map<String, String> params = new HashMap<>(), types = new HashMap<>();
	final Map<String, byte[]> files = new HashMap<>();
	/**
	 * The session id from the Cookie header, and the cookie to set in the answer; the cookie is named
	 * as UserData.removeCookie expires it at logout.
	 */
	String sid, cookie;

	Req(HttpExchange ex) throws IOException {
		form(ex.getRequestURI().getRawQuery());
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
		if (type != null && type.startsWith("multipart/") && b.find())
			multipart(body, ("--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1));
		else
			form(new String(body, StandardCharsets.UTF_8));
		String c = ex.getRequestHeaders().getFirst("Cookie");
		Matcher m = Pattern.compile("cookieName=(\\w+)").matcher(c == null ? "" : c);
		sid = m.find() ? m.group(1) : null;
	}

	private void form(String s) {
		if (s != null && !s.isEmpty())
			for (String kv : s.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0)
					params.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
							URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
			}
	}

	/** Splits a multipart/form-data body: text parts go to params, file parts to files. */
	private void multipart(byte[] body, byte[] boundary) {
		int at = indexOf(body, boundary, 0);
		while (at >= 0) {
			int start = at + boundary.length + 2, next = indexOf(body, boundary, start);
			int head = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (next < 0 || head < 0 || head > next)
				break;
			String h = new String(body, start, head - start, StandardCharsets.UTF_8);
			byte[] data = Arrays.copyOfRange(body, head + 4, next - 2);
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(h);
			Matcher ct = Pattern.compile("(?i)content-type:\\s*([^\\r\\n;]+)").matcher(h);
			if (name.find()) {
				if (h.contains("filename=")) {
					files.put(name.group(1), data);
					types.put(name.group(1), ct.find() ? ct.group(1) : "image/jpeg");
				} else
					params.put(name.group(1), new String(data, StandardCharsets.UTF_8));
			}
			at = next;
		}
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer: for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++)
				if (a[i + j] != b[j])
					continue outer;
			return i;
		}
		return -1;
	}

	String p(String name) {
		return params.get(name);
	}

	int i(String name, int def) {
		String v = params.get(name);
		try {
			return v == null ? def : Integer.parseInt(v.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	double d(String name) {
		return Double.parseDouble(params.get(name));
	}
}
