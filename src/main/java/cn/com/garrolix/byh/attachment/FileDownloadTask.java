/*
 * Downloads one URL into a given folder as an AsyncTask and can show a progress dialog while it
 * runs. DownloadUtils reports size and progress through mListener, which forwards them with
 * publishProgress as tuples whose first value is a code. onProgressUpdate turns code 1 into a
 * percentage for the dialog. Completion, failure and cancellation go to the Callback with the file
 * name, while onPostExecute only dismisses the dialog.
 */
package cn.com.garrolix.byh.attachment;

import android.content.Context;
import android.os.AsyncTask;

import cn.com.garrolix.byh.dialog.ProgressDialog;
import cn.com.garrolix.byh.utils.DownloadUtils;

public class FileDownloadTask extends AsyncTask<String, Long, Void> {

    private Context mContext;

    DownloadUtils mDownloader = new DownloadUtils();

    private ProgressDialog mDialog;

    private String mFileId; // 文件Id号
    private String mDirName;  //存放目录

    private boolean showDialog;

    private Callback listener;

    public FileDownloadTask(Context context, String dirName, String fileId, boolean showDialog, Callback listener) {
        mContext = context;
        // Field initializers run before the constructor body, so mListener is already set here
        // even though it is declared further down.
        mDownloader.setDownloadListener(mListener);
        mDirName = dirName;
        mFileId = fileId;
        this.showDialog = showDialog;
        this.listener = listener;
    }

    @Override
    public void onPreExecute() {
        if (showDialog) {
            // The dialog is created on the UI thread in onPreExecute. mDialog stays null when
            // showDialog is false, and the later null checks rely on that.
            mDialog = new ProgressDialog(mContext);
            mDialog.show();
        }
    }

    @Override
    protected Void doInBackground(String... params) {

        // Only the first URL is used, so execute must be passed at least one.
        String url = params[0];

        mDownloader.download2SD(url, mDirName, mFileId);

        return null;
    }

    @Override
    protected void onProgressUpdate(Long... values) {
        if (values == null || values.length < 1) return;

        long msg = values[0];

        if (msg == 0) {
        } else if (msg == 1) {
            if (mDialog != null) {
                // For code 1 the layout is {1, curSize, fileSize}: the dialog shows the current
                // size as a percentage of the total, when the total is known.
                if (values.length >= 3 && values[2] > 0) {
                    // Multiplying before dividing keeps whole-number precision: 512 of 2048 bytes
                    // gives 51200 / 2048 = 25.
                    mDialog.setProgress((int) (values[1] * 100 / values[2]));
                }
            }
        }
    }


    @Override
    public void onPostExecute(Void params) {
        super.onPostExecute(params);
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    private DownloadUtils.DownloadListener mListener = new DownloadUtils.DownloadListener() {

        @Override
        public void onGetFileSize(long fileSize) {
            // Code 0 carries the total size, which onProgressUpdate ignores.
            publishProgress(0l, fileSize);
        }

        @Override
        public void onDownloadSizeChanged(long curSize, long fileSize) {
            publishProgress(1l, curSize, fileSize);
        }

        @Override
        public void onDownloadCanceled() {
            if (listener != null) {
                listener.onError(mFileId, "canceled");
            }
        }

        @Override
        public void onDownloadFailed(Exception ex) {
            if (listener != null) {
                listener.onError(mFileId, ex.getMessage());
            }
        }

        @Override
        public void onDownloadCompleted() {
            if (listener != null) {
                listener.onSuccess(mFileId);
            }
        }


    };

    public interface Callback {
        void onSuccess(String fileName);
        void onError(String fileName, String msg);
    }

}
