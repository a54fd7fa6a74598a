/*
 * Tests DevToolReporter end to end against a local HTTP server, and tests Reporter's
 * performance-log parsing directly. The first test captures System.out while main loads a page
 * that requests a missing image and logs a console error. It then cuts the printed text into
 * sections by their headings and checks each section. The second test feeds hand-built log entries
 * to Reporter and counts which ones it keeps.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;

import org.json.JSONObject;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class DevToolReporterTest {

	@Test
	public void mainReportsBothCyclesAndSummary() throws Exception {
		// Port 0 makes the system pick a free port, which is read back through getAddress for the
		// URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			boolean page = ex.getRequestURI().getPath().equals("/");
			byte[] body = "<img src=\"missing.png\"><script>console.error(\"page-console\")</script>".getBytes();
			ex.getResponseHeaders().add("Content-Type", "text/html");
			// Any path other than "/", such as /missing.png, gets a 404, and -1 means no response
			// body.
			ex.sendResponseHeaders(page ? 200 : 404, page ? body.length : -1);
			if (page) ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			DevToolReporter.main(new String[] {url});
		} finally {
			// Restoring System.out and stopping the server in finally keeps later tests printing
			// normally even if main throws.
			System.setOut(out);
			server.stop(0);
		}
		String text = printed.toString();
		out.print(text);
		String page = "Message URL: " + url + "\tStatus: 200";
		String missing = "Message URL: " + url + "missing.png\tStatus: 404";
		// The heading spellings differ ("cycle:1" and "cycle: 1"), and each must match the printed
		// text exactly.
		String performance = section(text, "Performance log for cycle:1", "Console Log for cycle: 1");
		String console = section(text, "Console Log for cycle: 1", "Performance log for cycle:2");
		String summary = section(text, "Summary Log:", null);
		for (String part : new String[] {performance, summary}) {
			assertTrue(part.contains(page));
			assertTrue(part.contains(missing));
		}
		assertTrue(console.contains("page-console"));
		assertTrue(summary.contains("page-console"));
	}

	static String section(String text, String from, String to) {
		int start = text.indexOf(from);
		assertTrue(from, start >= 0);
		// A null end marker takes the rest of the text; an end marker that is not found makes
		// indexOf return -1, and substring then throws.
		return to == null ? text.substring(start) : text.substring(start, text.indexOf(to, start));
	}

	@Test
	public void prasePerformLogKeepsOnlyResponsesWithResponse() {
		Reporter reporter = new Reporter("http://127.0.0.1/", 0, 1);
		reporter.prasePerformLog(new JSONObject("{\"message\":{\"method\":\"Network.responseReceived\",\"params\":{\"response\":{\"url\":\"u\",\"status\":404,\"headers\":{}}}}}"));
		assertEquals(1, reporter.jsonarr.length());
		// A requestWillBeSent entry, and a responseReceived entry without params.response, both
		// leave the count at 1.
		reporter.prasePerformLog(new JSONObject("{\"message\":{\"method\":\"Network.requestWillBeSent\",\"params\":{}}}"));
		reporter.prasePerformLog(new JSONObject("{\"message\":{\"method\":\"Network.responseReceived\",\"params\":{}}}"));
		assertEquals(1, reporter.jsonarr.length());
	}
}
