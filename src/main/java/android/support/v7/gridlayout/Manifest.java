/*
 * Generated permission-name constants for this library package.
 */
package android.support.v7.gridlayout;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.android.newsp.permission.JPUSH_MESSAGE";
    }
}
