/*
 * Builds a TLS socket factory; the null arguments select the platform's default key managers,
 * trust managers and random source.
 */
package cn.com.garrolix.byh.network

import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory

object SSLUtils {
    /**
     * TLS，使用系统默认的证书信任
     */
    fun getSSLSocketFactory(): SSLSocketFactory {
        val context = SSLContext.getInstance("TLS")
        context.init(null, null, null)
        return context.socketFactory
    }
}
