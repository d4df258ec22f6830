/*
 * Hashes a string's UTF-8 bytes with MD5, and each of the 16 digest bytes becomes two hex digits.
 */
package cn.com.garrolix.byh.utils

import java.security.MessageDigest

object CryptographyUtils {
    /**
     * MD5加密，返回32位小写十六进制字符串
     */
    fun encryptMD5(s: String): String {
        val digest = MessageDigest.getInstance("MD5").digest(s.toByteArray(Charsets.UTF_8))
        return digest.joinToString("") { String.format("%02x", it) }
    }
}
