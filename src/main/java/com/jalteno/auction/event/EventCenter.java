/*
 * Routes app events through greenrobot's default EventBus, reached through one lazily created
 * EventCenter. A caller registers an LWTEventListener and gets back a Proxy token. The bus
 * subscribes the proxy, not the listener, and the proxy forwards each posted LWTEvent or subclass
 * to the listener on the main thread. post hands any object to the bus, and unregister removes a
 * proxy. The token from register must therefore be kept to stop delivery later.
 */
package com.jalteno.auction.event;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 事件管理中心
 */
public class EventCenter {
    private static volatile EventCenter instance;
    private EventBus eventBus = EventBus.getDefault();

    /**
     * @return the singleton
     */
    public static EventCenter getInstance() {
        // Double-checked locking: the volatile field lets the unsynchronized first check see a
        // fully built instance, and the second check inside the lock keeps two racing threads from
        // each creating one.
        if (instance == null) {
            synchronized (EventCenter.class) {
                if (instance == null) {
                    instance = new EventCenter();
                }
            }
        }

        return instance;
    }

    private EventCenter() {
    }

    /**
     * 发布事件
     * @param event
     */
    public final void post(final Object event) {
        eventBus.post(event);
    }

    /**
     * 注册监听器
     */
    public final Object register(LWTEventListener LWTEventListener) {
        // Each call wraps the listener in a new Proxy, so registering the same listener twice
        // gives two subscriptions and two deliveries per event. A null listener registers nothing
        // and returns null.
        final Proxy proxy;
        if (null == LWTEventListener) {
            proxy = null;
        } else {
            proxy = new Proxy(LWTEventListener);
            eventBus.register(proxy);
        }
        return proxy;
    }

    /**
     * 取消监听
     * @param token
     */
    public final void unregister(final Object token) {
        // Only tokens created by register are passed to the bus; null or any other object is
        // silently ignored.
        if (null != token && token instanceof Proxy) {
            eventBus.unregister(token);
        }
    }

    public static final class Proxy {
        private final LWTEventListener LWTEventListener;

        private Proxy(final LWTEventListener LWTEventListener) {
            this.LWTEventListener = LWTEventListener;
        }

        /**
         * ThreadMode.MAIN makes the bus call this on the Android main thread whatever thread
         * posted. The LWTEvent parameter type means only LWTEvent instances and subclasses reach
         * it, not other objects given to post.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public final void onEvent(LWTEvent event) {
            if (null != LWTEventListener) {
                LWTEventListener.onEvent(event);
            }
        }
    }
}
