/*
 * Treats null and zero-length strings as empty; a whitespace-only string is not empty.
 */
package cn.com.garrolix.byh.utils

object StringUtils {
    /**
     * 字符串是否为null或空
     */
    fun isNullOrEmpty(s: String?): Boolean {
        return s == null || s.isEmpty()
    }
}
