/*
 * Downloads a URL into a file on the calling thread and returns only after the body is fully read.
 * An optional listener hears the size first, then the running byte count after each chunk, then
 * one of completion or failure.
 */
package cn.com.garrolix.byh.utils

import cn.com.garrolix.byh.network.RestClient
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * 文件下载，通过 DownloadListener 报告进度与结果
 */
class DownloadUtils {
    private var mListener: DownloadListener? = null

    fun setDownloadListener(listener: DownloadListener?) {
        mListener = listener
    }

    /**
     * 下载url到 dirName/fileName；失败时不保留文件
     */
    fun download2SD(url: String, dirName: String, fileName: String) {
        val file = File(dirName, fileName)
        try {
            RestClient().getSyncBase(url, true, true).use { response ->
                if (!response.isSuccessful) {
                    throw IOException("HTTP " + response.code())
                }
                val body = response.body()!!
                // contentLength() is -1 when the server sends no length, and that -1 is passed on
                // unchanged as the total.
                val fileSize = body.contentLength()
                mListener?.onGetFileSize(fileSize)
                File(dirName).mkdirs()
                body.byteStream().use { input ->
                    FileOutputStream(file).use { output ->
                        val buffer = ByteArray(8192)
                        var curSize = 0L
                        var len = input.read(buffer)
                        while (len >= 0) {
                            output.write(buffer, 0, len)
                            curSize += len
                            mListener?.onDownloadSizeChanged(curSize, fileSize)
                            len = input.read(buffer)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Any exception, including an HTTP error, a missing body or one thrown by a listener
            // callback, deletes the partial file before the failure is reported.
            file.delete()
            mListener?.onDownloadFailed(e)
            return
        }
        // Sits outside the try, so it runs only after every step succeeded, and an exception from
        // it reaches the caller instead.
        mListener?.onDownloadCompleted()
    }

    interface DownloadListener {
        fun onGetFileSize(fileSize: Long)
        fun onDownloadSizeChanged(curSize: Long, fileSize: Long)
        fun onDownloadCanceled()
        fun onDownloadFailed(ex: Exception)
        fun onDownloadCompleted()
    }
}
