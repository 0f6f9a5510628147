/*
 * Sends a multipart/form-data POST in the background and reports whether the server answered 200.
 * doInBackground writes every text part, then every file part streamed from disk, then the closing
 * boundary, and packs the status and reply into a JSONObject. onPostExecute reads that object's
 * code to pick the listener's callback. Without a listener the result is dropped.
 */
package com.renrifen.smartlock.Utils;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts text fields and files (field name to file path) as multipart/form-data to the url given
 * to execute, off the UI thread; the listener hears the outcome on the UI thread.
 */
public class UploadImageTask extends AsyncTask<String, Void, JSONObject> {
    private static final String BOUNDARY = "----SmartLockUploadBoundary";
    private Map<String, String> textFields;
    private Map<String, String> fileFields;
    private UploadResultListener listener;

    public UploadImageTask(Map<String, String> textFields, Map<String, String> fileFields) {
        this.textFields = textFields;
        this.fileFields = fileFields;
    }

    public void setListener(UploadResultListener listener) {
        this.listener = listener;
    }

    /**
     * Gives {"code": HTTP status, "body": reply text}, or {"code": -1, "body": error} when the
     * post could not be made.
     */
    @Override
    protected JSONObject doInBackground(String... urls) {
        // This stays -1 when an IOException is thrown before a response code is read, so -1 marks
        // a post that got no HTTP answer.
        int code = -1;
        String body;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(urls[0]).openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            for (Map.Entry<String, String> e : textFields.entrySet()) {
                // Each part opens with "--" plus the boundary, its header lines end in CRLF, and a
                // blank line separates the headers from the content. writeBytes keeps only the low
                // byte of each char, so names are carried intact only when they are ASCII.
                out.writeBytes("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n\r\n");
                out.write(e.getValue().getBytes("UTF-8"));
                out.writeBytes("\r\n");
            }
            for (Map.Entry<String, String> e : fileFields.entrySet()) {
                File file = new File(e.getValue());
                out.writeBytes("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                        + "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
                InputStream in = new FileInputStream(file);
                copy(in, out);
                in.close();
                out.writeBytes("\r\n");
            }
            // The closing delimiter is the boundary followed by "--". Closing the stream here ends
            // the request body before the response is read.
            out.writeBytes("--" + BOUNDARY + "--\r\n");
            out.close();
            code = conn.getResponseCode();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            // Statuses of 400 and above deliver their body through getErrorStream, which can
            // return null, hence the check below.
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            if (in != null) {
                copy(in, reply);
                in.close();
            }
            conn.disconnect();
            body = reply.toString("UTF-8");
        } catch (IOException e) {
            body = String.valueOf(e);
        }
        try {
            return new JSONObject().put("code", code).put("body", body);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        // Copies in 8 KB chunks until read returns -1 at the end of the stream.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        if (listener == null) {
            return;
        }
        // Only status 200 counts as success. Every other status, and -1 from a failed post, goes
        // to onfailed with the whole result object.
        if (result.optInt("code") == HttpURLConnection.HTTP_OK) {
            listener.onSuccess();
        } else {
            listener.onfailed(result);
        }
    }

    public interface UploadResultListener {
        void onSuccess();

        void onfailed(JSONObject msg);
    }
}
