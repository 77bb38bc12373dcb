/*
 * Downloads one file from a URL into a directory on a background thread, reports state and
 * percentage to an optional listener, then hands the saved archive to ZipExtractorTaskUtil to
 * unpack into a folder named after it. The constructor fixes the URL and target file.
 * doInBackground runs downloadFile, whose copy goes through ProgressFileOutputStream, so each
 * write publishes the running byte count. onProgressUpdate turns that count into a percentage on
 * the UI thread. onPostExecute reports state 2 or 0 depending on whether the file exists, and
 * starts extraction only when it does.
 */
package iconpack;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.soltalor.launcher.util.ZipExtractorTaskUtil;
import com.welrovan.lib.theme.KKStoreTabHostActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class DownloadTask2 extends AsyncTask<Void, Integer, Long> {
    private final String logTag = "DownLoaderTaskUtil";
    private Context context;
    private DownloadListener listener;
    private File outputFile;
    private URL url;
    /**
     * Server-reported size, written by downloadFile on the worker thread and read in
     * onProgressUpdate; URLConnection gives -1 when the server sends none.
     */
    private int contentLength;
    /**
     * Running total of bytes written to outputFile, added to by ProgressFileOutputStream.write and
     * published as the progress value; it is never reset, which fits AsyncTask running a task at
     * most once.
     */
    private int bytesDone = 0;


    public interface DownloadListener {
        void onStateChanged(int state);

        void onProgress(int percentage);
    }

    public DownloadTask2(String urlAddress, String outputDir, Context context) throws MalformedURLException {
        if (context != null) {
            this.context = context;
        }
        File outputDirFile = new File(outputDir);
        // File.mkdir creates only the last directory level, so the parent of outputDir must
        // already exist.
        if (!outputDirFile.exists()) {
            new File(outputDir).mkdir();
        }
        url = new URL(urlAddress);
        // The saved file takes the last segment of the URL path, so a path ending in
        // /packs/blue.zip is stored as blue.zip inside outputDir.
        String fileName = new File(url.getFile()).getName();
        outputFile = new File(outputDir, fileName);

        String msg = "out=" + outputDir + ", name=" + fileName + ",mUrl.getFile()=" + url.getFile();
    }


    /**
     * The extraction folder is the theme play path plus the file name up to its first dot, so
     * blue.zip unpacks into that path followed by blue/.
     */
    private String getTargetDir(File file) {
        String name = file.getName();
        String[] result = name.split("\\.");
        String targetDir = null;
        if (result[0] != null) {
            targetDir = KKStoreTabHostActivity.getThemePlayPath()+result[0] + "/";
        }
        return targetDir;
    }

    /**
     * Copies until end of stream and returns the byte count. Any read or write failure is rethrown
     * unchecked, and both buffered wrappers, and with them the given streams, are closed in every
     * case.
     */
    private int copyStream(InputStream in, OutputStream out) {
        int totalSize = 0;
        byte[] buffer = new byte[8192];
        BufferedInputStream bin = new BufferedInputStream(in, 8192);
        BufferedOutputStream bout = new BufferedOutputStream(out, 8192);
        try {
            while (true) {
                int count = bin.read(buffer, 0, buffer.length);
                if (count == -1)
                    break;
                bout.write(buffer, 0, count);
                totalSize += count;
            }
            bout.flush();
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            try {
                bout.close();
                bin.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return totalSize;
    }

    /**
     * Returns the bytes copied, or 0 when the file is already present at the server's length or
     * when anything fails. Failures are only printed, so the caller learns the outcome from the
     * return value and from whether outputFile exists.
     */
    private Long downloadFile() {
        long bytesCopied = 0;
        try {
            URLConnection connection = url.openConnection();
            if (connection != null && outputFile != null) {
                contentLength = connection.getContentLength();
                // An existing file of matching size skips the download, yet onPostExecute still
                // finds that file and extracts it.
                if (outputFile.exists() && getFileLength(outputFile) == contentLength) {
                    String message = "file " + outputFile.getName() + " already exits!!";
                    return Long.valueOf(0);
                }
                OutputStream out = new ProgressFileOutputStream(outputFile);
                publishProgress(0, contentLength / 1024);
                try {
                    bytesCopied = copyStream(connection.getInputStream(), out);
                } catch (Exception e) {
                    // a failed copy leaves no partial file to extract
                    out.close();
                    outputFile.delete();
                    throw e;
                }
                // A size mismatch is only logged; the file is kept and later extracted.
                if (bytesCopied != contentLength && contentLength != -1) {
                    Log.e(logTag, "Download incomplete bytesCopied=" + bytesCopied + ", length" + contentLength);
                }
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bytesCopied;
    }

    private long getFileLength(File file) throws IOException {
        long fileLength = 0;
        if (file == null) {
            return 0;
        }
        if (file.exists()) {
            FileInputStream inputstream = new FileInputStream(file);
            fileLength = inputstream.available();
            inputstream.close();
        }
        return fileLength;
    }

    @Override
    protected Long doInBackground(Void... params) {
        return downloadFile();
    }

    @Override
    protected void onPreExecute() {
        if (listener != null) {
            listener.onStateChanged(1);
        }
    }

    @Override
    protected void onPostExecute(Long result) {
        // A failed download leaves no file: the listener is told state 0 again and nothing is
        // extracted.
        boolean downloaded = outputFile.exists();
        if (listener != null) {
            listener.onStateChanged(downloaded ? 2 : 0);
        }
        if (isCancelled() || !downloaded) {
            return;
        }
        // Extraction runs as its own task, started here on the UI thread, on the saved archive
        // into the folder from getTargetDir.
        ZipExtractorTaskUtil e = new ZipExtractorTaskUtil(outputFile.getPath(), getTargetDir(outputFile), context);
        e.execute( new Void[0]);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (listener == null) {
            return;
        }
        if (values.length == 1 && contentLength > 0) {
            // The multiplication is done in long so large files do not overflow int: 512000 of
            // 1024000 bytes gives 51200000 / 1024000 = 50 percent. Two-value updates and unknown
            // lengths are not passed on.
            int progress = (int) (values[0] * 100L / contentLength);
            listener.onProgress(progress);
        }
    }

    /**
     * Must be called before execute for the state 1 from onPreExecute to reach the listener.
     */
    public void setListener(DownloadListener l) {
        listener = l;
    }

    /**
     * Writes from copyStream reach this stream through its BufferedOutputStream, so progress is
     * published once per chunk handed down to the file rather than once per network read.
     */
    private final class ProgressFileOutputStream extends FileOutputStream {
        public ProgressFileOutputStream(File file) throws FileNotFoundException {
            super(file);
        }

        @Override
        public void write(byte[] buffer, int offset, int count) throws IOException {
            super.write(buffer, offset, count);
            bytesDone += count;
            publishProgress(bytesDone);
        }
    }
}
