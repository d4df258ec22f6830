/*
 * Handles page script requests to download, open and check for attachment files. Each exposed
 * method parses its JSON string argument and creates its own AttachmentManager for that call. Each
 * method answers by running a window function in the page through WebViewActivity.callJs, passing
 * a JSON object that echoes the request fields plus a result flag. Downloads report asynchronously
 * from the FileDownloadTask callback, while openFile and existFile report before they return.
 */
package cn.com.garrolix.byh.jsbrige

import android.content.ActivityNotFoundException
import android.util.Log
import android.webkit.JavascriptInterface

import cn.com.garrolix.byh.R
import cn.com.garrolix.byh.app.WebViewActivity
import cn.com.garrolix.byh.attachment.AttachmentManager
import cn.com.garrolix.byh.attachment.FileDownloadTask
import cn.com.garrolix.byh.utils.StringUtils

import com.blankj.utilcode.util.ToastUtils

import org.json.JSONObject

class BrigeAttachment(private val webViewActivity: WebViewActivity) {
    @JavascriptInterface
    fun downloadFile(jsonObj:String){
        Log.d("BrigeAttachment","downloadFile->fileid=${jsonObj}")
        // A malformed argument makes the JSONObject constructor throw JSONException, which is not
        // caught here, so no result reaches the page.
        val request = JSONObject(jsonObj)
        // optString returns an empty string for missing keys, so absent fields become "" rather
        // than null.
        val pFileId = request.optString("fileid")
        val pFileext = request.optString("fileext")
        val pUrl = request.optString("url")
        val noticType = request.optString("noticType")
        // Without both fileid and fileext, no download starts and failure is reported at once.
        if(!StringUtils.isNullOrEmpty(pFileId) && !StringUtils.isNullOrEmpty(pFileext)){
            val attachmentManager = AttachmentManager()
            attachmentManager.getAttachment(pUrl,pFileId,pFileext,noticType=="1",object : FileDownloadTask.Callback{
                override fun onSuccess(fileId: String) {
                    // With "0" a completion toast is shown, and with "1" the file is offered for
                    // opening. Any other value skips both, but success is still reported.
                    if(noticType == "0") {
                        ToastUtils.showShort("文件下载完成！")
                    } else if(noticType == "1"){
                        try{
                            // The callback's fileId is used here, while the report below echoes
                            // the request's pFileId. A missing viewer app only produces a toast
                            // and does not turn success into failure.
                            attachmentManager.openFileConfirm(fileId,null,false)
                        } catch (e: ActivityNotFoundException) {
                            ToastUtils.showShort("手机上未找到软件，无法打开此文件！")
                        }
                    }
                    downloadRslt(pFileId,pFileext,pUrl,true)
                }

                // errorDisc is not passed on; the page only learns that rslt is 0.
                override fun onError(fileId: String, errorDisc: String?) {
                    ToastUtils.showShort("文件下载失败！")
                    downloadRslt(pFileId,pFileext,pUrl,false)
                }
            })
        } else {
            downloadRslt(pFileId,pFileext,pUrl,false)
        }
    }
    @JavascriptInterface
    fun openFile(jsonObj:String){
        Log.d("BrigeAttachment","openFile->fileid=${jsonObj}")
        val request = JSONObject(jsonObj)
        val fileId = request.optString("fileid")
        val fileext = request.optString("fileext")
        var rslt = false
        // isNotBlank also rejects whitespace-only values, which leaves rslt false and leads to the
        // failure toast below.
        if(fileId.isNotBlank() && fileext.isNotBlank()){
            val attachmentManager = AttachmentManager()
            rslt = attachmentManager.openFile(fileId,fileext,false)
        }
        // The toast covers both rejected input and a failed open; the page is told in either case.
        if(!rslt){
            ToastUtils.showShort(R.string.openFail)
        }
        val result = JSONObject()
        result.put("fileid", fileId)
        result.put("fileext", fileext)
        result.put("rslt", rslt)
        // Unlike downloadRslt, this result carries rslt as a JSON boolean, not 1 or 0.
        webViewActivity.callJs("window.openFileRslt(${result})",null)
    }
    @JavascriptInterface
    fun existFile(jsonObj:String){
        Log.d("BrigeAttachment","existFile->jsonObj=${jsonObj}")
        val request = JSONObject(jsonObj)
        val fileId = request.optString("fileid")
        val fileext = request.optString("fileext")
        var rslt = false
        // Blank input reports rslt false without asking AttachmentManager.
        if(fileId.isNotBlank() && fileext.isNotBlank()){
            val attachmentManager = AttachmentManager()
            rslt = attachmentManager.existFile(fileId,fileext)
        }
        val result = JSONObject()
        result.put("fileid", fileId)
        result.put("fileext", fileext)
        result.put("rslt", rslt)
        webViewActivity.callJs("window.existFileRslt(${result})",null)
    }

    /**
     * Shared by every downloadFile outcome. It encodes success as 1 and failure as 0 and echoes
     * url as well as the file fields.
     */
    fun downloadRslt(fileid:String,fileext:String,url:String,rslt:Boolean){
        val result = JSONObject()
        result.put("fileid", fileid)
        result.put("fileext", fileext)
        result.put("url", url)
        result.put("rslt", if (rslt)1 else 0)
        val jsonObj = result.toString()
        Log.d("BrigeAttachment","downloadRslt->jsonObj=${jsonObj}")
        webViewActivity.callJs("window.downloadRslt(${jsonObj})",null)
    }
}
