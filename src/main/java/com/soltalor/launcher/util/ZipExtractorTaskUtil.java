/*
 * Extracts a zip archive into a directory on an AsyncTask worker thread. extractZip first sums the
 * uncompressed entry sizes and publishes the sum as a two-value progress. It then copies each file
 * entry through ProgressReportingOutputStream, which adds every write to extractedBytes and
 * publishes the running total as a one-value progress; onProgressUpdate tells the two kinds apart
 * by length. Every progressDialog step is skipped while that field is null. Archive errors cancel
 * the task.
 */
package com.soltalor.launcher.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.soltalor.launcher.R;
import com.welrovan.lib.theme.ThemeInstalledView;
import com.welrovan.lib.theme.ThemeOnlineView;
import com.midelor.util.IOUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class ZipExtractorTaskUtil extends AsyncTask<Void, Integer, Long> {

    private ProgressDialog progressDialog;
    private File zipFile;
    private File targetDir;

    private Context context;
    private String logTag;
    /**
     * Running byte total across all entries, updated on the worker thread; as an int it holds
     * totals up to Integer.MAX_VALUE.
     */
    private int extractedBytes;

    /**
     * Extracts zipPath into outDir; with a context the end is broadcast to the store's tabs and
     * toasted.
     */
    public ZipExtractorTaskUtil(String zipPath, String outDir, Context context) {
        this.zipFile = new File(zipPath);
        this.targetDir = new File(outDir);
        this.context = context;
        this.logTag = "ZipExtractorTaskUtil";
    }

    /**
     * Copies in 8192-byte chunks and returns the bytes read, closing both streams in finally,
     * which also closes the streams passed in. An IOException is printed and the partial count
     * returned, so a failed copy does not cancel the task. Through the BufferedOutputStream the
     * wrapped stream receives writes of at most 8192 bytes, which sets how often progress is
     * published.
     */
    private int copyStream(InputStream input, OutputStream output) {
        final int BUFFER_SIZE = 1024 * 8;
        byte[] buffer = new byte[BUFFER_SIZE];
        BufferedInputStream in = new BufferedInputStream(input, BUFFER_SIZE);
        BufferedOutputStream out = new BufferedOutputStream(output,
                BUFFER_SIZE);
        int count = 0, n = 0;
        try {
            while ((n = in.read(buffer, 0, BUFFER_SIZE)) != -1) {
                out.write(buffer, 0, n);
                count += n;
            }
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return count;
    }

    /**
     * Entries of unknown size report -1 and are left out. Example: sizes 100, -1 and 250 give 350.
     */
    private long totalEntrySize(ZipFile zipFile) {
        final Enumeration<? extends ZipEntry> entries = zipFile.entries();
        long size = 0;
        while (entries.hasMoreElements()) {
            ZipEntry zipEntry = entries.nextElement();
            if (zipEntry.getSize() >= 0) {
                size += zipEntry.getSize();
            }
        }
        return size;
    }

    /**
     * Inner rather than static, so each write updates the enclosing task's extractedBytes and
     * calls its publishProgress with one running total.
     */
    private final class ProgressReportingOutputStream extends FileOutputStream {

        public ProgressReportingOutputStream(final File file)
                throws FileNotFoundException {
            super(file);
        }

        @Override
        public void write(final byte[] buffer, final int byteOffset, final int byteCount) throws IOException {
            super.write(buffer, byteOffset, byteCount);
            extractedBytes += byteCount;
            publishProgress(extractedBytes);
        }

    }

    private long extractZip() {

        ZipFile zip = null;
        long extracted = 0;

        try {
            zip = new ZipFile(zipFile);
            long uncompressedSize = totalEntrySize(zip);
            // The two-argument form tells onProgressUpdate to set the maximum; the int cast keeps
            // only the low 32 bits, so it equals the sum only below 2^31 bytes.
            publishProgress(0, (int) uncompressedSize);
            for (Enumeration zipEntries = zip.entries(); zipEntries
                    .hasMoreElements(); ) {
                ZipEntry entry = (ZipEntry) zipEntries.nextElement();
                if (!entry.isDirectory()) {
                    File currentFile = new File(targetDir, entry.getName());
                    try {
                        IOUtil.checkZipEntryPath(currentFile, targetDir.getPath());
                    } catch (Exception ignored) {
                        // 路径校验失败的条目不解压
                        continue;
                    }
                    if (!(currentFile.getParentFile().exists())) {
                        Log.e(logTag, "make=" + currentFile.getParentFile().getAbsolutePath());
                        // If mkdirs fails, the stream constructor below throws
                        // FileNotFoundException, an IOException, which cancels the task.
                        currentFile.getParentFile().mkdirs();
                    }
                    OutputStream progressReportingOutputStream = new ProgressReportingOutputStream(
                            currentFile);
                    try {
                        extracted += copyStream(zip.getInputStream(entry), progressReportingOutputStream);
                    } finally {
                        // When copyStream ran it has already closed this stream; a second close
                        // of a FileOutputStream does nothing.
                        progressReportingOutputStream.close();
                    }
                }
            }

        } catch (ZipException e) {
            // ZipException and IOException are logged and cancel the task, so no refresh
            // broadcasts or toast follow.
            e.printStackTrace();
            // The catches lie outside the loop, so any of them ends extraction, and files already
            // written stay in targetDir.
            cancel(true);
        } catch (IOException e) {
            e.printStackTrace();
            cancel(true);
        } catch (IllegalArgumentException e) {
            // Reported through the analytics agent with the archive path instead of printed.
            MobclickAgent.reportError(context, "unZip 错误 " + zipFile.getPath());
            cancel(true);
        } finally {
            if (zip != null) {
                try {
                    zip.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Sum of the copyStream counts, including bytes copied before a cancelling error.
        return extracted;
    }

    @Override
    protected Long doInBackground(Void... params) {
        return extractZip();
    }

    @Override
    protected void onPostExecute(Long result) {
        // AsyncTask sends a cancelled task to onCancelled rather than here, and the isCancelled
        // test repeats that check.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (isCancelled() || context == null) return;
        Intent refreshMyThemeView = new Intent();
        refreshMyThemeView.setAction(ThemeOnlineView.refreshAction);
        // setPackage limits each broadcast to receivers in the launcher package.
        refreshMyThemeView.setPackage("com.soltalor.launcher");
        context.sendBroadcast(refreshMyThemeView);
        Intent refreshThemeInstalledView = new Intent();
        refreshThemeInstalledView.setAction(ThemeInstalledView.installedAction);
        refreshThemeInstalledView.setPackage("com.soltalor.launcher");
        context.sendBroadcast(refreshThemeInstalledView);
        Toast.makeText(context, context.getResources().getString(R.string.j1), 2000).show();
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        if (progressDialog == null) return;
        // Example: a 3 MiB archive first sends (0, 3145728), which sets the max; later single
        // values such as 8192 advance the bar.
        if (progress.length > 1) {
            int max = progress[1];
            progressDialog.setMax(max);
        } else {
            progressDialog.setProgress(progress[0]);
        }
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before extraction. Cancelling the dialog cancels the task with
        // interruption, and an exception from show() is printed so extraction still proceeds.
        if (progressDialog != null) {
            progressDialog.setTitle("Extracting");
            progressDialog.setMessage(zipFile.getName());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancel(true); // cancel Task along with Dialog
                }
            });
            try {
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
