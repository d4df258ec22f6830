/*
 * Stand-in for the JPush SDK's receiver (see JPushInterface): it turns the stand-in's alias
 * answers into onAliasOperatorResult; with no push server, nothing else arrives here, and
 * onNotifyMessageOpened is called only by whoever plays the SDK.
 */
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;

public abstract class JPushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_RECEIVE_MESSAGE = "cn.jpush.android.intent.RECEIVE_MESSAGE";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_RECEIVE_MESSAGE.equals(intent.getAction())) {
            // The error code is always 0, success; the SDK also reports failures.
            onAliasOperatorResult(context,
                    new JPushMessage(intent.getIntExtra("sequence", 0), intent.getStringExtra("alias"), 0));
        }
    }

    public void onNotifyMessageOpened(Context context, NotificationMessage notificationMessage) {
    }

    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
    }
}
