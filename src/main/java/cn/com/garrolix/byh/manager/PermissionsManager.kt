/*
 * Finds which of four runtime permissions (fine and coarse location, camera, external storage
 * write) the context still lacks and requests only those in one system call. The context must be
 * an Activity, since the request goes through it, and the activity's result callback receives the
 * fixed request code held here.
 */
package cn.com.garrolix.byh.manager

import android.Manifest
import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager

/**
 * Requests the location, camera and storage permissions that are not yet granted
 */
@TargetApi(23)
class PermissionsManager(_context: Context) {

    // sdk permission requests
    private val sdkPermissionRequest = 127
    private val context: Context = _context

    fun getPermissions() {
        val sdkPermissions = ArrayList<String>()
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            sdkPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION)
        }
        if (context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            sdkPermissions.add(Manifest.permission.ACCESS_COARSE_LOCATION)
        }
        if (context.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            sdkPermissions.add(Manifest.permission.CAMERA)
        }
        if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            sdkPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
        // With nothing missing no dialog is shown; otherwise a single request covers every missing
        // permission together.
        if (sdkPermissions.size > 0) {
            (context as Activity).requestPermissions(sdkPermissions.toTypedArray(), sdkPermissionRequest)
        }
    }

}
