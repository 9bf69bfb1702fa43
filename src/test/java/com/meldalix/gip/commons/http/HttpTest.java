/*
 * Runs HttpClientFactory and HttpProtocalHelp against a local JDK HttpServer on a random loopback
 * port, started before and stopped after each test. /login counts calls, records the form body and
 * sets a numbered sid cookie. /echo returns the request's Cookie headers and body joined by |,
 * /missing answers 404, and /page serves GBK text that is gzipped when a query string is present.
 * The tests check that pooled clients log in once and share the cookie, that the post helpers send
 * their parameters or raw bodies, and that the page charset and content encoding are read from the
 * headers.
 */
package com.meldalix.gip.commons.http;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.pool.impl.GenericObjectPool;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class HttpTest {
	private HttpServer server;
	private String base;
	/**
	 * Handler threads update this counter, hence the atomic type; its value after borrowing tells
	 * how many logins the factory performed.
	 */
	private final AtomicInteger logins = new AtomicInteger();
	/**
	 * Written on a server thread and read on the test thread, so volatile makes the last form body
	 * visible.
	 */
	private volatile String loginForm;

	private static void reply(HttpExchange ex, int status, String contentType, byte[] body) throws java.io.IOException {
		ex.getResponseHeaders().set("Content-Type", contentType);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	@Before
	public void start() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/login", ex -> {
			logins.incrementAndGet();
			loginForm = new String(ex.getRequestBody().readAllBytes(), "UTF-8");
			// The cookie value carries the login count, so seeing sid=s1 later proves the first
			// and only login's session is in use.
			ex.getResponseHeaders().add("Set-Cookie", "sid=s" + logins.get() + "; Path=/");
			reply(ex, 200, "text/plain", new byte[0]);
		});
		// answers with the request's cookies and body
		server.createContext("/echo", ex -> {
			List<String> cookies = ex.getRequestHeaders().get("Cookie");
			String body = new String(ex.getRequestBody().readAllBytes(), "UTF-8");
			// The header list prints in brackets, so a client with the cookie and no body gets
			// [sid=s1]| back. A client with no cookie and no body gets just |.
			reply(ex, 200, "text/plain; charset=utf-8", ((cookies == null ? "" : cookies) + "|" + body).getBytes("UTF-8"));
		});
		server.createContext("/missing", ex -> reply(ex, 404, "text/plain", "no".getBytes()));
		server.createContext("/page", ex -> {
			byte[] page = "新闻\n标题".getBytes("GBK");
			// Any query string, as in /page?gzip, switches to a gzipped body marked
			// Content-Encoding: gzip.
			if (ex.getRequestURI().getQuery() != null) {
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				try (GZIPOutputStream gz = new GZIPOutputStream(buf)) {
					gz.write(page);
				}
				page = buf.toByteArray();
				ex.getResponseHeaders().set("Content-Encoding", "gzip");
			}
			reply(ex, 200, "text/html; charset=gbk", page);
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	@Test
	public void pooledClientsLogInOnceAndCarryTheSessionCookie() throws Exception {
		GenericObjectPool pool = new GenericObjectPool(new HttpClientFactory(base + "/login",
				new NameValuePair[] { new NameValuePair("user", "u1") }));
		HttpClient first = (HttpClient) pool.borrowObject();
		HttpClient second = (HttpClient) pool.borrowObject();
		// Two clients were borrowed but only one login happened: the factory is expected to log in
		// once and give each client it makes the same session cookie.
		assertEquals(1, logins.get());
		assertEquals("user=u1", loginForm);
		assertTrue(HttpProtocalHelp.getDataOverHttp(base + "/echo", new NameValuePair[0], first).contains("sid=s1"));
		assertTrue(HttpProtocalHelp.getDataOverHttp(base + "/echo", new NameValuePair[0], second).contains("sid=s1"));
		pool.returnObject(first);
		pool.returnObject(second);

		// A factory built without a login URL makes a client with no cookie, so /echo returns only
		// | and the login count stays at 1.
		HttpClient plain = (HttpClient) new HttpClientFactory().makeObject();
		assertEquals("|", HttpProtocalHelp.getDataOverHttp(base + "/echo", new NameValuePair[0], plain));
		assertEquals(1, logins.get());
	}

	@Test
	public void postHelpersSendTheirParametersAndReturnTheBody() throws Exception {
		HttpClient client = (HttpClient) new HttpClientFactory().makeObject();
		// Name-value pairs are expected to go out as a form body, so after the empty cookie part
		// the echo reads a=1&b=2.
		assertEquals("|a=1&b=2", HttpProtocalHelp.getDataOverHttp(base + "/echo",
				new NameValuePair[] { new NameValuePair("a", "1"), new NameValuePair("b", "2") }, client));
		assertEquals("|正文", HttpProtocalHelp.getDataOverHttp(base + "/echo",
				new ByteArrayInputStream("正文".getBytes("UTF-8")), client));
		assertArrayEquals("|a=1".getBytes("UTF-8"), HttpProtocalHelp.getByteDataOverHttp(base + "/echo",
				new NameValuePair[] { new NameValuePair("a", "1") }, client));
		// getData takes a raw byte body, and EResultType.String asks for the response as a String.
		assertEquals("|xyz", HttpProtocalHelp.getData(base + "/echo", "xyz".getBytes("UTF-8"), client,
				HttpProtocalHelp.EResultType.String));
		try {
			HttpProtocalHelp.getDataOverHttp(base + "/missing", new NameValuePair[0], client);
			fail();
		} catch (Exception expected) {
			// A 404 is expected to surface as an exception whose message includes the status code.
			assertTrue(expected.getMessage().contains("404"));
		}
	}

	@Test
	public void responsesAreDecodedByTheirHeaders() throws Exception {
		HttpClient client = (HttpClient) new HttpClientFactory().makeObject();
		for (String url : new String[] { base + "/page", base + "/page?gzip" }) {
			PostMethod post = new PostMethod(url);
			try {
				assertEquals(200, client.executeMethod(post));
				// Both header helpers are expected to upper-case their result: charset gbk becomes
				// GBK, gzip becomes GZIP, and an absent Content-Encoding gives an empty string.
				String pageEncode = HttpProtocalHelp.getLinkPageEncoding(post.getResponseHeaders());
				String contentEncode = HttpProtocalHelp.getContentEncoding(post.getResponseHeaders());
				assertEquals("GBK", pageEncode);
				assertEquals(url.endsWith("gzip") ? "GZIP" : "", contentEncode);
				String text = HttpProtocalHelp.getResponseDataToString(post.getResponseBodyAsStream(), contentEncode, pageEncode);
				// The plain body comes back without its newline while the gzipped one keeps it, so
				// this loop pins both decoding paths.
				assertEquals(url.endsWith("gzip") ? "新闻\n标题" : "新闻标题", text);
			} finally {
				// Releases the connection back to the client so the next loop iteration can reuse
				// it.
				post.releaseConnection();
			}
		}
	}
}
