package com.autonavi.minimap.ajx3.core;

/**
 * Stand-in for the AJX engine's handle on a JS function: callback calls it with the arguments.
 */
public interface JsFunctionCallback {
    Object callback(Object... args);
}
