/*
 * Checks the app's EventBus delivery threads. A registered Subscriber has one handler per mode,
 * and each records the thread it ran on under the mode plus the event name. The test compares a
 * post from its own main thread with a post from a worker thread, then shows that unregister drops
 * a queued main delivery and ignores later posts.
 */
package com.raldedex.hotpicket;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.raldedex.hotpicket.event.CommonEvents;
import com.raldedex.hotpicket.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.concurrent.*;

/** EventBus thread modes, unregister. */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

    public static class Subscriber {
        Map<String, Thread> on = new ConcurrentHashMap<>();
        /**
         * Counts the background and async deliveries of the first post; both run off the main
         * thread, so the test awaits them.
         */
        CountDownLatch done = new CountDownLatch(2);

        void put(String mode, CommonEvents e) { on.put(mode + e.getEventsName(), Thread.currentThread()); }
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
        // Posted from main: the posting and main handlers run inline, while background and async
        // run on other threads.
        EventBus.getDefault().post(new CommonEvents("1", ""));
        assertTrue(s.done.await(5, TimeUnit.SECONDS));
        assertSame(main, s.on.get("post1"));
        assertSame(main, s.on.get("main1"));
        assertNotSame(main, s.on.get("background1"));
        assertNotSame(main, s.on.get("async1"));

        Thread poster = postFrom("2");
        assertSame(poster, s.on.get("post2"));
        // From a worker, background runs on the posting thread itself, while main waits in the
        // looper until it is idled.
        assertSame(poster, s.on.get("background2"));
        assertNull(s.on.get("main2"));
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(main, s.on.get("main2"));

        // unregister drops a queued main delivery and later posts
        postFrom("3");
        EventBus.getDefault().unregister(s);
        EventBus.getDefault().post(new CommonEvents("4", ""));
        // Gives any background or async delivery of event 4 time to arrive before the check.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(s.on.get("main3"));
        // Keys end in the event name, so any key ending in 4 would be a delivery after unregister.
        for (String key : s.on.keySet()) assertFalse(key, key.endsWith("4"));
    }

    private static Thread postFrom(String value) throws InterruptedException {
        Thread poster = new Thread(() -> EventBus.getDefault().post(new CommonEvents(value, "")));
        poster.start(); poster.join();
        return poster;
    }
}
