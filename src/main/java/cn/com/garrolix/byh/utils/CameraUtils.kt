/*
 * Builds and launches intents that take a photo, pick an image or crop an image to a square,
 * sharing two fixed files in the activity's cache directory. Capture and gallery intents target
 * the camera file, cropping targets the crop file, and delFile removes both files. On API 24 and
 * above the files are exposed through the FileProvider authority packageName + ".fileprovider",
 * and matching handlers are granted read and write access. Below API 24 a plain file Uri is passed
 * instead.
 */
package cn.com.garrolix.byh.utils

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import androidx.core.content.FileProvider
import java.io.File
import java.io.IOException

object CameraUtils {

    @Throws(IOException::class)
    fun getmCropFile(activity: Activity): File {
        // Creates the file on first use so it exists before a Uri for it is handed out; repeated
        // calls return the same path.
        val tmpPath = activity.cacheDir
        val cropFile = File(tmpPath, "crop_img.jpg")
        if (!cropFile.exists()) {
            cropFile.createNewFile()
        }
        return cropFile
    }

    fun getmCameraFile(activity: Activity): File {
        val tmpPath = activity.cacheDir
        val cameraFile = File(tmpPath, "camara_img.jpg")
        if (!cameraFile.exists()) {
            cameraFile.createNewFile()
        }
        return cameraFile
    }

    fun delFile(activity: Activity) {
        val tmpPath = activity.cacheDir
        val cameraFile = File(tmpPath, "camara_img.jpg")
        if (cameraFile.exists()) {
            cameraFile.delete()
        }
        val cropFile = File(tmpPath, "crop_img.jpg")
        if (cropFile.exists()) {
            cropFile.delete()
        }
    }

    //调用相册
    fun openGallery(TAKE_GALLERY: Int, activity: Activity) {
        // Asks ACTION_GET_CONTENT for openable images only, and also attaches and grants the
        // camera file Uri as EXTRA_OUTPUT.
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.type = "image/*"
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val contentUri = FileProvider.getUriForFile(
                activity,
                activity.applicationContext.packageName + ".fileprovider",
                getmCameraFile(activity)
            )
            intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri)
            getPromission(intent, activity, contentUri)
        } else {
            val uri1 = Uri.fromFile(getmCameraFile(activity))
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri1)
        }
        activity.startActivityForResult(intent, TAKE_GALLERY)
    }

    //调用相机拍照
    fun takephoto(TAKE_PHOTO: Int, activity: Activity) {
        val takePhotoIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        takephoto(takePhotoIntent, TAKE_PHOTO, activity)
    }

    private fun takephoto(takePhotoIntent: Intent, TAKE_PHOTO: Int, activity: Activity) {
        // The limit is 120 * 1024 = 122880 bytes, passed as a Long.
        takePhotoIntent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 120 * 1024L)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val contentUri = FileProvider.getUriForFile(
                activity,
                activity.applicationContext.packageName + ".fileprovider",
                getmCameraFile(activity)
            )
            takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri)
            getPromission(takePhotoIntent, activity, contentUri)
        } else {
            val uri1 = Uri.fromFile(getmCameraFile(activity))
            takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri1)
        }

        // With EXTRA_OUTPUT set, ACTION_IMAGE_CAPTURE writes the image to that Uri, so the caller
        // reads the result from getmCameraFile.
        activity.startActivityForResult(takePhotoIntent, TAKE_PHOTO)

    }

    fun getFileUri(activity: Activity, file: File): Uri {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FileProvider.getUriForFile(
                activity,
                activity.applicationContext.packageName + ".fileprovider",
                file
            )
        } else {
            Uri.fromFile(file)
        }
    }


    @Throws(IOException::class)
    fun startPhotoZoom(
        inputUri: Uri?,
        TAKE_CUTTING: Int,
        activity: Activity,
        from: Int
    ) {
        // A null input Uri makes this call a no-op, and no result callback follows.
        if (inputUri == null) {
            return
        }
        val intent = Intent("com.android.camera.action.CROP")

        val cropOutUri = getFileUri(activity, getmCropFile(activity))

        intent.setDataAndType(inputUri, "image/*")
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropOutUri)
        intent.putExtra("noFaceDetection", false)
        intent.putExtra("crop", "true")
        // The 1:1 aspect with a 150 x 150 output scales any selection to a 150-pixel square JPEG.
        // With return-data false, the image goes to the crop file rather than into the result
        // Intent.
        intent.putExtra("aspectX", 1)
        intent.putExtra("aspectY", 1)
        intent.putExtra("outputX", 150)
        intent.putExtra("outputY", 150)
        intent.putExtra("return-data", false)
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString())
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

        getPromission(intent, activity, cropOutUri)
        // The source Uri is also granted to the crop handlers only when from is 1.
        if (from == 1) {
            getPromission(intent, activity, inputUri)
        }
        activity.startActivityForResult(intent, TAKE_CUTTING)
    }

    /**
     * Grants read and write on the Uri to the package of each activity that resolves the intent
     * under MATCH_DEFAULT_ONLY. If no activity resolves it, nothing is granted.
     */
    private fun getPromission(intent: Intent, activity: Activity, cropOutUri: Uri) {
        val resInfoList = activity.packageManager.queryIntentActivities(
            intent,
            PackageManager.MATCH_DEFAULT_ONLY
        )
        for (info in resInfoList) {
            val packageName = info.activityInfo.packageName
            activity.grantUriPermission(
                packageName,
                cropOutUri,
                Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION
            )
        }
    }
}
