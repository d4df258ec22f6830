/*
 * Wraps one shared OkHttp client for blocking and enqueued HTTP calls. Each instance builds its
 * header model once at construction, and its JSON becomes the User-Agent on synchronous calls that
 * ask for it. Synchronous GETs run getSync, then getByteSync, then getSyncBase, which adds a Basic
 * Authorization header from the stored user token. The enqueued get, post and delete add no
 * User-Agent, and only delete adds authorization, from its own argument. Synchronous failures
 * surface as RuntimeException carrying the response body text.
 */
package cn.com.garrolix.byh.network

import android.os.Build
import cn.com.garrolix.byh.utils.AppUtils
import cn.com.garrolix.byh.utils.JsonUtils
import cn.com.garrolix.byh.utils.StringUtils
import com.blankj.utilcode.util.Utils
import java.nio.charset.Charset
import java.util.concurrent.TimeUnit
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

/**
 * @Description: okhttp 封装
 */
class RestClient {
    private var headerModel: HeaderModel

    init {
        val userCode = AppUtils.getUserCode(Utils.getApp()) ?: ""
        // Avoids repeating the brand, with a case-sensitive check: brand "Xiaomi" with model
        // "Xiaomi 13" stays "Xiaomi 13", while brand "google" with model "Pixel 7" becomes
        // "googlePixel 7", with no separator.
        val model = if (Build.MODEL.contains(Build.BRAND)) Build.MODEL else Build.BRAND + Build.MODEL
        val os = "Android " + Build.VERSION.RELEASE
        val version = AppUtils.getVersionName(Utils.getApp()) ?: ""
        val rom = Build.HOST

        headerModel = HeaderModel(userCode, model, os, version, rom)
    }

    fun postFileSync(url: String, body: RequestBody) {
        val builder = Request.Builder().url(url).post(body)
        //noinspection ConstantConditions
        val token = AppUtils.getUserToken(Utils.getApp())
        if (!StringUtils.isNullOrEmpty(token))
            builder.addHeader("Authorization", "Basic $token")
        builder.addHeader("User-Agent", headerModel.toString())

        // The body is read before the status check so the exception message carries the server's
        // reply; nothing is returned on success.
        sHttpClient.newCall(builder.build()).execute().apply {
            val resultContent = body()?.string()
            if (!isSuccessful) {
                throw RuntimeException(resultContent)
            }
        }
    }

    /**
     * An empty body yields null instead of a parse; a non-success status has already thrown inside
     * getByteSync.
     */
    fun <Result> getObjectSync(url: String?, clazz: Class<Result>?): Result? {
        val json = getSync(url)
        return if (StringUtils.isNullOrEmpty(json)) null else JsonUtils.parseObject<Result>(json, clazz)
    }

    /**
     * Keeps the User-Agent but sends no Authorization; the next variant drops both headers.
     */
    fun <Result> getObjectSyncWithOutToken(url: String?, clazz: Class<Result>?): Result? {
        val json = getSync(url, false, true)
        return if (StringUtils.isNullOrEmpty(json)) null else JsonUtils.parseObject<Result>(json, clazz)
    }

    fun <Result> getObjectSyncWithOutTokenAndAgent(url: String?, clazz: Class<Result>?): Result? {
        val json = getSync(url, false, false)
        return if (StringUtils.isNullOrEmpty(json)) null else JsonUtils.parseObject<Result>(json, clazz)
    }

    fun get(url: String, responseCallback: Callback) {
        val request = Request.Builder().url(url).get().build()

        sHttpClient.newCall(request).enqueue(responseCallback)
    }

    fun delete(url: String, authToken: String, responseCallback: Callback) {
        val builder = Request.Builder().url(url).delete()
        if (!StringUtils.isNullOrEmpty(authToken))
            builder.addHeader("Authorization", "Basic $authToken")

        sHttpClient.newCall(builder.build()).enqueue(responseCallback)
    }

    fun post(url: String, body: RequestBody, responseCallback: Callback) {
        val request = Request.Builder().url(url).post(body).build()

        sHttpClient.newCall(request).enqueue(responseCallback)
    }

    //<editor-fold desc="getSync">
    fun getSync(url: String?): String {
        return getSync(url, true)
    }

    fun getSync(url: String?, withToken: Boolean, withAgent: Boolean): String {
        // Both non-null assertions throw NullPointerException on a null url; the bytes are decoded
        // as UTF-8.
        return String(getByteSync(url!!, withToken, withAgent)!!, Charset.forName("UTF-8"))
    }

    fun getSync(url: String?, withToken: Boolean): String {
        return getSync(url, withToken, true)
    }

    fun getByteSync(url: String): ByteArray? {
        return getByteSync(url, true, true)
    }


    fun getByteSync(url: String, withToken: Boolean, withAgent: Boolean): ByteArray? {
        var url = url
        // A relative path gets the configured base server URL prepended, so "/api/x" becomes base
        // plus "/api/x"; anything starting with "http", including https, is used unchanged.
        if (!url.startsWith("http"))
            url = AppUtils.getBaseServerUrl(Utils.getApp()) + url

        val response = getSyncBase(url, withToken, withAgent)

        // The finally block closes the response on both the success and the error path, so the
        // connection is released even when the exception is thrown.
        try {
            val resultContent = response.body()!!.bytes()
            if (!response.isSuccessful) {
                throw RuntimeException(String(resultContent, Charset.forName("UTF-8")))
            }

            return resultContent
        } finally {
            response.close()
        }
    }


    fun getSyncBase(url: String, withToken: Boolean, withAgent: Boolean): Response {
        val builder = Request.Builder().url(url).get()
        //noinspection ConstantConditions
        val token = AppUtils.getUserToken(Utils.getApp())
        // The token is attached only when it is non-empty and withToken is true.
        if (!StringUtils.isNullOrEmpty(token) && withToken)
            builder.addHeader("Authorization", "Basic $token")
        if (withAgent)
            builder.addHeader("User-Agent", headerModel.toString())

        return sHttpClient.newCall(builder.build()).execute()
    }
    //</editor-fold>

    companion object {

        /**
         * The companion holds one client shared by every instance, with 20 s connect, 30 s read
         * and 30 s write timeouts.
         */
        private val sHttpClient = buildClient(20, 30, 30)

        private fun buildClient(connectTimeout: Int, readTimeout: Int, writeTimeout: Int): OkHttpClient {
            val builder = OkHttpClient.Builder()
            try {
                // If the custom socket factory cannot be built, the error is printed and the
                // builder keeps OkHttp's default TLS setup.
                builder.sslSocketFactory(SSLUtils.getSSLSocketFactory())
            } catch (e: Exception) {
                e.printStackTrace()
            }

            builder.connectTimeout(connectTimeout.toLong(), TimeUnit.SECONDS)
                    .readTimeout(readTimeout.toLong(), TimeUnit.SECONDS)
                    .writeTimeout(writeTimeout.toLong(), TimeUnit.SECONDS)

            return builder.build()
        }

    }
}
