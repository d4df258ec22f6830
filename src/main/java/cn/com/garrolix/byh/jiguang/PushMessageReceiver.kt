/*
 * Handles JPush callbacks. Opening a notification brings the app forward and routes the
 * notification's extras into the splash screen. Alias results are checked so that a failed alias
 * can be set again, using the MD5 of the stored user code as the alias. On error 6027 the old
 * alias is first deleted through the JPush device REST endpoint and then set again. On 6014 it is
 * set again directly, after a 10-second delay on a cached thread.
 */
package cn.com.garrolix.byh.jiguang

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import cn.com.garrolix.byh.app.SplashActivity
import cn.com.garrolix.byh.app.WebViewActivity
import cn.com.garrolix.byh.manager.ConfigurationManager
import cn.com.garrolix.byh.manager.VersionManager
import cn.com.garrolix.byh.network.RestClient
import cn.com.garrolix.byh.utils.AppUtils
import cn.com.garrolix.byh.utils.CryptographyUtils
import cn.com.garrolix.byh.utils.Log
import cn.jpush.android.api.JPushInterface
import cn.jpush.android.api.JPushMessage
import cn.jpush.android.api.NotificationMessage
import cn.jpush.android.service.JPushMessageReceiver
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.Utils
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException
import java.util.UUID
import java.util.concurrent.TimeUnit

class PushMessageReceiver : JPushMessageReceiver() {
    override fun onNotifyMessageOpened(context: Context, notificationMessage: NotificationMessage) {
        super.onNotifyMessageOpened(context, notificationMessage)
        Log.d("Jpush","onNotifyMessageOpened="+notificationMessage)
        // This runs after the superclass handler, and setTopApp's result chooses between reusing
        // the running task and a fresh launch.
        processNotificationAction(context, notificationMessage)
    }

    override fun onAliasOperatorResult(context: Context?, jPushMessage: JPushMessage?) {
        // A null message is not inspected, but the superclass still gets the callback.
        if (jPushMessage != null){
            handleOperatorResult(context,jPushMessage)
        }
        super.onAliasOperatorResult(context, jPushMessage)

    }

    fun handleOperatorResult(context: Context?, jPushMessage: JPushMessage){
        val sequence = jPushMessage.sequence
        Log.i(
            "Jpush", "action - onAliasOperatorResult, sequence:" + sequence + ",alias:" + jPushMessage.alias
                    + ",registerId=" + JPushInterface.getRegistrationID(context)
        )
        // Only errors 6027 and 6014 lead to a retry; any other nonzero code is only logged.
        when (jPushMessage.errorCode) {
            0 -> {
                // error code 0 表示操作成功
                Log.i("Jpush", "action - modify alias Success,sequence:$sequence")
            }
            else -> {
                // 操作失败
                Log.e("Jpush", "Failed to modify alias, errorCode:" + jPushMessage.errorCode)
                if (jPushMessage.errorCode == 6027) {
                    val app: Context = Utils.getApp()
                    val user = ConfigurationManager(app).getString(AppUtils.CONFIG_USER_CODE, null)
                    // Without a stored user code there is no alias to delete or set, so no request
                    // is sent.
                    if (user.isNullOrBlank()) return
                    val s = CryptographyUtils.encryptMD5(user)
                    val client = RestClient()
                    // The alias in the URL is the same MD5 value that setAliase registers
                    // afterwards.
                    client.delete(
                        "https://device.jpush.cn/v3/aliases/$s",
                        "YOUR_JPUSH_BASIC_AUTH",
                        object : Callback {
                            override fun onFailure(call: Call, e: IOException) {
                            }

                            // onResponse fires for any HTTP reply, so the alias is reset only when
                            // the delete succeeded. Network failures are dropped.
                            override fun onResponse(call: Call, response: Response) {
                                // Closing first still lets isSuccessful work, because it reads
                                // only the status code the response already holds.
                                response.close()
                                if (response.isSuccessful) {
                                    Log.i("Jpush", "action - clear alias Success")
                                    setAliase()
                                }
                            }

                        })


                }
                if(jPushMessage.errorCode == 6014){
                    setAliase()
                }
            }
        }
    }

    private fun setAliase() {
        // The user code is read again after the delay, so a value cleared in the meantime stops
        // the retry.
        ThreadUtils.executeByCachedWithDelay(object : ThreadUtils.SimpleTask<String>() {
            override fun doInBackground(): String? {
                Log.i("Jpush", "action -set new alia")
                var user = ConfigurationManager(Utils.getApp()).getString(
                    AppUtils.CONFIG_USER_CODE, null
                )
                if (user.isNullOrBlank()) {
                    return null
                }
                return CryptographyUtils.encryptMD5(user)
            }

            override fun onSuccess(result: String?) {
                if (result.isNullOrBlank()){
                    return
                }
                // A random hashCode serves as the sequence number that handleOperatorResult logs
                // when the result comes back.
                JPushInterface.setAlias(Utils.getApp(), UUID.randomUUID().hashCode(), result)
            }

        }, 10, TimeUnit.SECONDS)
    }

    private fun setTopApp(context: Context) : Boolean {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val appTasks = activityManager.appTasks
        var isAppFront = false
        // Every task whose base activity belongs to this package is moved to the front; with no
        // such task the result is false.
        if (appTasks != null && appTasks.size > 0 ){
            for (task in appTasks){
                if (task.taskInfo.baseActivity != null ){
                    if (task.taskInfo.baseActivity!!.packageName == context.packageName){
                        task.moveToFront()
                        isAppFront = true
                    }
                }
            }
        }
        return isAppFront
    }
    private fun processNotificationAction(context: Context, notificationMessage: NotificationMessage){
        val notificationExtras = notificationMessage.notificationExtras
        val topApp = setTopApp(context)
        if (topApp){
            Log.d("Jpush","setTopApped="+notificationMessage)
            if (notificationExtras != null){
                // With the app in front, the home page opens from index.html in the local H5
                // directory, carrying the extras; without extras nothing else happens.
                SplashActivity.jumpToHome(
                    context,
                    "file://" + VersionManager().getH5Dir(context) + "/index.html",
                    notificationExtras,
                    Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                )
            }

        }else{
            Log.d("Jpush","notificationMessage="+notificationMessage)
            // With no task found, the app starts cold through SplashActivity with the extras as
            // the sub path; NEW_TASK is needed to start an activity from a receiver's context.
            val intent = Intent(context, SplashActivity::class.java)
            if (notificationExtras != null){
                intent.putExtra(WebViewActivity.KEY_SUB_PATH, notificationExtras)
            }
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }
    }
}
