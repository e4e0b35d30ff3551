/*
 * Robolectric tests that run a local JDK HttpServer on a free port and call MainActivity's HTTP
 * methods as the engine would. They then wait on the ShadowNativeLib fields where each completion
 * callback's arguments are recorded. One context serves a 3000 byte body, one answers 404, and
 * /echo records the request body and replies with the method name.
 */
package com.galnevel.PathAway;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;

/** The downloads that MainActivity runs for the engine, against a server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class HttpRequestsTest {

	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	HttpServer server;
	String base;
	/**
	 * Written on the server's handler thread and read by the test thread, hence volatile.
	 */
	volatile String posted;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port; base is built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/tile.png", exchange -> reply(exchange, 200, "0123456789".repeat(300)));
		server.createContext("/missing", exchange -> reply(exchange, 404, "no"));
		server.createContext("/echo", exchange -> {
			try (InputStream in = exchange.getRequestBody()) { posted = new String(in.readAllBytes(), StandardCharsets.UTF_8); }
			reply(exchange, 200, exchange.getRequestMethod() + " ok");
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	static void reply(com.sun.net.httpserver.HttpExchange exchange, int code, String body) throws java.io.IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		// Sends the exact body length, so the client gets a response of fixed length.
		exchange.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) { out.write(bytes); }
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	@Test
	public void downloadLandsWholeAndAFailedOneLeavesNoFile() throws Exception {
		MainActivity main = TestSupport.start().get();
		ShadowNativeLib engine = Shadow.extract(main.nativeLib);
		// The shadow records which activity was registered as the HTTP host, which must be the
		// launched MainActivity.
		assertSame(main, engine.httpHost);

		File tile = new File(tmp.getRoot(), "tile.png");
		main.httpGetToFile(base + "/tile.png", tile.getPath());
		TestSupport.waitFor(() -> engine.lastFileResult != null);
		// A completed download reports error 0 with the original URL and file name.
		assertArrayEquals(new Object[] { 0, base + "/tile.png", tile.getPath() }, engine.lastFileResult);
		assertEquals("0123456789".repeat(300), new String(Files.readAllBytes(tile.toPath()), StandardCharsets.UTF_8));
		// No file with the ".~tmp" suffix may remain after a download.
		assertFalse(new File(tile.getPath() + ".~tmp").exists());

		engine.lastFileResult = null;
		File missing = new File(tmp.getRoot(), "missing.png");
		main.httpGetToFile(base + "/missing", missing.getPath());
		TestSupport.waitFor(() -> engine.lastFileResult != null);
		// A 404 reports -1 and leaves neither the target file nor the ".~tmp" file.
		assertEquals(-1, engine.lastFileResult[0]);
		assertFalse(missing.exists());
		assertFalse(new File(missing.getPath() + ".~tmp").exists());
	}

	@Test
	public void getAndPostHandBackTheBodyWithTheirIdRef() {
		MainActivity main = TestSupport.start().get();
		ShadowNativeLib engine = Shadow.extract(main.nativeLib);
		// Text replies arrive with the platform line separator appended, so "GET ok" comes back as
		// "GET ok" followed by it.
		String nl = System.getProperty("line.separator");

		main.httpGetToString(base + "/echo", 7);
		TestSupport.waitFor(() -> engine.lastStringResult != null);
		// The idRef passed in, 7 here, is returned unchanged as the last callback argument.
		assertArrayEquals(new Object[] { 0, base + "/echo", "GET ok" + nl, 7 }, engine.lastStringResult);

		engine.lastStringResult = null;
		main.httpPostToString(base + "/echo", "<query>maps</query>", 8);
		TestSupport.waitFor(() -> engine.lastStringResult != null);
		assertArrayEquals(new Object[] { 0, base + "/echo", "POST ok" + nl, 8 }, engine.lastStringResult);
		// The server must have received the post body exactly as sent.
		assertEquals("<query>maps</query>", posted);
	}
}
