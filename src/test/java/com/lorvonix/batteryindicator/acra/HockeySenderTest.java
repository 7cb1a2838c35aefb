/*
 * Checks that a crash report raised through ACRA is sent as a URL-encoded form POST to the crashes
 * path of the app's id. A local JDK HttpServer on a free port captures the request, and reflection
 * points HockeySender.BASE_URL at it. The server thread hands each captured method, path and body
 * to the test thread through a bounded queue. The test waits on that queue, then parses the form
 * fields and inspects the raw report.
 */
package com.lorvonix.batteryindicator.acra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.acra.ACRA;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HockeySenderTest {

	private HttpServer mServer;

	@After
	public void stopServer() {
		if (mServer != null)
			mServer.stop(0);
	}

	@Test
	public void reportIsPostedAsFormToTheCrashesAddressOfTheAppId() throws Exception {
		// The HockeyApp server cannot be had: the sender's base address points at a local one.
		final BlockingQueue<String[]> posts = new ArrayBlockingQueue<String[]>(4);
		// Port 0 picks a free port, which is read back through getAddress() to build the base
		// address.
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/", exchange -> {
			String[] post;
			try (InputStream in = exchange.getRequestBody()) {
				post = new String[] { exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
						new String(in.readAllBytes(), StandardCharsets.UTF_8) };
			}
			// Status 201 with length -1 sends no body, and the reply goes out before the post is
			// queued.
			exchange.sendResponseHeaders(201, -1);
			exchange.close();
			posts.add(post);
		});
		mServer.start();
		// Must be set before the report is sent, or the sender would use its own address.
		setStatic(HockeySender.class, "BASE_URL", "http://127.0.0.1:" + mServer.getAddress().getPort() + "/api/2/apps/");

		Application app = RuntimeEnvironment.getApplication();
		// commit() writes synchronously, and the raw report is later expected to show this time as
		// a UTC first-run line.
		app.getSharedPreferences("spInternal", Context.MODE_PRIVATE).edit().putLong("first_run_time", 1700000000000L).commit();
		// ACRA starts once per process; the application starts it again as a new process would.
		setStatic(ACRA.class, "mApplication", null);
		app.onCreate();

		ACRA.getErrorReporter().handleException(new IllegalStateException("boom"));

		// Waits up to 20 seconds, because sending may finish off the test thread; a timeout
		// returns null.
		String[] post = posts.poll(20, TimeUnit.SECONDS);
		assertNotNull("no report posted", post);
		assertEquals("POST", post[0]);
		assertEquals("/api/2/apps/" + app.getString(com.lorvonix.batteryindicator.R.string.hockeyapp_app_id) + "/crashes", post[1]);
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : post[2].split("&")) {
			// A limit of 2 keeps any '=' inside a value; a pair without '=' would throw.
			String[] kv = pair.split("=", 2);
			form.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
		}
		// Only the presence of these keys is checked, not their values.
		assertTrue(form.keySet().containsAll(java.util.Arrays.asList("raw", "userID", "contact", "description")));
		String raw = form.get("raw");
		// Passing raw as the message prints the whole report when a check fails.
		assertTrue(raw, raw.contains("Package: com.lorvonix.batteryindicator\n"));
		assertTrue(raw, raw.contains("Version name: 1.0\n"));
		assertTrue(raw, raw.contains("Market: Google Play\n"));
		assertTrue(raw, raw.contains("First run: 2023-11-14 22:13:20 (UTC)\n"));
		assertTrue(raw, raw.contains("java.lang.IllegalStateException: boom"));
	}

	private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
		// getDeclaredField finds only fields declared on cls itself, and the null receiver works
		// because the field is static.
		Field field = cls.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
