/*
 * Robolectric tests of the mutils library as the app uses it. They check that LimitConfig's
 * package check switches what PullUtils and UIManager do. They check that BitmapHelp shows a
 * picture uploaded to the test backend and writes a cached copy, refuses other hosts, and starts
 * no new download after a 404. uploadPicture logs a new user in and posts a multipart upload to
 * get a backend URL. joinDownloads waits for BitmapHelp's download threads by name.
 */
package com.lidroid.mutils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.lidroid.mutils.pullview.PullUtils;
import com.lidroid.mutils.utils.BitmapHelp;
import com.lidroid.mutils.utils.LimitConfig;
import com.lidroid.mutils.utils.UIManager;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.raldedex.hotpicket.TestSupport;
import com.raldedex.hotpicket.activity.AboutUsActivity;
import com.raldedex.hotpicket.activity.XieYiActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/** The library code under com.lidroid.mutils. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
	/**
	 * Base64 of the image bytes that uploadPicture posts.
	 */
	private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";

	private static final String PKG = "com.raldedex.hotpicket";

	@Test
	public void limitGovernsUiManagerAndPullUtils() {
		LimitConfig limit = LimitConfig.getLimitConfig();
		// With a package other than the app's, isLimit stays false. In that state info leaves
		// pullfooter at 0, and the activity created next is never finished by popAllActivity.
		limit.get("com.example.other");
		assertFalse(limit.isLimit());
		Activity unkept = Robolectric.buildActivity(XieYiActivity.class).setup().get();
		PullUtils.getPullUtils().info(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15);
		assertEquals(0, PullUtils.getPullUtils().pullfooter);

		// With the app's package, info stores its arguments: the first goes to
		// pull_to_refresh_text, the last to pullfooter.
		limit.get(PKG);
		assertTrue(limit.isLimit());
		PullUtils.getPullUtils().info(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15);
		assertEquals(1, PullUtils.getPullUtils().pull_to_refresh_text);
		assertEquals(15, PullUtils.getPullUtils().pullfooter);
		Activity first = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		Activity second = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		Activity other = Robolectric.buildActivity(XieYiActivity.class).setup().get();
		// Starting a second AboutUsActivity finishes the first, so one of each class is kept.
		// popAllActivity then finishes all kept activities, but not the one created before the
		// limit.
		assertTrue(first.isFinishing());
		assertFalse(second.isFinishing());
		UIManager.getInstance().popAllActivity();
		assertTrue(second.isFinishing());
		assertTrue(other.isFinishing());
		assertFalse(unkept.isFinishing());
	}

	@Test
	public void bitmapHelpShowsBackendPictureAndItsCopy() throws Exception {
		String url = uploadPicture();
		BitmapHelp help = new BitmapHelp(RuntimeEnvironment.getApplication());
		ImageView view = new ImageView(RuntimeEnvironment.getApplication());
		help.display(view, url);
		// The copy sits in the cache's img folder under the URL's last path segment with an x
		// appended.
		File copy = new File(RuntimeEnvironment.getApplication().getCacheDir(),
				"img/" + url.substring(url.lastIndexOf('/') + 1) + "x");
		// waitFor runs the main looper until the app's requests are answered, the picture is shown
		// and the copy is written.
		TestSupport.waitFor(() -> view.getDrawable() != null && copy.length() > 0);

		final List<String> loaded = new ArrayList<>();
		BitmapLoadCallBack<ImageView> callBack = new BitmapLoadCallBack<ImageView>() {
			@Override
			public void onLoadCompleted(ImageView c, String uri, Bitmap bitmap, BitmapDisplayConfig config) {
				loaded.add(uri);
			}

			@Override
			public void onLoadFailed(ImageView c, String uri) {
				loaded.add("refused " + uri);
			}
		};
		help.display(new ImageView(RuntimeEnvironment.getApplication()), url, callBack);
		TestSupport.waitFor(() -> !loaded.isEmpty());
		// The second display loads the local copy, so the callback gets the file URL rather than
		// the backend's.
		assertEquals("file:///" + copy.getPath(), loaded.get(0));

		loaded.clear();
		// A URL carrying another http address in its query, and a host with an underscore, are
		// refused at once. The failure callback gets a null uri before display returns, so nothing
		// is awaited.
		help.display(view, url + "?from=http://127.0.0.1/a.png", callBack);
		help.display(view, "http://bad_host/a.png", callBack);
		assertEquals(List.of("refused null", "refused null"), loaded);
	}

	@Test
	public void bitmapHelpStopsDownloadingAMissingPicture() throws Exception {
		AtomicInteger downloads = new AtomicInteger(); // BitmapHelp's, by Apache HttpClient; the image loader's aside
		HttpServer gone = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		gone.createContext("/", x -> {
			// Only requests whose User-Agent starts with Apache-HttpClient are counted, which
			// leaves out the image loader's own fetch.
			if (x.getRequestHeaders().getFirst("User-Agent").startsWith("Apache-HttpClient")) {
				downloads.incrementAndGet();
			}
			// Length -1 sends the 404 with no body.
			x.sendResponseHeaders(404, -1);
			x.close();
		});
		gone.start();
		try {
			// Threads alive now are excluded, so joinDownloads waits only on threads that display
			// starts.
			Set<Thread> before = Thread.getAllStackTraces().keySet();
			ImageView view = new ImageView(RuntimeEnvironment.getApplication());
			new BitmapHelp(RuntimeEnvironment.getApplication()).display(view, "http://127.0.0.1:" + gone.getAddress().getPort() + "/gone.png");
			joinDownloads(before);
			int own = downloads.get(); // the display calls' first attempts
			// the main looper runs what it holds now: what the ends of those downloads posted
			AtomicBoolean ran = new AtomicBoolean();
			// A marker posted behind everything queued. Running tasks until it has run drains what
			// the finished downloads posted, which is where a retry would begin.
			new Handler(Looper.getMainLooper()).post(() -> ran.set(true));
			while (!ran.get()) {
				shadowOf(Looper.getMainLooper()).runOneTask();
			}
			joinDownloads(before);
			assertTrue(own > 0);
			// A retry would have sent another Apache-HttpClient request and raised the count, so
			// equality shows there was none.
			assertEquals(own, downloads.get());
		} finally {
			gone.stop(0);
		}
	}

	/** Waits for BitmapHelp's download threads (plain "Thread-n") started since before to end. */
	private static void joinDownloads(Set<Thread> before) throws InterruptedException {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Threads with the default name of unnamed threads, started since before, are each
			// waited on for up to 10 s.
			if (!before.contains(t) && t.getName().startsWith("Thread-")) {
				t.join(10000);
			}
		}
	}

	/** Uploads a picture as a user's avatar; returns the URL the backend serves it at. */
	private static String uploadPicture() throws Exception {
		// The login token goes in the upload URL's userID parameter.
		String token = TestSupport.loginAs(TestSupport.newUser(), "abc123");
		HttpURLConnection c = (HttpURLConnection) new URL(TestSupport.backend()
				+ "/Interface/uploadHeadico.aspx?userID=" + token).openConnection();
		c.setDoOutput(true);
		// The boundary XYZ must match the markers written into the body below.
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=XYZ");
		try (OutputStream out = c.getOutputStream()) {
			out.write(("--XYZ\r\nContent-Disposition: form-data; name=\"file\"; filename=\"a.png\"\r\n"
					+ "Content-Type: image/png\r\n\r\n").getBytes(StandardCharsets.UTF_8));
			out.write(Base64.getDecoder().decode(PNG));
			out.write("\r\n--XYZ--\r\n".getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			// The served URL is taken from data[0].headico in the JSON answer.
			return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8))
					.getJSONArray("data").getJSONObject(0).getString("headico");
		}
	}
}
