/*
 * Shows short or long toasts and swallows any exception from creating or showing them, so a failed
 * toast is silently dropped.
 */
package cn.com.garrolix.byh.utils

import android.content.Context
import android.widget.Toast

object ToastUtils {
    /**
     * 短时间显示Toast
     */
    fun shortToast(context: Context?, message: CharSequence?) {
        try {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        }catch (e:Exception){
        }

    }

    /**
     * 长时间显示Toast
     */
    fun longToast(context: Context?, message: CharSequence?) {
        try {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show()
        }catch (e:Exception){
        }
    }
}
