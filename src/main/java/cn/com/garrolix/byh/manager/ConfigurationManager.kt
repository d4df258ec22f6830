/*
 * Reads and writes typed values in one private SharedPreferences file named config. Every write
 * goes through apply(), so reads see the new value at once while the disk write happens in the
 * background.
 */
package cn.com.garrolix.byh.manager

import android.content.Context
import android.content.SharedPreferences

/**
 * 配置信息存储，保存在 SharedPreferences 中
 */
class ConfigurationManager(context: Context) {
    private val preferences: SharedPreferences =
        context.getSharedPreferences("config", Context.MODE_PRIVATE)

    fun getString(key: String): String? {
        return getString(key, null)
    }

    fun getString(key: String, defValue: String?): String? {
        return preferences.getString(key, defValue)
    }

    fun putString(key: String, value: String?) {
        // Passing null removes the key, so a later getString returns the default.
        preferences.edit().putString(key, value).apply()
    }

    fun getStringSet(key: String): Set<String>? {
        // The returned set must not be modified; copy it before changing and storing it.
        return preferences.getStringSet(key, null)
    }

    fun putStringSet(key: String, value: Set<String>?) {
        preferences.edit().putStringSet(key, value).apply()
    }

    fun getBoolean(key: String): Boolean {
        return preferences.getBoolean(key, false)
    }

    fun putBoolean(key: String, value: Boolean) {
        preferences.edit().putBoolean(key, value).apply()
    }

    /**
     * 未保存时返回 -1，不会与任何版本号相同
     */
    fun getInt(key: String): Int {
        return preferences.getInt(key, -1)
    }

    fun putInt(key: String, value: Int) {
        preferences.edit().putInt(key, value).apply()
    }
}
