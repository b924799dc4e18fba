/*
 * Stand-in for the JPush push SDK's JPushInterface (cn.jpush.android.api), which is not served:
 * the names of the broadcast a push notification sends when the user opens it.
 */
package cn.jpush.android.api;

public class JPushInterface {

    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
}
