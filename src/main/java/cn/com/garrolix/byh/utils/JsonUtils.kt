/*
 * Uses org.json for untyped parsing and validity checks, and fastjson for typed binding and
 * serialization.
 */
package cn.com.garrolix.byh.utils

import com.alibaba.fastjson.JSON
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Json帮助类
 */
object JsonUtils {
    @Throws(JSONException::class)
    fun parseObject(text: String?): JSONObject? {
        // Null or empty text returns null. Malformed text is rethrown as a RuntimeException that
        // carries the parser message.
        if (StringUtils.isNullOrEmpty(text)) {
            return null
        }
        var re: JSONObject
        try {
            re = JSONObject(text!!)
        } catch (E: JSONException) {
            throw  RuntimeException("json parse error:" + E.message)
        }

        return re
    }

    /**
     * Delegates directly to fastjson, binding the fields onto clazz.
     */
    fun <T> parseObject(text: String?, clazz: Class<T>?): T {
        return JSON.parseObject<T>(text, clazz)
    }

    fun isJSONObject(text: String?): Boolean {
        var re = false
        try {
            // Null input is replaced by an empty string, which fails to parse, so null yields
            // false.
            JSONObject(text ?: "")
            re = true
        } catch (ex: Exception) {
        }

        return re
    }

    @Throws(JSONException::class)
    fun parseArray(text: String?): JSONArray? {
        if (StringUtils.isNullOrEmpty(text)) {
            return null
        }

        var re: JSONArray

        try {
            re = JSONArray(text)
        } catch (E: JSONException) {
            throw java.lang.RuntimeException("json parse error:" + E.message)
        }

        return re
    }

    fun <T> parseArray(text: String?, clazz: Class<T>?): List<T> {
        return JSON.parseArray(text, clazz)
    }

    fun isJSONArray(text: String?): Boolean {
        var re = false
        try {
            // Any exception from the constructor is swallowed and reported as false.
            JSONArray(text)
            re = true
        } catch (ex: Exception) {
        }

        return re
    }

    fun toJSONString(obj: Any?): String {
        return JSON.toJSONString(obj)
    }


}
