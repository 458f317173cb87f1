package com.velnolix.body.event;

/** One event on the bus: its name and the value handed to the listeners. */
public class ZEvent {
    public final String name;
    public Object arg1;

    public ZEvent(String name, Object arg1) {
        this.name = name;
        this.arg1 = arg1;
    }
}
