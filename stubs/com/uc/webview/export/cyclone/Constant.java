package com.uc.webview.export.cyclone;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Stand-in for the UC web view SDK's marker annotation Constant.
 */
@Retention(RetentionPolicy.CLASS)
public @interface Constant {
}
