package com.velnolix.body.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Keeps the listeners by event name and fires an event to those of its name, in the order added. */
public class ZEventCenter {
    private static final Map<String, List<ZEventDispatch>> listeners = new HashMap<>();

    public static void addStateListener(String name, ZEventDispatch listener) {
        listeners.computeIfAbsent(name, k -> new ArrayList<>()).add(listener);
    }

    public static void removeStateListener(String name, ZEventDispatch listener) {
        listeners.getOrDefault(name, Collections.emptyList()).remove(listener);
    }

    public static void dispatchEvent(String name, Object arg1) {
        ZEvent event = new ZEvent(name, arg1);
        for (ZEventDispatch listener : listeners.getOrDefault(name, Collections.emptyList())) {
            listener.Changed(event);
        }
    }
}
