/* Stand-in for the JPush SDK's opened notification (see JPushInterface). */
package cn.jpush.android.api;

public class NotificationMessage {
    /** The notification's extras, a JSON text. */
    public String notificationExtras;
}
