package com.velnolix.body.event;

/** The names of the events that the activity fires. */
public class ZEventMgr {
    public static final String fanzhong_init = "fanzhong_init";
    public static final String Override_onResume = "Override_onResume";
    public static final String Override_onPause = "Override_onPause";
}
