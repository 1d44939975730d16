/*
 * Holds permission name strings as public constants, so other code can name each permission by a
 * field instead of repeating its literal text.
 */
package com.autonavi.minimap;

/**
 * Manifest info.
 */
public final class Manifest {

    /**
     * Every field is a static final String literal, so the compiler inlines its value wherever it
     * is used, and any change here needs those callers recompiled.
     */
    public static final class permission {

        public static final String C2D_MESSAGE = "com.lhy.jkscdriver.permission.C2D_MESSAGE";

        public static final String INNER_BROADCAST = "com.lhy.jkscdriver.permission.INNER_BROADCAST";

        public static final String ACCESS_DATA_SERVICE = "com.lhy.jkscdriver.permission.ACCESS_DATA_SERVICE";

        /**
         * This name sits under a protected_provider segment instead of permission, unlike the
         * other fields.
         */
        public static final String ACCESS_DATA = "com.lhy.jkscdriver.protected_provider.ACCESS_DATA";

        public static final String RECV_MESSAGE = "com.lhy.jkscdriver.permission.RECV_MESSAGE";

        public static final String MIPUSH_RECEIVE = "com.lhy.jkscdriver.permission.MIPUSH_RECEIVE";

        public static final String MESSAGE = "com.lhy.jkscdriver.push.permission.MESSAGE";
    }
}
