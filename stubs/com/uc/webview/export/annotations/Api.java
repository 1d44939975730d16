package com.uc.webview.export.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Stand-in for the UC web view SDK's marker annotation Api.
 */
@Retention(RetentionPolicy.CLASS)
public @interface Api {
}
