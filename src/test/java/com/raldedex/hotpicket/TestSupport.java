package com.raldedex.hotpicket;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.raldedex.hotpicket.utils.LoginUtils;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** Starts the backend stand-in for the tests, waits for its answers and makes logged-in users. */
public final class TestSupport {
	private static String base;
	private static final AtomicInteger users = new AtomicInteger();
	/** The app's requests sent and not yet answered (answer posted to the main looper). */
	private static final AtomicInteger running = new AtomicInteger();

	/** Starts the backend stand-in once and points the app's requests at it. */
	public static synchronized String backend() throws Exception {
		if (base == null) {
			base = "http://127.0.0.1:" + BackendServer.start(0);
			System.setProperty("hotpicket.backend", base);
			Field client = HttpClients.class.getDeclaredField("client");
			client.setAccessible(true);
			((AsyncHttpClient) client.get(null)).setThreadPool(new ThreadPoolExecutor(0, Integer.MAX_VALUE,
					60, TimeUnit.SECONDS, new SynchronousQueue<Runnable>()) {
				@Override
				public void execute(Runnable request) {
					running.incrementAndGet();
					super.execute(request);
				}

				@Override
				protected void afterExecute(Runnable request, Throwable thrown) {
					running.decrementAndGet();
				}
			});
		}
		return base;
	}

	/**
	 * Runs the main looper until every request of the app is answered and the condition holds;
	 * fails after 10 s.
	 */
	public static void waitFor(BooleanSupplier condition) throws Exception {
		backend();
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			boolean answered = running.get() == 0;
			shadowOf(Looper.getMainLooper()).idle();
			if (answered && running.get() == 0 && condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the app");
			}
			Thread.sleep(20);
		}
	}

	/** While offline, the app's requests are answered 404 (a path the backend has no file for). */
	public static void offline(boolean offline) throws Exception {
		System.setProperty("hotpicket.backend", backend() + (offline ? "/upload/offline" : ""));
	}

	/** A direct request to the backend: path such as "login.aspx", then name, value pairs. */
	public static JSONObject api(String path, String... nameValues) throws Exception {
		StringBuilder url = new StringBuilder(backend()).append("/Interface/").append(path).append('?');
		for (int i = 0; i < nameValues.length; i += 2) {
			url.append(nameValues[i]).append('=')
					.append(URLEncoder.encode(nameValues[i + 1], "UTF-8")).append('&');
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
		try (InputStream in = connection.getInputStream()) {
			return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** Registers a fresh user with password abc123 and returns the phone number. */
	public static String newUser() throws Exception {
		String phone = String.format("139%04d%04d", System.currentTimeMillis() % 10000,
				users.incrementAndGet());
		api("getMsgCode.aspx", "telphone", phone);
		JSONObject answer = api("register.aspx", "username", phone, "pwd", "abc123", "source", "2",
				"nikename", "user" + users.get(), "code", BackendServer.lastCode(phone));
		if (!answer.getBooleanValue("status")) {
			throw new AssertionError(answer.getString("msg"));
		}
		return phone;
	}

	/** Logs in as the app does: the token to MyApplication, name and password to LoginUtils. */
	public static String loginAs(String phone, String pwd) throws Exception {
		String token = api("login.aspx", "username", phone, "pwd", pwd)
				.getJSONArray("data").getJSONObject(0).getString("token");
		MyApplication.getInstance().setToken(token);
		LoginUtils.getInstance().setUsername(phone);
		LoginUtils.getInstance().setPwd(pwd);
		return token;
	}

	private TestSupport() {
	}
}
