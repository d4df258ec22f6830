/*
 * Shrinks an image file to fit a box and a byte budget. A bounds-only decode picks a power-of-two
 * sample size, a second decode loads the reduced bitmap, an exact scale brings it inside the box,
 * and compressByQuality re-encodes it as JPEG.
 */
package cn.com.garrolix.byh.image

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.ByteArrayOutputStream

/**
 * 图片压缩
 */
object ImageCompressUtil {

    /**
     * 按最大宽高缩放后压缩为不超过maxKb的JPEG；文件无法解码时返回null
     */
    fun scaleAndCompress(path: String, maxWidth: Int, maxHeight: Int, maxKb: Int): ByteArray? {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, options)
        if (options.outWidth <= 0 || options.outHeight <= 0) return null
        var sampleSize = 1
        // Doubles while half the next size still reaches the limit. For 4000x3000 into 1000x1000
        // it goes to 2, then 4, and stops at 4 because 4000/8=500 and 3000/8=375 are both below.
        while (options.outWidth / (sampleSize * 2) >= maxWidth || options.outHeight / (sampleSize * 2) >= maxHeight) {
            sampleSize *= 2
        }
        options.inJustDecodeBounds = false
        options.inSampleSize = sampleSize
        var bitmap = BitmapFactory.decodeFile(path, options) ?: return null
        val scale = Math.min(maxWidth.toFloat() / bitmap.width, maxHeight.toFloat() / bitmap.height)
        if (scale < 1) {
            bitmap = Bitmap.createScaledBitmap(
                bitmap,
                Math.max(1, (bitmap.width * scale).toInt()),
                Math.max(1, (bitmap.height * scale).toInt()),
                true
            )
        }
        return compressByQuality(bitmap, maxKb)
    }

    /**
     * 逐步降低JPEG质量，直到不超过maxKb（最低质量10）
     */
    fun compressByQuality(bitmap: Bitmap, maxKb: Int): ByteArray {
        val output = ByteArrayOutputStream()
        var quality = 100
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, output)
        // Tries at most ten qualities, 100 down to 10; at 10 the loop stops even if the output is
        // still above maxKb*1024 bytes.
        while (output.size() > maxKb * 1024 && quality > 10) {
            output.reset()
            quality -= 10
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, output)
        }
        return output.toByteArray()
    }
}
