/*
 * Downloads one URL into a folder on a background thread while an optional progress dialog shows
 * kilobytes received, then hands the finished file to ZipExtractorTaskUtil. The constructor builds
 * the dialog and the target file, and onPreExecute shows the dialog. downloadFile then streams the
 * body through ProgressFileOutputStream, whose writes publish a running byte total, and
 * onPostExecute dismisses the dialog and starts extraction into a folder named after the file.
 * Progress arrives in two shapes: one two-value call that sets the bar's maximum, then one-value
 * calls carrying the cumulative byte count.
 */
package iconpack;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welrovan.lib.theme.KKStoreTabHostActivity;
import com.midelor.util.IOUtil;
import com.soltalor.launcher.util.ZipExtractorTaskUtil;
import app.ui.theme.R;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadTask extends AsyncTask<Void, Integer, Long> {
    private final String TAG = "DownLoaderTaskUtil";
    /**
     * Set only when a context is given, so otherwise extraction receives null.
     */
    private Context context;
    private File file;
    private ViewGroup container;
    private ProgressFileOutputStream outputStream;
    private Dialog dialog;
    private ProgressBar progressBar;
    private TextView percentText;
    private TextView sizeText;
    private URL url;
    /**
     * Running byte total, updated only on the background thread inside ProgressFileOutputStream.
     */
    private int progress = 0;

    public DownloadTask(String urlPath, String filePath, Context ctx) {
        if (ctx != null) {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(ctx, R.style.download_dialog_theme);
            container = (ViewGroup) LayoutInflater.from(ctx).inflate(R.layout.dl_progressbar_dialog, null, false);
            progressBar = container.findViewById(R.id.download_progress);
            percentText = container.findViewById(R.id.download_percent);
            sizeText = container.findViewById(R.id.download_size);
            builder.setView(container);
            Drawable drawable = builder.getBackground();
            if (drawable instanceof MaterialShapeDrawable) {
                ((MaterialShapeDrawable) drawable).setCornerSize(ctx.getResources().getDimension(R.dimen.dialog_corner_radius));
            }
            dialog = builder.create();
            context = ctx;
        } else {
            dialog = null;
        }
        // mkdir creates only the last directory level, so the parent of filePath must already
        // exist.
        File folder = new File(filePath);
        if (!folder.exists()) {
            new File(filePath).mkdir();
        }
        try {
            url = new URL(urlPath);
            // The file takes the last segment of the URL path, so /themes/blue.zip becomes
            // blue.zip inside filePath. A malformed URL leaves url and file null, and the download
            // later returns 0.
            String fileName = new File(url.getPath()).getName();
            file = new File(filePath, fileName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPreExecute() {
        if (dialog != null) {
            dialog.setTitle("Downloading...");
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancelling the dialog interrupts the background thread through cancel(true).
                    DownloadTask.this.cancel(true);
                }
            });
            try {
                // A failure to show the dialog is only logged, and the download still runs.
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private String buildOutputPath(File inputFile) {
        // The output folder is the theme play path plus the name up to its first dot, so blue.zip
        // gives the theme play path followed by blue/.
        String[] parts = inputFile.getName().split("\\.");
        if (parts[0] == null) {
            return null;
        }
        return KKStoreTabHostActivity.getThemePlayPath() + parts[0] + "/";
    }

    /**
     * Returns the byte count copied, which downloadFile compares with the content length; any
     * read or write error stops the copy and is rethrown unchecked. Closes both streams,
     * including the caller's.
     */
    private int copyStream(InputStream in, OutputStream out) {
        int copied = 0;
        byte[] buffer = new byte[8192];
        // Only writes that the buffered stream passes down reach ProgressFileOutputStream, so
        // progress advances in chunks rather than per read.
        BufferedInputStream bufIn = new BufferedInputStream(in, 8192);
        BufferedOutputStream bufOut = new BufferedOutputStream(out, 8192);
        try {
            int nBytes;
            while ((nBytes = bufIn.read(buffer, 0, 8192)) != -1) {
                bufOut.write(buffer, 0, nBytes);
                copied += nBytes;
            }
            bufOut.flush();
        } catch (Exception e) {
            // a failed copy is passed on so the partial file is removed
            throw new RuntimeException(e);
        } finally {
            try {
                bufOut.close();
                bufIn.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return copied;
    }

    private Long downloadFile() {
        long downloadedLength = 0;
        boolean writing = false;
        try {
            URLConnection urlConnection = this.url.openConnection();
            if (urlConnection != null) {
                if (file != null) {
                    InputStream input;
                    int fileLength = urlConnection.getContentLength();
                    // An existing file is not downloaded again and the task returns 0, yet
                    // onDownloadFinished still extracts that file because it exists.
                    if (file.exists()) {
                        return 0L;
                    }
                    this.outputStream = new ProgressFileOutputStream(file);
                    // Marks that this task opened the file, so only a failure after this point
                    // deletes it.
                    writing = true;
                    // Sends the size in kilobytes, or -1 when the server gives no length, which
                    // switches the bar to indeterminate.
                    publishProgress(0, fileLength == -1 ? -1 : fileLength / 1024);
                    input = urlConnection.getInputStream();
                    downloadedLength = copyStream(input, this.outputStream);
                    outputStream.close();
                    writing = false;
                    // A byte count that differs from the declared length deletes the file, which
                    // also prevents extraction; with an unknown length any count is accepted.
                    if (!(downloadedLength == ((long) fileLength) || fileLength == -1)) {
                        Log.e(TAG, "Download incomplete bytesCopied=" + downloadedLength + ", length" + fileLength);
                        file.delete();
                    }
                }
            }
        } catch (Exception e) {
            // Failures before the file was opened, including a null url, leave the disk untouched
            // and return 0.
            if (writing && file != null) {
                try {
                    outputStream.close();
                } catch (Exception ignored) {
                }
                file.delete();
            }
        }
        return downloadedLength;
    }

    private final class ProgressFileOutputStream extends FileOutputStream {
        public ProgressFileOutputStream(File file) throws FileNotFoundException {
            super(file);
        }

        @Override
        public void write(byte[] buffer, int byteOffset, int byteCount) throws IOException {
            super.write(buffer, byteOffset, byteCount);
            DownloadTask.this.progress += byteCount;
            DownloadTask.this.publishProgress(new Integer[]{Integer.valueOf(DownloadTask.this.progress)});
        }
    }

    @Override
    protected Long doInBackground(Void... url) {
        return downloadFile();
    }

    protected void updateProgressView(Integer... progress) {
        if (dialog != null) {
            // A single value is a cumulative byte count, converted to kilobytes to match the
            // maximum. For example, with max 2048 and 1048576 bytes the bar shows 1024 and the
            // text shows 50%.
            if (progress.length <= 1) {
                int currentProgress = progress[0].intValue() / 1024;
                progressBar.setProgress(currentProgress);
                int max = progressBar.getMax();
                if (max > 0) {
                    percentText.setText(((int) ((((((float) currentProgress) * 1.0f) / ((float) max)) * 100.0f))) + "%");
                }
            } else if (progress[1].intValue() == -1) {
                progressBar.setIndeterminate(true);
            } else {
                progressBar.setMax(progress[1].intValue());
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        updateProgressView(progress);
    }

    protected void onDownloadFinished(Long bytesDownloaded) {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception ignored) {
            }
        }
        // AsyncTask calls onPostExecute only for tasks that were not cancelled. Extraction runs on
        // the shared thread pool and requires the file to still exist.
        if (!isCancelled() && this.file != null && this.file.exists()) {
            new ZipExtractorTaskUtil(this.file.getPath(), buildOutputPath(this.file), this.context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }

    @Override
    protected void onPostExecute(Long result) {
        onDownloadFinished(result);
    }

    public static long getFileLength(File file) {
        if (file == null) {
            return 0;
        }
        long fileSize = 0;
        if (file.exists()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                // available() on a freshly opened stream reports the bytes in the file, limited to
                // the int range. A null or missing file, or an error, gives 0.
                fileSize = (long) fis.available();
            } catch (Exception e) {
            } finally {
                IOUtil.closeQuietly(fis);
            }
        }
        return fileSize;
    }
}
