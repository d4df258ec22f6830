/*
 * Sends app logging to android.util.Log under the single tag "MMC". Debug and info calls write
 * only when BuildConfig.DEBUG is true, and otherwise return 0 without logging. Warn and error
 * calls always write. The overloads that take a tag fold it into the message as "tag->msg" rather
 * than using it as the Android tag.
 */
package cn.com.garrolix.byh.utils

import cn.com.garrolix.byh.BuildConfig

/**
 * 替换Log
 */
class Log {
    companion object {
        private val TAG = "MMC"

        /**
         * Priority constant for the println method;
         * use Log.d.
         * 使用调试的日志
         */
        fun d(msg: String?): Int {
            if (BuildConfig.DEBUG) {
                // A null message is logged as the literal text "null".
                var message = msg;
                if (message == null) {
                    message = "null";
                }
                return android.util.Log.d(TAG, message)
            } else {
                return 0
            }
        }

        fun d(tag: String, msg: String): Int {
            if (BuildConfig.DEBUG) {
                // For example, d("Net", "ok") logs "Net->ok" under the tag MMC.
                return android.util.Log.d(TAG, "$tag->$msg")
            } else {
                return 0
            }
        }

        fun d(msg: String, tr: Throwable?): Int {
            if (BuildConfig.DEBUG) {
                return android.util.Log.d(TAG, msg, tr)
            } else {
                return 0
            }
        }

        /**
         * Priority constant for the println method.
         * 使用提示的日志
         */
        fun i(msg: String?): Int {
            if (BuildConfig.DEBUG) {
                // Handles null the same way as d, here through the elvis operator.
                return android.util.Log.i(TAG, msg ?: "null")
            } else {
                return 0
            }
        }

        fun i(tag: String, msg: String): Int {
            if (BuildConfig.DEBUG) {
                return android.util.Log.i(TAG, "$tag->$msg")
            } else {
                return 0
            }
        }

        fun i(msg: String, tr: Throwable?): Int {
            if (BuildConfig.DEBUG) {
                return android.util.Log.i(TAG, msg, tr)
            } else {
                return 0
            }
        }

        /**
         * Priority constant for the println method.
         */
        fun w(msg: String?): Int {
            // Unlike d and i, this turns a null message into an empty string and does not check
            // DEBUG.
            var message = msg;
            if (message == null) {
                message = "";
            }
            return android.util.Log.w(TAG, message);
        }

        fun w(msg: String, tr: Throwable?): Int {
            return android.util.Log.w(TAG, msg, tr);
        }

        fun w(tr: Throwable?): Int {
            return android.util.Log.w(TAG, tr);
        }

        /**
         * Priority constant for the println method; use Log.e.
         * 使用异常的日志
         */
        fun e(msg: String): Int {
            // Error logs are written in release builds as well.
            return android.util.Log.e(TAG, msg);
        }

        fun e(tag: String, msg: String): Int {
            return android.util.Log.e(TAG, "$tag->$msg");
        }

        fun e(msg: String, tr: Throwable?): Int {
            return android.util.Log.e(TAG, msg, tr);
        }
    }


}
