/*
 * Encodes bitmaps as Base64 text and copies image files into shared photo storage. saveFileToLocal
 * names the copy with a timestamp and takes the MIME type from the extension. On Android 10 and
 * later it inserts the copy through MediaStore under DCIM. On older versions it copies the file to
 * an outside directory and asks the media scanner to index it.
 */
package cn.com.garrolix.byh.image

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.FileUtils.copy
import android.provider.MediaStore
import android.util.Base64
import cn.com.garrolix.byh.utils.FileUtils
import cn.com.garrolix.byh.utils.ToastUtils
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.OutputStream
import java.net.URLConnection
import java.text.SimpleDateFormat
import java.util.Date
import kotlin.io.extension

object ImageUtils {

    fun toBase64(bitmap: Bitmap?): String? {
        if (bitmap == null)
            return null
        val output = ByteArrayOutputStream()
        // JPEG at quality 100 drops any alpha channel, and DEFAULT flags make the Base64 output
        // contain line breaks.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output)
        val bytes = output.toByteArray()
        return Base64.encodeToString(bytes, Base64.DEFAULT)
    }

    fun saveFileToLocal(file: File, context: Context){
        val mimeType = getMimeType(file)
        val imageName = getImageName(file)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val values = ContentValues()
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, imageName)
            values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM)
            val resolver = context.contentResolver
            val insertUri = resolver.insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                values
            )
            // insert gives null when the row cannot be created, and the method then returns
            // without copying or telling the user.
            if (insertUri == null) return
            try {
                val outputStream: OutputStream? = resolver.openOutputStream(insertUri)
                val inputStream = FileInputStream(file)
                // use closes both streams even when copy throws, and the toast appears only when
                // the copy finishes without an IOException.
                inputStream.use { outputStream!!.use { copy(inputStream, outputStream) } }
                ToastUtils.shortToast(context, "图片已存至相册")
            } catch (e: IOException) {
                e.printStackTrace()
            }
        } else {
            val saveFileByOS = FileUtils.getOutSideFilePath(context)
            val mediaFile = File(saveFileByOS, imageName)
            FileUtils.copyFileToNewFile(file.path, mediaFile.path)
            val localIntent = Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE
            )

            // The scan broadcast points at the new copy so the gallery picks it up; this path
            // shows no toast.
            localIntent.data = Uri.fromFile(mediaFile)

            context.sendBroadcast(localIntent)
        }
    }

    private fun getImageName(file: File): String {
        val fileType = file.extension
        // Example: photo.png becomes byh_ followed by a 17-digit timestamp and .png; a file
        // without an extension ends in a bare dot.
        return "byh_" + SimpleDateFormat(
            "yyyyMMddHHmmssSSS"
        ).format(
            Date()
        ) + "." + fileType
    }

    private fun getMimeType(file: File): String? {
        // The MIME type is inferred from the file-name extension only, not from the content; an
        // unknown extension gives null and MediaStore works it out from the name.
        return URLConnection.getFileNameMap().getContentTypeFor(file.name)
    }
}
