/*
 * Downloads, caches, opens and shares attachment files kept in the app's .Attachment cache folder.
 * getAttachment normalizes the name, reports a cached file as success at once, and otherwise
 * passes the URL to FileDownloadTask through getFile. openFileConfirm asks the user before
 * openFile launches a view or share intent. The folder path lives in a static field set by the
 * constructor, so an instance must exist before any path is built.
 */
package cn.com.garrolix.byh.attachment;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.content.FileProvider;

import cn.com.garrolix.byh.R;
import cn.com.garrolix.byh.app.Environment;
import cn.com.garrolix.byh.dialog.MyDialog;
import cn.com.garrolix.byh.utils.FileUtils;
import cn.com.garrolix.byh.utils.StringUtils;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.Utils;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

public class AttachmentManager {

    /**
     * Static, so all instances share one path, and each constructor call recomputes it.
     */
    private static String mDirName;

    public AttachmentManager() {
        File dir = Environment.getAttachmentDirectory(Utils.getApp());
        mDirName = dir.getAbsolutePath();
    }

    /**
     * 得到附件
     *
     * @param url      文件网络路径
     * @param fileName 文件名(中文下fileName 最好使用UTF-8编码)
     */
    public void getAttachment(String url, String fileName, String fileExt, boolean showDialog, FileDownloadTask.Callback listener) {

        // If any of the three is null or empty, the call ends with an error callback and no
        // download, and the fileName passed to that callback may be null.
        if (StringUtils.INSTANCE.isNullOrEmpty(fileExt) || StringUtils.INSTANCE.isNullOrEmpty(fileName) || StringUtils.INSTANCE.isNullOrEmpty(url)) {

            if (listener != null) {
                listener.onError(fileName, "参数为空");
            }
            return;

        }

        // Adds the leading dot so that both "pdf" and ".pdf" give ".pdf"; for example, ("report",
        // "pdf") becomes "report.pdf".
        if (!fileExt.startsWith(".")) {
            fileExt = "." + fileExt;
        }

        // The extension is appended unless the name already ends with it; for example "a.pdf.bak"
        // with ".pdf" becomes "a.pdf.bak.pdf".
        if (!fileName.endsWith(fileExt)) {
            fileName += fileExt;
        }
        try {

            File f = new File(mDirName, fileName);
            // A file already on disk is reported as success synchronously, on the caller's thread,
            // without checking its contents.
            if (!f.exists()) {
                getFile(url, fileName, showDialog, listener);
            } else {
                if (listener != null) {
                    listener.onSuccess(fileName);
                }
            }
        } catch (Exception e) {
            Log.d("error", e.toString());
            if (listener != null) {
                listener.onError(fileName, e.getMessage());
            }
        }


    }

    private void getFile(final String url, String fileName, boolean showDialog, FileDownloadTask.Callback listener) {

        try {

            // The task runs against the top activity; a failure to start it is reported as an error.
            FileDownloadTask task = new FileDownloadTask(ActivityUtils.getTopActivity(), mDirName, fileName, showDialog, listener);
            task.execute(url);

        } catch (Exception e) {
            Log.d("FileError:", e.toString());
            if (listener != null) {
                listener.onError(fileName, e.getMessage());
            }
        }
    }

    public void openFileConfirm(String fileName, String fileExt, boolean isShare) {

        // The dialog is built and shown on the UI thread of the current top activity, so this
        // method can be called from a background callback.
        ActivityUtils.getTopActivity().runOnUiThread(() -> {
            MyDialog dialog = new MyDialog(ActivityUtils.getTopActivity());
            dialog.create();

            dialog.setTitle(R.string.notice);
            dialog.setMessage(R.string.downloadCanOpen);
            dialog.setNegtiveButton(R.string.cancel, view -> dialog.dismiss());
            dialog.setPositiveButton(R.string.open, view -> {
                dialog.dismiss();
                openFile(fileName, fileExt, isShare);
            });
            dialog.show();
        });

    }

    /**
     * 打开附件
     */
    public boolean openFile(String fileName, String fileExt, boolean share) {

        // fileExt may be null, in which case fileName is used as given; fileName itself must not
        // be null.
        if (null != fileExt && !fileExt.startsWith(".")) {
            fileExt = "." + fileExt;
        }

        if (null != fileExt && !fileName.endsWith(fileExt)) {
            fileName += fileExt;
        }

        File file = new File(mDirName, fileName);
        if (!file.exists()) {
            return false;
        }
        try {

            String type = FileUtils.INSTANCE.getFileMimeType(file);

            Intent intent = null;

            if (!share) {
                // The authority is the package name plus .fileprovider, which must match a
                // FileProvider declared for the app; otherwise getUriForFile throws and false is
                // returned.
                Uri fileUri = FileProvider.getUriForFile(Utils.getApp(), Utils.getApp().getPackageName() + ".fileprovider", file);

                intent = new Intent(Intent.ACTION_VIEW);

                // From Android N on, a content URI with a read grant is used; older versions
                // receive a plain file URI.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(fileUri, type);
                } else {
                    intent.setDataAndType(Uri.fromFile(file), type);
                }
            } else {

                intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                    Uri fileUri = FileProvider.getUriForFile(Utils.getApp(), Utils.getApp().getPackageName() + ".fileprovider", file);

                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setType(type);
                    intent.putExtra(Intent.EXTRA_STREAM, fileUri);
                } else {
                    intent.setType(type);
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                }

                intent = Intent.createChooser(intent, "分享到...");
            }
            // Returns true once the intent is handed off, not when the file is actually shown; any
            // exception, such as no app handling the type, gives false.
            ActivityUtils.getTopActivity().startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public File getAttachmentFile(String fileName) {
        return new File(mDirName, fileName);
    }

    /**
     * 判断文件是否存在
     */
    public boolean existFile(String fileId, String fileExt) {

        File dir = Environment.getAttachmentDirectory(Utils.getApp());

        File file;
        // Unlike getAttachment, the extension is always appended: ("a", "pdf") and ("a", ".pdf")
        // both check "a.pdf", while ("a.pdf", "pdf") checks "a.pdf.pdf".
        if (fileExt.startsWith(".")) {
            file = new File(dir, fileId + fileExt);
        } else {
            file = new File(dir, fileId + "." + fileExt);
        }

        return file.exists();
    }


    /**
     * 删除下载缓存文件
     */
    public void cleanAttachmentFiles() {

        File rootDir = Environment.getAttachmentDirectory(Utils.getApp());
        File[] files = rootDir.listFiles();

        if (files == null) {
            return;
        }
        for (File f : files) {

            if (f.isDirectory()) {
                continue;
            }
            Date lastModifiedDate = new Date(f.lastModified());

            Calendar cal = Calendar.getInstance();

            // The cutoff is three calendar months before now and is recomputed for each file: a
            // file last changed 100 days ago is deleted, and one changed 80 days ago is kept.
            cal.add(Calendar.MONTH, -3);
            Date threeMonthAgo = cal.getTime();

            if (lastModifiedDate.before(threeMonthAgo)) {
                f.delete();
            }
        }

    }


}
