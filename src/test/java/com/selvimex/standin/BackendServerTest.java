package com.selvimex.standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class BackendServerTest {

	private BackendServer server;
	private String cookie;
	private int status;

	@Before
	public void setUp() throws Exception {
		server = new BackendServer(new File("stubs/backend-data"), null);
		server.start(0);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void saveRetrieveAndSearchServiceOrder() throws Exception {
		login("tech1", "tech1pass");
		JsonObject saved = call("POST", "/serviceorder/save", "{\"entityStatus\":\"Open\",\"description\":\"pump seal leaks\"}");
		assertEquals("SUCCESS", status(saved));
		JsonObject order = saved.getAsJsonArray("items").get(0).getAsJsonObject();
		String id = order.get("id").getAsString();
		assertTrue(order.get("entityCode").getAsString().startsWith("SO-"));

		JsonObject got = call("GET", "/serviceorder/retrieve?id=" + id, null);
		assertEquals("pump seal leaks", got.getAsJsonArray("items").get(0).getAsJsonObject().get("description").getAsString());

		String search = "{\"entityName\":\"TechServiceOrderWQ\",\"pageIndex\":1,\"pageSize\":10,"
				+ "\"attributes\":[{\"criteriaCondition\":\"and\",\"value\":\"seal\"}],"
				+ "\"resultDefn\":{\"attributes\":[{\"name\":\"master_EntityStatus\",\"domainPath\":\"entityStatus\"}]}}";
		JsonObject found = call("POST", "/generic/searchResults", search);
		assertEquals(1, found.getAsJsonObject("meta").get("totalRecords").getAsInt());
		assertEquals("Open", found.getAsJsonArray("items").get(0).getAsJsonObject().getAsJsonArray("attributes")
				.get(0).getAsJsonObject().get("value").getAsString());

		JsonObject none = call("POST", "/generic/searchResults", search.replace("seal", "gearbox"));
		assertEquals(0, none.getAsJsonObject("meta").get("totalRecords").getAsInt());
	}

	@Test
	public void loginSetsCookieAndWrongPasswordIsRefused() throws Exception {
		call("POST", "/serviceorder/save", "{\"description\":\"x\"}");
		assertEquals(403, status);

		JsonObject refused = call("POST", "/login", "{\"loginId\":\"tech1\",\"password\":\"wrong\"}");
		assertEquals("FAILURE", status(refused));
		assertEquals("INVALID_CREDENTIALS", refused.getAsJsonObject("meta").getAsJsonArray("appMessages").get(0)
				.getAsJsonObject().get("code").getAsString());
		assertEquals(null, cookie);

		login("dealer1", "dealer1pass");
		assertNotNull(cookie);
		assertEquals("SUCCESS", status(call("POST", "/serviceorder/save", "{\"description\":\"x\"}")));
	}

	private void login(String user, String password) throws Exception {
		JsonObject resp = call("POST", "/login", "{\"loginId\":\"" + user + "\",\"password\":\"" + password + "\"}");
		assertEquals("SUCCESS", status(resp));
	}

	private static String status(JsonObject resp) {
		return resp.getAsJsonObject("meta").get("status").getAsString();
	}

	private JsonObject call(String method, String path, String body) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + path).openConnection();
		conn.setRequestMethod(method);
		if (cookie != null) {
			conn.setRequestProperty("Cookie", cookie);
		}
		if (body != null) {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json");
			try (OutputStream out = conn.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		status = conn.getResponseCode();
		String setCookie = conn.getHeaderField("Set-Cookie");
		if (setCookie != null) {
			cookie = setCookie.substring(0, setCookie.indexOf(';'));
		}
		InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0; ) {
			bytes.write(buf, 0, n);
		}
		return JsonParser.parseString(new String(bytes.toByteArray(), StandardCharsets.UTF_8)).getAsJsonObject();
	}
}
