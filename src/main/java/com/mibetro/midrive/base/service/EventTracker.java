/*
 * Abstract event reporting, taking an event id with or without an attribute map.
 */
package com.mibetro.midrive.base.service;

import java.util.Map;

public abstract class EventTracker {

    public abstract void onEvent(String eventId);

    public abstract void onEvent(String eventId, Map<String, Object> attributes);
}
