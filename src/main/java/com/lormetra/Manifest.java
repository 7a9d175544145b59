/*
 * Holds the app's custom permission names, each a string prefixed with com.lormetra.permission,
 * inside a nested permission class.
 */
package com.lormetra;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.lormetra.permission.C2D_MESSAGE";
        public static final String JPUSH_MESSAGE = "com.lormetra.permission.JPUSH_MESSAGE";
        public static final String MIPUSH_RECEIVE = "com.lormetra.permission.MIPUSH_RECEIVE";
    }
}
