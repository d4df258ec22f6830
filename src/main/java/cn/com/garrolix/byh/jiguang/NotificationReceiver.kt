/*
 * Listens for JPush broadcasts and logs the registration ID when one arrives; other actions are
 * ignored. Any exception thrown while reading the intent is caught and printed.
 */
package cn.com.garrolix.byh.jiguang

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import cn.jpush.android.api.JPushInterface

class NotificationReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        try {
            val bundle = intent.extras
            when {
                JPushInterface.ACTION_REGISTRATION_ID == intent.action -> {
                    //获取RegistrationId
                    val regId = bundle!!.getString(JPushInterface.EXTRA_REGISTRATION_ID)
                    Log.d("Jpush","JPUSH REGISTRATION_ID="+regId)
                }
                JPushInterface.ACTION_NOTIFICATION_OPENED == intent.action -> {

                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
