package com.autonavi.minimap.ajx3;

/**
 * Stand-in for the AJX engine's hook: the engine hands each message to the listener.
 */
public interface AjxActionListener {
    void dispatchMessage(String eventName, String jsonData);
}
