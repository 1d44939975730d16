package com.autonavi.minimap.ajx3.widget;

/**
 * Stand-in for the AJX engine's view size hook.
 */
public final class AjxViewSizeProvider {
    public interface IAjxViewSizeProvider {
        float[] requestViewSize(String ajxType, String viewType);
    }
}
