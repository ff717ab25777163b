/* Part of the app maker's utility library (not published), written from its callers in this app. */
/* AsyncTask downloading a URL into a String or into a file. */
package core.lib.utils;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@SuppressWarnings("deprecation")
public class DownloadTask extends AsyncTask<String, Void, String> {

    public interface Callback {
        void onDone(boolean success, String result);
    }

    private static final int TIMEOUT_MS = 15000;
    private static final int BUFFER_SIZE = 8192;

    private final Callback callback;
    private final File target;
    private volatile boolean success;

    public DownloadTask(Callback callback) {
        this(null, callback);
    }

    public DownloadTask(File target, Callback callback) {
        this.target = target;
        this.callback = callback;
    }

    @Override
    protected String doInBackground(String... params) {
        success = false;
        if (params == null || params.length == 0 || params[0] == null) {
            return "No URL given";
        }
        String url = params[0];
        File partFile = target == null ? null : new File(target.getAbsolutePath() + ".part");
        HttpURLConnection http = null;
        try {
            InputStream in;
            if (url.regionMatches(true, 0, "file:", 0, 5)) {
                in = new FileInputStream(fileFromUrl(url));
            } else {
                http = (HttpURLConnection) new URL(url).openConnection();
                http.setRequestMethod("GET");
                http.setConnectTimeout(TIMEOUT_MS);
                http.setReadTimeout(TIMEOUT_MS);
                http.setInstanceFollowRedirects(true);
                int code = http.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK) {
                    return "HTTP " + code + " " + http.getResponseMessage();
                }
                in = http.getInputStream();
            }
            try {
                if (target == null) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    copy(in, out);
                    if (isCancelled()) {
                        return "Cancelled";
                    }
                    success = true;
                    return new String(out.toByteArray(), StandardCharsets.UTF_8);
                }
                File parent = target.getAbsoluteFile().getParentFile();
                if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                    throw new IOException("Cannot create directory " + parent);
                }
                try (OutputStream out = new FileOutputStream(partFile)) {
                    copy(in, out);
                }
                if (isCancelled()) {
                    partFile.delete();
                    return "Cancelled";
                }
                if (target.exists() && !target.delete()) {
                    throw new IOException("Cannot replace " + target);
                }
                if (!partFile.renameTo(target)) {
                    throw new IOException("Cannot rename " + partFile + " to " + target);
                }
                success = true;
                return target.getAbsolutePath();
            } finally {
                closeQuietly(in);
            }
        } catch (Exception e) {
            if (partFile != null) {
                partFile.delete();
            }
            String msg = e.getMessage();
            return msg != null ? msg : e.getClass().getName();
        } finally {
            if (http != null) {
                http.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (callback != null) {
            callback.onDone(success, result);
        }
    }

    @Override
    protected void onCancelled(String result) {
        // A cancelled task does not call back.
    }

    private void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        int n;
        while ((n = in.read(buffer)) != -1) {
            if (isCancelled()) {
                return;
            }
            out.write(buffer, 0, n);
        }
    }

    private static File fileFromUrl(String url) {
        try {
            return new File(new URI(url));
        } catch (Exception e) {
            String path = url.substring(5);
            while (path.startsWith("//")) {
                path = path.substring(1);
            }
            return new File(path);
        }
    }

    private static void closeQuietly(InputStream in) {
        try {
            in.close();
        } catch (IOException ignored) {
            // nothing to do
        }
    }
}
