package com.velnolix.body.event;

/** A listener of one event name on the bus. */
public interface ZEventDispatch {
    void Changed(ZEvent event);
}
