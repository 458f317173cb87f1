/*
 * Checks that a dispatch reaches only the listeners of its own name, in registration order, and
 * that each listener gets the event's name and argument.
 */
package com.velnolix.body.event;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class ZEventCenterTest {
    @Test
    public void listenerHearsItsOwnNameOnlyInTheOrderAdded() {
        List<String> heard = new ArrayList<>();
        ZEventCenter.addStateListener("bus_a", e -> heard.add("first " + e.name + " " + e.arg1));
        ZEventCenter.addStateListener("bus_b", e -> heard.add("other " + e.name));
        ZEventCenter.addStateListener("bus_a", e -> heard.add("second " + e.name + " " + e.arg1));

        ZEventCenter.dispatchEvent("bus_a", 7);

        // The bus_b listener is absent, and both bus_a listeners saw 7 as arg1.
        assertEquals(List.of("first bus_a 7", "second bus_a 7"), heard);
    }
}
