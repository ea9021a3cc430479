/*
 * Process-wide singleton that keeps subscribers in registration order; register ignores an object
 * already present by equals, and post delivers synchronously.
 */
package com.tellerel.sdk2.utils.eventbus;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 简单事件总线：post 在调用线程上同步调用每个已注册对象中带 @KyzhSubscribe、
 * 且唯一参数类型可接收该事件的方法
 */
public class EventBus {
    private static final EventBus instance = new EventBus();

    private final List<Object> subscribers = new ArrayList<>();

    public static EventBus getInstance() {
        return instance;
    }

    public synchronized void register(Object subscriber) {
        if (!subscribers.contains(subscriber)) {
            subscribers.add(subscriber);
        }
    }

    public synchronized void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }

    public void post(Object event) {
        List<Object> snapshot;
        synchronized (this) {
            // Copies the list under the lock, so a handler can register or unregister during
            // delivery without disturbing this loop.
            snapshot = new ArrayList<>(subscribers);
        }
        for (Object subscriber : snapshot) {
            // getMethods sees only public methods, inherited ones included, so a non-public
            // annotated method never receives events.
            for (Method method : subscriber.getClass().getMethods()) {
                Class<?>[] types = method.getParameterTypes();
                if (method.isAnnotationPresent(KyzhSubscribe.class) && types.length == 1
                        && types[0].isInstance(event)) {
                    try {
                        method.invoke(subscriber, event);
                    } catch (Exception e) {
                        // A failing handler is logged and skipped, and delivery continues with the
                        // remaining handlers.
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
