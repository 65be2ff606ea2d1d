package com.torvizo.wkremote.client.install;

import android.content.Context;
import android.os.AsyncTask;

import com.torvizo.wkremote.client.Util.HttpHelper;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * An install of the TV helper through the box's install session (port 6095).
 */
public final class InstallSession {
    /**
     * A failed upload reports 0.
     */
    public static final int INSTALLED = 1;

    final Context context;
    final String host;
    /**
     * Whether the session dialog may be shown, which needs an activity context.
     */
    final boolean dialogAllowed;
    final int resultCode;
    final InstallListener callback;
    String sessionId;
    InputStream inputStream;
    int platform;

    public InstallSession(Context context, String host, boolean dialogAllowed, int resultCode, InstallListener callback) {
        this.context = context;
        this.host = host;
        this.dialogAllowed = dialogAllowed;
        this.resultCode = resultCode;
        this.callback = callback;
    }

    /**
     * apkPath: "asset:\\" followed by the asset name.
     */
    public final void start(String apkPath) {
        new ServerInstallTask(this).execute(apkPath);
    }

    /**
     * Uploads the copied apk (inputStream) as the multipart part "file" to baseUrl + sessionId; the
     * box answers {fail_id, upload_success} as for an upload by code, where fail_id 2 also counts
     * as installed. Tells the callback INSTALLED or 0.
     */
    final class InstallTask extends AsyncTask<String, Void, Integer> {

        @Override
        protected final Integer doInBackground(String... params) {
            // The time-based boundary marks where the file part starts and ends.
            String boundary = "----InstallSession" + System.currentTimeMillis();
            try {
                // params[0] is the base URL and params[1] the session id; params[2] supplies only
                // the file name.
                HttpURLConnection conn = (HttpURLConnection) new URL(params[0] + params[1]).openConnection();
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                OutputStream out = conn.getOutputStream();
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
                        + new File(params[2]).getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                byte[] buf = new byte[2048];
                int len;
                // inputStream must be set before the task runs; it is copied in 2 KB chunks.
                while ((len = inputStream.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
                inputStream.close();
                // The closing boundary ends in "--".
                out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
                out.close();
                // Reading the reply is what completes the request.
                JSONObject reply = new JSONObject(HttpHelper.readStream(conn.getInputStream()));
                // A missing fail_id reads as -1, so only upload_success or fail_id 2 give
                // INSTALLED.
                return reply.optBoolean("upload_success") || reply.optInt("fail_id", -1) == 2 ? INSTALLED : 0;
            } catch (Exception e) {
                // Any failure, including a reply that is not JSON, reports 0.
                return 0;
            }
        }

        @Override
        protected final void onPostExecute(Integer code) {
            // The callback is optional; resultCode is handed back unchanged.
            if (callback != null) {
                callback.onResult(code, resultCode);
            }
        }
    }

    /**
     * Told the end of an install: code INSTALLED once uploaded, 0 when it failed, 5 for a platform
     * up to 204; resultCode is the one the session was started with.
     */
    public interface InstallListener {
        void onResult(int code, int resultCode);
    }
}
