/*
 * Groups file helpers around the directory from Environment.getTempDirectory, where selected
 * pictures are stored under their fileId as the file name and the downloaded image under a fixed
 * name. Other helpers copy assets, extract zips, guess MIME types and locate the public Pictures
 * directory.
 */
package cn.com.garrolix.byh.utils

import android.content.Context
import cn.com.garrolix.byh.app.Environment
import cn.com.garrolix.byh.network.RestClient
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.net.URLConnection
import java.util.zip.ZipFile

/**
 * 文件帮助类
 */
object FileUtils {

    /**
     * 删除目录下的所有文件及子目录，目录本身保留
     */
    fun delAllFile(path: String) {
        // listFiles() is null for a missing path or a plain file, so nothing happens then; failed
        // deletions are not reported.
        File(path).listFiles()?.forEach { it.deleteRecursively() }
    }

    /**
     * 复制assets中的文件到指定路径
     */
    fun copyAssetFileToSD(context: Context, assetName: String, destPath: String) {
        // Overwrites destPath; the parent directory must exist, and a missing asset throws.
        context.assets.open(assetName).use { input ->
            FileOutputStream(destPath).use { output -> input.copyTo(output) }
        }
    }

    /**
     * 解压zip文件到指定目录，保留其中的目录结构；失败返回false
     */
    fun upzipFile(zipFile: File, destDir: String): Boolean {
        try {
            ZipFile(zipFile).use { zip ->
                for (entry in zip.entries()) {
                    val target = File(destDir, entry.name)
                    if (entry.isDirectory) {
                        target.mkdirs()
                        continue
                    }
                    // Parents are created for file entries too, since an archive need not list
                    // directory entries before their files.
                    target.parentFile?.mkdirs()
                    zip.getInputStream(entry).use { input ->
                        FileOutputStream(target).use { output -> input.copyTo(output) }
                    }
                }
            }
            // Reached only after every entry is written; on failure the entries already extracted
            // stay on disk.
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }

    /**
     * 复制选择的图片到本地临时目录，以fileId命名，供 localId:fileId 使用
     */
    fun copyPicToLocal(srcPath: String, fileId: String, context: Context) {
        // An existing file with the same fileId is replaced.
        copyFileToNewFile(srcPath, File(Environment.getTempDirectory(context), fileId).path)
    }

    /**
     * 根据fileId获取本地临时目录中的图片，不存在时返回null
     */
    fun getFileById(fileId: String, context: Context): File? {
        val file = File(Environment.getTempDirectory(context), fileId)
        return if (file.exists()) file else null
    }

    fun getFileInputStream(fileId: String, context: Context): InputStream? {
        val file = getFileById(fileId, context) ?: return null
        // The caller owns the stream and must close it.
        return FileInputStream(file)
    }

    /**
     * 下载图片使用的临时文件
     */
    fun getmDownloadFile(context: Context): File {
        return File(Environment.getTempDirectory(context), "download_img.jpg")
    }

    /**
     * 下载网络图片到临时文件，返回图片内容；失败返回null
     */
    fun getRemoteImage(url: String, context: Context): ByteArray? {
        try {
            // A null body returns null without touching the temp file, which keeps its earlier
            // contents.
            val bytes = RestClient().getByteSync(url) ?: return null
            FileOutputStream(getmDownloadFile(context)).use { it.write(bytes) }
            return bytes
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    fun getFileMimeType(file: File): String {
        return URLConnection.getFileNameMap().getContentTypeFor(file.name) ?: "*/*"
    }

    /**
     * 系统相册目录
     */
    fun getOutSideFilePath(context: Context): String {
        val dir = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES)
        dir.mkdirs()
        return dir.path
    }

    fun copyFileToNewFile(srcPath: String, destPath: String) {
        // Overwrites the destination and creates missing parent directories; a missing source
        // throws NoSuchFileException.
        File(srcPath).copyTo(File(destPath), true)
    }
}
