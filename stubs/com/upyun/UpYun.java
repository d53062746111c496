/*
 * Stand-in for the UpYun storage client com.upyun.UpYun. writeFile uploads a file with one HTTP PUT
 * to <base>/<bucket><remotePath>, authenticated with HTTP Basic auth from the operator and password.
 * <base> is the system property "upyun.api", by default http://v0.api.upyun.com.
 */
package com.upyun;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class UpYun {

    public interface OnProgress {
        /** Returns true to stop the upload. */
        boolean onProgress(int percent);
    }

    private static final int TIMEOUT = 30 * 1000;

    private final String bucket;
    private final String operator;
    private final String password;

    public UpYun(String bucket, String operator, String password) {
        this.bucket = bucket;
        this.operator = operator;
        this.password = password;
    }

    public boolean writeFile(String remotePath, File file, boolean mkdir, OnProgress progress) {
        return put(remotePath, file, mkdir, null, progress);
    }

    /** Shared with UpYun2; params are sent as extra request headers. */
    boolean put(String remotePath, File file, boolean mkdir, Map<String, String> params, OnProgress progress) {
        String base = System.getProperty("upyun.api", "http://v0.api.upyun.com");
        String path = remotePath.startsWith("/") ? remotePath : "/" + remotePath;
        HttpURLConnection connection = null;
        try {
            long length = file.length();
            connection = (HttpURLConnection) new URL(base + "/" + bucket + path).openConnection();
            connection.setRequestMethod("PUT");
            connection.setDoOutput(true);
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setFixedLengthStreamingMode(length);
            String credentials = operator + ":" + password;
            connection.setRequestProperty("Authorization",
                    "Basic " + Base64.encodeToString(credentials.getBytes("UTF-8"), Base64.NO_WRAP));
            if (mkdir) {
                connection.setRequestProperty("Mkdir", "true");
            }
            if (params != null) {
                for (Map.Entry<String, String> param : params.entrySet()) {
                    connection.setRequestProperty(param.getKey(), param.getValue());
                }
            }
            InputStream in = new FileInputStream(file);
            try {
                OutputStream out = connection.getOutputStream();
                byte[] buffer = new byte[8192];
                long written = 0;
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    written += read;
                    // 100 is kept for the end, after the server has answered.
                    if (progress != null && progress.onProgress((int) (written * 99 / Math.max(length, 1)))) {
                        return false;
                    }
                }
                out.close();
            } finally {
                in.close();
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            if (progress != null) {
                progress.onProgress(100);
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
