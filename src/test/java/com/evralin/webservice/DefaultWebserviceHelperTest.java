/*
 * Starts an HttpServer on localhost before each test that answers every request with status 200
 * and whatever `reply` holds, counts the requests, and points a WebConfigs at its host and port.
 * Each test sets `reply`, calls invokeWsMethod for "getNotices" through `call`, and checks whether
 * the returned WsResultTemp reports success and how many requests reached the server.
 */
package com.evralin.webservice;

import android.app.Application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evralin.global.WebConfigs;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

/** The helper's FAILED cases against a small HTTP server on localhost that answers a set reply. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DefaultWebserviceHelperTest {
	private HttpServer server;
	/**
	 * Written by the test thread and read by the server's handler thread, hence volatile.
	 */
	private volatile String reply;
	private final AtomicInteger requests = new AtomicInteger();
	private final WebConfigs configs = new WebConfigs();
	/**
	 * The anonymous subclass keeps the WsResult<String> type argument at runtime, which a plain
	 * class literal would lose.
	 */
	private final TypeToken<WsResult<String>> type = new TypeToken<WsResult<String>>() {
	};

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, which is read back once the server has started.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			requests.incrementAndGet();
			byte[] body = reply.getBytes(StandardCharsets.UTF_8);
			// For an empty reply -1 sends no body at all, because a length of 0 would make
			// HttpServer use chunked encoding.
			exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		configs.setWebService("127.0.0.1");
		configs.setPort(String.valueOf(server.getAddress().getPort()));
		configs.setService("fkl");
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private WsResultTemp call(HashMap<String, Object> params) {
		return new DefaultWebserviceHelper().invokeWsMethod(configs, "getNotices", params, type);
	}

	private static HashMap<String, Object> params() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("page", 1);
		return map;
	}

	@Test
	public void aParsedReplyIsHandedOn() {
		reply = "{\"state\":\"SUCCESS\",\"msg\":\"\",\"result\":\"ok\"}";
		WsResultTemp temp = call(params());
		assertTrue(temp.isSuccess());
		assertEquals("ok", ((WsResult<?>) temp.getResult()).getResult());
	}

	@Test
	public void emptyAndNullRepliesFail() {
		// An empty body, an empty JSON array and an array holding only null must each fail, yet
		// each still reaches the server, so three requests are counted.
		for (String empty : new String[] { "", "[]", "[null]" }) {
			reply = empty;
			assertFalse(empty, call(params()).isSuccess());
		}
		assertEquals(3, requests.get());
	}

	@Test
	public void aMapThatSerializesToNothingFailsWithoutCallingTheServer() {
		reply = "{\"state\":\"SUCCESS\",\"result\":\"ok\"}";
		HashMap<String, Object> onlyNulls = new HashMap<String, Object>();
		onlyNulls.put("apiKey", null);
		assertFalse(call(onlyNulls).isSuccess());
		// A count of zero means the helper gave up before opening any connection.
		assertEquals(0, requests.get());
	}
}
