package b.a.a;

import de.greenrobot.event.EventBus;

/**
 * Stand-in for the event bus under its shrunk name: a() is the shared bus, a(o) registers, b(o)
 * tells whether o is registered, c(o) unregisters and d(event) posts. It hands on to EventBus 2.4.
 */
public final class c_2 {
    private static final c_2 DEFAULT = new c_2();

    public static c_2 a() {
        return DEFAULT;
    }

    public void a(Object subscriber) {
        EventBus.getDefault().register(subscriber);
    }

    public boolean b(Object subscriber) {
        return EventBus.getDefault().isRegistered(subscriber);
    }

    public void c(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }

    public void d(Object event) {
        EventBus.getDefault().post(event);
    }
}
