package com.hc.remote;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/** Collects the events the app posts on its EventBus, as a screen subscribed to them would see them. */
public class EventLog {

    private final List<Object> events = new ArrayList<>();

    static EventLog listen() {
        EventLog log = new EventLog();
        EventBus.getDefault().register(log);
        return log;
    }

    public synchronized void onEvent(Object event) {
        events.add(event);
    }

    synchronized <T> List<T> of(Class<T> type) {
        List<T> out = new ArrayList<>();
        for (Object e : events) {
            if (type.isInstance(e)) {
                out.add(type.cast(e));
            }
        }
        return out;
    }
}
