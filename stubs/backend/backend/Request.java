// Part of the stand-in for the app's backend (which cannot be had): the parameters of one request,
// read from the query string, a form body (x-www-form-urlencoded) or a multipart/form-data body.
package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Request {
	private static final Pattern BOUNDARY = Pattern.compile("(?i)boundary=\"?([^\";]+)\"?");
	private static final Pattern CHARSET = Pattern.compile("(?i)charset=\"?([^\";]+)\"?");

	private final Map<String, List<String>> fields = new HashMap<>();
	private final Map<String, List<byte[]>> files = new HashMap<>();

	Request(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null) {
			readForm(query, StandardCharsets.UTF_8);
		}
		byte[] body = exchange.getRequestBody().readAllBytes();
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (body.length == 0 || type == null) {
			return;
		}
		Matcher boundary = BOUNDARY.matcher(type);
		if (type.toLowerCase().startsWith("multipart/form-data") && boundary.find()) {
			readMultipart(body, boundary.group(1));
		} else if (type.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
			Matcher charset = CHARSET.matcher(type);
			Charset cs = charset.find() ? Charset.forName(charset.group(1)) : StandardCharsets.UTF_8;
			readForm(new String(body, cs), cs);
		}
	}

	/** The first value of a field, or null when it was not sent. */
	String get(String name) {
		List<String> values = fields.get(name);
		return values == null ? null : values.get(0);
	}

	/** The first value of a field, trimmed, or "" when it was not sent. */
	String text(String name) {
		String value = get(name);
		return value == null ? "" : value.trim();
	}

	/** The uploaded files of a field, in the order they were sent (empty ones left out). */
	List<byte[]> files(String name) {
		return files.getOrDefault(name, List.of());
	}

	private void readForm(String form, Charset charset) {
		for (String pair : form.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			add(URLDecoder.decode(name, charset), URLDecoder.decode(value, charset));
		}
	}

	private void add(String name, String value) {
		fields.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
	}

	/** Parts are separated by "--boundary" lines; each has headers, a blank line and its bytes. */
	private void readMultipart(byte[] body, String boundary) {
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] blankLine = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(body, delimiter, 0);
		while (at >= 0) {
			int start = at + delimiter.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break; // closing delimiter
			}
			start += 2; // the line break after the delimiter
			int next = indexOf(body, delimiter, start);
			int headersEnd = indexOf(body, blankLine, start);
			if (next < 0 || headersEnd < 0 || headersEnd > next) {
				break;
			}
			String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
			byte[] data = Arrays.copyOfRange(body, headersEnd + blankLine.length, Math.max(headersEnd + blankLine.length, next - 2));
			String name = attribute(headers, "name");
			if (name != null) {
				if (attribute(headers, "filename") != null) {
					if (data.length > 0) {
						files.computeIfAbsent(name, k -> new ArrayList<>()).add(data);
					}
				} else {
					add(name, new String(data, StandardCharsets.UTF_8));
				}
			}
			at = next;
		}
	}

	private static String attribute(String headers, String name) {
		Matcher m = Pattern.compile("(?i)(?:^|[;\\s])" + name + "=\"([^\"]*)\"").matcher(headers);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] data, byte[] part, int from) {
		outer:
		for (int i = from; i <= data.length - part.length; i++) {
			for (int j = 0; j < part.length; j++) {
				if (data[i + j] != part[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
