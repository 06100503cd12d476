/*
 * Small publish/subscribe hub. register collects a subscriber's public one-parameter methods with
 * the four handler names. post matches each event to those methods by parameter type and runs the
 * delivery on a thread chosen from the method name and the posting thread. All shared state is the
 * subscribers map, guarded by the instance lock. post copies the map first, so handlers run
 * outside the lock and may register or unregister without disturbing the loop.
 */
package com.raldedex.hotpicket.event;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Delivers posted events to the public one-argument methods of registered subscribers whose
 * parameter type accepts the event: onEvent (ThreadMode.PostThread), onEventMainThread
 * (MainThread), onEventBackgroundThread (BackgroundThread), onEventAsync (Async). A subscriber
 * unregistered before a queued delivery runs does not get it.
 */
public class EventBus {

    private static EventBus defaultInstance;

    /**
     * LinkedHashMap keeps registration order, so inline deliveries reach subscribers in the order
     * they registered; keys compare with the subscriber's own equals.
     */
    private final Map<Object, List<Method>> subscribers = new LinkedHashMap<Object, List<Method>>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single thread, so BackgroundThread deliveries posted from the main thread run one at a
     * time, in post order.
     */
    private final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();
    /**
     * Async deliveries may run in parallel, with no order between them.
     */
    private final ExecutorService asyncExecutor = Executors.newCachedThreadPool();

    public static synchronized EventBus getDefault() {
        if (defaultInstance == null) {
            defaultInstance = new EventBus();
        }
        return defaultInstance;
    }

    public synchronized void register(Object subscriber) {
        List<Method> methods = new ArrayList<Method>();
        // getMethods includes inherited public methods, so handlers declared in a superclass are
        // picked up too; non-public ones are not.
        for (Method method : subscriber.getClass().getMethods()) {
            if (threadModeOf(method) != null && method.getParameterTypes().length == 1) {
                method.setAccessible(true);
                methods.add(method);
            }
        }
        // Registering again replaces the earlier list instead of adding a second entry. A
        // subscriber with no handlers is still stored and receives nothing.
        subscribers.put(subscriber, methods);
    }

    public synchronized void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }

    private synchronized boolean isRegistered(Object subscriber) {
        return subscribers.containsKey(subscriber);
    }

    public void post(Object event) {
        Map<Object, List<Method>> snapshot;
        synchronized (this) {
            snapshot = new LinkedHashMap<Object, List<Method>>(subscribers);
        }
        // Decides whether MainThread deliveries run inline and whether BackgroundThread deliveries
        // go to the executor.
        boolean mainThread = Looper.myLooper() == Looper.getMainLooper();
        for (Map.Entry<Object, List<Method>> entry : snapshot.entrySet()) {
            for (Method method : entry.getValue()) {
                // One event can reach several methods of one subscriber. For example,
                // onEvent(Object) and onEventMainThread(CommonEvents) both receive a CommonEvents.
                if (!method.getParameterTypes()[0].isInstance(event)) {
                    continue;
                }
                Runnable delivery = delivery(entry.getKey(), method, event);
                // register kept only methods whose mode is non-null, so this switch never sees
                // null.
                switch (threadModeOf(method)) {
                    case PostThread:
                        delivery.run();
                        break;
                    case MainThread:
                        if (mainThread) {
                            delivery.run();
                        } else {
                            mainHandler.post(delivery);
                        }
                        break;
                    case BackgroundThread:
                        if (mainThread) {
                            backgroundExecutor.execute(delivery);
                        } else {
                            // A poster that is already off the main thread runs the handler in
                            // place.
                            delivery.run();
                        }
                        break;
                    case Async:
                        asyncExecutor.execute(delivery);
                        break;
                }
            }
        }
    }

    private Runnable delivery(final Object subscriber, final Method method, final Object event) {
        return new Runnable() {
            @Override
            public void run() {
                // Checked when the delivery runs, so a queued delivery for a subscriber
                // unregistered in the meantime is dropped.
                if (!isRegistered(subscriber)) {
                    return;
                }
                try {
                    method.invoke(subscriber, event);
                } catch (InvocationTargetException e) {
                    // The handler's own exception is rethrown unchecked. On an inline delivery it
                    // reaches the poster and stops the rest of this post.
                    throw new RuntimeException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
        };
    }

    private static ThreadMode threadModeOf(Method method) {
        String name = method.getName();
        if (name.equals("onEvent")) {
            return ThreadMode.PostThread;
        } else if (name.equals("onEventMainThread")) {
            return ThreadMode.MainThread;
        } else if (name.equals("onEventBackgroundThread")) {
            return ThreadMode.BackgroundThread;
        } else if (name.equals("onEventAsync")) {
            return ThreadMode.Async;
        }
        return null;
    }
}
