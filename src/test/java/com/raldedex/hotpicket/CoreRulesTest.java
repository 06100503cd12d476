package com.raldedex.hotpicket;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.raldedex.hotpicket.event.CommonEvents;
import com.raldedex.hotpicket.event.EventBus;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.Header;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.*;

/** EventBus thread modes, unregister; HttpClients URL rewrite. */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {
    private static final String KEY = HttpClients.BACKEND_PROPERTY;

    public static class Subscriber {
        Map<String, Thread> on = new ConcurrentHashMap<>();
        CountDownLatch done = new CountDownLatch(2);

        void put(String mode, CommonEvents e) { on.put(mode + e.getValue(), Thread.currentThread()); }
        public void onEvent(CommonEvents e) { put("post", e); }
        public void onEventMainThread(CommonEvents e) { put("main", e); }
        public void onEventBackgroundThread(CommonEvents e) { put("background", e); done.countDown(); }
        public void onEventAsync(CommonEvents e) { put("async", e); done.countDown(); }
    }

    @Test
    public void eventBusThreadModesAndUnregister() throws Exception {
        Thread main = Thread.currentThread();
        Subscriber s = new Subscriber();
        EventBus.getDefault().register(s);
        EventBus.getDefault().post(new CommonEvents("e", "1"));
        assertTrue(s.done.await(5, TimeUnit.SECONDS));
        assertSame(main, s.on.get("post1"));
        assertSame(main, s.on.get("main1"));
        assertNotSame(main, s.on.get("background1"));
        assertNotSame(main, s.on.get("async1"));

        Thread poster = postFrom("2");
        assertSame(poster, s.on.get("post2"));
        assertSame(poster, s.on.get("background2"));
        assertNull(s.on.get("main2"));
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(main, s.on.get("main2"));

        // unregister drops a queued main delivery and later posts
        postFrom("3");
        EventBus.getDefault().unregister(s);
        EventBus.getDefault().post(new CommonEvents("e", "4"));
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(s.on.get("main3"));
        for (String key : s.on.keySet()) assertFalse(key, key.endsWith("4"));
    }

    private static Thread postFrom(String value) throws InterruptedException {
        Thread poster = new Thread(() -> EventBus.getDefault().post(new CommonEvents("e", value)));
        poster.start(); poster.join();
        return poster;
    }

    @Test
    public void httpClientsRewritesHostKeepingPathAndQuery() throws Exception {
        Map<String, String> seen = new ConcurrentHashMap<>(), answers = new ConcurrentHashMap<>();
        HttpServer server = HttpServer.create(new InetSocketAddress(0), 0);
        server.createContext("/", exchange -> {
            seen.put(exchange.getRequestMethod(), exchange.getRequestURI().toString());
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("ok".getBytes());
            exchange.close();
        });
        server.start();
        String old = System.getProperty(KEY);
        System.setProperty(KEY, "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            RequestParams params = new RequestParams();
            params.put("token", "abc");
            Context c = RuntimeEnvironment.getApplication();
            HttpClients.get(c, "http://203.0.113.1/Interface/GetEditionNoNew.aspx?ClientID=2", params, handler(answers, "get"));
            HttpClients.post(c, "http://203.0.113.20:8013/Interface/editUserInfo.aspx", params, handler(answers, "post"));
            long end = System.currentTimeMillis() + 10_000;
            while (answers.size() < 2 && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertEquals("ok ok", answers.get("get") + " " + answers.get("post"));
            assertEquals("/Interface/GetEditionNoNew.aspx?ClientID=2&token=abc", seen.get("GET"));
            assertEquals("/Interface/editUserInfo.aspx", seen.get("POST"));
        } finally {
            if (old != null) System.setProperty(KEY, old);
            else System.clearProperty(KEY);
            server.stop(0);
        }
    }

    private static TextHttpResponseHandler handler(Map<String, String> answers, String key) {
        return new TextHttpResponseHandler() {
            @Override public void onSuccess(int code, Header[] h, String text) { answers.put(key, text); }
            @Override public void onFailure(int code, Header[] h, String text, Throwable t) { answers.put(key, "" + t); }
        };
    }
}
