/*
 * Stores app and session settings under fixed string keys through ConfigurationManager, and reads
 * this app's own version and label through PackageManager. Each setter and getter builds a fresh
 * ConfigurationManager from the given context, so the object itself holds only the key constants.
 * A getter returns whatever its paired setter last stored under the same key. setUserCode also
 * registers or removes the JPush alias before saving the code. The privacy accessors supply the
 * stored values that Utils_Privacy compares against the current versionCode.
 */
package cn.com.garrolix.byh.utils

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.text.TextUtils
import cn.com.garrolix.byh.manager.ConfigurationManager
import cn.jpush.android.api.JPushInterface
import java.io.UnsupportedEncodingException
import java.security.NoSuchAlgorithmException
import java.util.UUID

object AppUtils {
    /**
     * This is the only key declared public; the other keys are used only inside these accessors.
     */
    const val CONFIG_USER_CODE = "config.user.code"
    private const val CONFIG_USER_TOKEN = "config.user.token"
    private const val CONFIG_USER_AUTH = "config.user.auth"
    private const val CONFIG_TENANT_CODE = "config.tenant.code"
    private const val CONFIG_USER_INFO = "config.user.info"
    private const val CONFIG_SERVER_URL = "config.server.url"
    private const val CONFIG_WEB_URL = "config.web.url"
    private const val CONFIG_USER_TAGS = "config.user.tags"

    private const val CONFIG_PRIVACY_CONFIRMED = "config.privacy.confirmed"
    private const val CONFIG_PRIVACY_CONFIRMED_VERSION_CODE =
        "config.privacy.confirmed.version.code"
    private const val CONFIG_DIST_RES_VER = "config.distres.ver"

    /**
     * Returns null when the context is null or the package info cannot be read; otherwise it
     * returns the manifest versionName.
     */
    fun getVersionName(context: Context?): String? {
        if (null == context) {
            return null
        }

        val packageInfo = getPackageInfo(context)
        return packageInfo?.versionName
    }

    /**
     * If the package info or its applicationInfo is missing, the safe-call chain yields null, and
     * toString() turns that into the text "null" instead of returning null.
     */
    fun getAppName(context: Context): String {
        val packageInfo = getPackageInfo(context)
        return packageInfo?.applicationInfo?.loadLabel(context.packageManager).toString()
    }

    /**
     * Looks up this app's own package with no extra flags. A NameNotFoundException is printed and
     * reported as null instead of being thrown.
     */
    private fun getPackageInfo(context: Context): PackageInfo? {
        val packName = context.packageName
        if (StringUtils.isNullOrEmpty(packName)) {
            return null
        }

        try {
            return context.packageManager.getPackageInfo(packName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            return null
        }

    }

    fun setBaseServerUrl(context: Context, serverUrl: String?) {
        ConfigurationManager(context).putString(CONFIG_SERVER_URL, serverUrl)
    }

    fun getBaseServerUrl(context: Context): String? {
        return ConfigurationManager(context).getString(CONFIG_SERVER_URL)
    }


    fun setBaseWebUrl(context: Context, serverUrl: String?) {
        ConfigurationManager(context).putString(CONFIG_WEB_URL, serverUrl)
    }

    fun getBaseWebUrl(context: Context): String? {
        return ConfigurationManager(context).getString(CONFIG_WEB_URL)
    }


    /**
     * Stores the whole set under the fixed user-tags key, despite the generic method name.
     */
    fun setStringSet(context: Context, stringSet: Set<String>?) {
        ConfigurationManager(context).putStringSet(CONFIG_USER_TAGS, stringSet)
    }

    fun getStringSet(context: Context): Set<String>? {
        return ConfigurationManager(context).getStringSet(CONFIG_USER_TAGS)

    }


    /**
     * 设置极光推送用户代码
     * @param context android上下文信息
     */
    @Throws(UnsupportedEncodingException::class, NoSuchAlgorithmException::class)
    fun setUserCode(context: Context, userCode: String) {
        // A non-empty code is MD5-hashed by CryptographyUtils and set as the JPush alias, and an
        // empty code deletes the alias instead. The hash of a random UUID serves as the sequence
        // number for each call.
        if (!TextUtils.isEmpty(userCode)) {
            JPushInterface.setAlias(
                context, UUID.randomUUID().hashCode(), CryptographyUtils.encryptMD5(userCode)
            )
        } else {
            JPushInterface.deleteAlias(context, UUID.randomUUID().hashCode())
        }

        // The plain, unhashed code is saved locally, and this includes an empty string after the
        // alias has been deleted.
        ConfigurationManager(context).putString(CONFIG_USER_CODE, userCode)
    }

    /**
     * 获取用户的推送代码
     * @param context android上下文信息
     * @return  用户的推送代码
     */
    fun getUserCode(context: Context): String? {
        return ConfigurationManager(context).getString(CONFIG_USER_CODE)
    }

    /**
     * 保存用户的Token
     * @param context 上下文信息
     * @param userToken 用户口令
     */
    fun setUserToken(context: Context, userToken: String) {
        ConfigurationManager(context).putString(CONFIG_USER_TOKEN, userToken)
    }

    /**
     * 获取用户的口令信息
     * @param context 上下文信息
     * @return 用户的登录口令
     */
    fun getUserToken(context: Context): String? {
        return ConfigurationManager(context).getString(CONFIG_USER_TOKEN)
    }

    /**
     * 保存用户信息
     * @param context 上下文信息
     * @param userInfo 用户信息
     */
    fun setUserInfo(context: Context, userInfo: String) {
        ConfigurationManager(context).putString(CONFIG_USER_INFO, userInfo)

    }

    /**
     * 获取用户信息
     * @param context 上下文信息
     * @return 用户信息
     */
    fun getUserInfo(context: Context): String? {
        return ConfigurationManager(context).getString(CONFIG_USER_INFO)
    }

    /**
     * 保存租户信息
     * @param context 上下文信息
     * @param tenantCode 租户代码
     */
    fun setTenantCode(context: Context, tenantCode: String) {
        ConfigurationManager(context).putString(CONFIG_TENANT_CODE, tenantCode)
    }

    /**
     * 获取租户信息
     * @param context 上下文信息
     * @return 租户代码
     */
    fun getTenantCode(context: Context): String? {
        return ConfigurationManager(context).getString(CONFIG_TENANT_CODE)
    }

    /**
     * 保存用户权限列表
     * @param context 上下文信息
     * @param userAuth 用户权限列表
     */
    fun setUserAuth(context: Context, userAuth: String) {
        ConfigurationManager(context).putString(CONFIG_USER_AUTH, userAuth)
    }

    /**
     * 获取用户权限列表
     * @param context 上下文信息
     * @return 用户权限列表
     */
    fun getUserAuth(context: Context): String? {
        return ConfigurationManager(context).getString(CONFIG_USER_AUTH)
    }

    /**
     * 获取应用版本号
     */
    fun getVersionCode(context: Context?): Int {
        // A null context throws at the non-null assertion. A readable package yields its
        // versionCode, and an unreadable one yields 0.
        val packageInfo = getPackageInfo(context!!)
        return packageInfo?.versionCode ?: 0
    }


    fun setPrivacyConfirmed(context: Context?, state: Boolean) {
        // The four privacy accessors assert a non-null context, so passing null throws
        // NullPointerException.
        ConfigurationManager(context!!).putBoolean(CONFIG_PRIVACY_CONFIRMED, state)
    }

    fun isPrivacyConfirmed(context: Context?): Boolean {
        return ConfigurationManager(context!!).getBoolean(CONFIG_PRIVACY_CONFIRMED)
    }

    fun setPrivacyConfirmedVersionCode(context: Context?, versionCode: Int) {
        // Records the versionCode that the privacy confirmation applies to.
        ConfigurationManager(context!!).putInt(CONFIG_PRIVACY_CONFIRMED_VERSION_CODE, versionCode)
    }

    fun getPrivacyConfirmedVersionCode(context: Context?): Int {
        return ConfigurationManager(context!!).getInt(CONFIG_PRIVACY_CONFIRMED_VERSION_CODE)
    }


    /**
     * The parameter named state is stored as the string value of the dist resource version key.
     */
    fun setDistResVer(context: Context, state: String) {
        ConfigurationManager(context).putString(CONFIG_DIST_RES_VER, state)
    }

    fun getDistResVer(context: Context): String? {
        return ConfigurationManager(context).getString(CONFIG_DIST_RES_VER)

    }


}
