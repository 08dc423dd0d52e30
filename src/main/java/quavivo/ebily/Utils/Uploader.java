/*
 * Blocking multipart upload of a single file over HttpURLConnection, plus a helper that judges the
 * reply. upLoad2Server writes one form part holding the file's bytes, reads the reply body
 * whatever the HTTP status, and returns it as text. succeeded then parses that text and checks its
 * status field.
 */
package quavivo.ebily.Utils;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

import quavivo.ebily.AppZone;

/**
 * Posts one file as multipart/form-data (field "file"). Runs on the caller's thread, so callers
 * use it from a background task.
 */
public class Uploader {

    /**
     * Must not occur inside the file's bytes, because the receiving parser splits the body on it.
     * The Content-Type header, the opening line and the terminator all reuse it.
     */
    private static final String BOUNDARY = "*****EbilyBoundary*****";
    private static final String LINE_END = "\r\n";

    /**
     * Uploads the file at path to url and returns the server's answer, or null when the upload
     * fails.
     */
    public String upLoad2Server(String path, String url) {
        File file = new File(path);
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);

            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            out.writeBytes("--" + BOUNDARY + LINE_END);
            // The part is named file; the filename sent is the last segment of path.
            out.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"" + LINE_END);
            out.writeBytes("Content-Type: application/octet-stream" + LINE_END + LINE_END);
            // Opened after the headers are written, so a missing file throws with the connection
            // already open; the catch turns that into null and finally disconnects.
            FileInputStream in = new FileInputStream(file);
            try {
                copy(in, out);
            } finally {
                in.close();
            }
            // The leading CRLF ends the file data, and the trailing two dashes mark this as the
            // last part.
            out.writeBytes(LINE_END + "--" + BOUNDARY + "--" + LINE_END);
            out.flush();
            out.close();

            int code = conn.getResponseCode();
            // Replies of 400 and above carry their body on the error stream, where getInputStream
            // would throw. getErrorStream can return null, which leaves an empty answer.
            InputStream answer = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (answer != null) {
                copy(answer, body);
                answer.close();
            }
            Log.d(AppZone.TAG, "UPLOAD " + code + " : " + body.toString("utf-8"));
            // An error reply still returns its text rather than null, so callers need succeeded to
            // tell the outcome.
            return body.toString("utf-8");
        } catch (IOException e) {
            Log.e(AppZone.TAG, "UPLOAD failed", e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Whether an answer of upLoad2Server reports success (a JSON "status" of "success"); a failed
     * upload gives null, which does not.
     */
    public static boolean succeeded(String answer) {
        try {
            // Checks for null before parsing. A reply that is not JSON or has no status throws and
            // gives false. Example: {"status":"Success"} gives true, an HTML error page gives
            // false.
            return answer != null && new JSONObject(answer).getString("status").equalsIgnoreCase("success");
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static void copy(InputStream in, java.io.OutputStream out) throws IOException {
        // Reads up to 8192 bytes per pass until read returns -1. A pass may fill less than the
        // buffer, so only n bytes are written.
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
