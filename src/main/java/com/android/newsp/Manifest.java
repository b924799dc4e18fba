/*
 * Generated permission-name constants for the app package.
 */
package com.android.newsp;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.android.newsp.permission.JPUSH_MESSAGE";
    }
}
