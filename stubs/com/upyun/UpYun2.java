/*
 * Stand-in for the UpYun storage client com.upyun.UpYun2, the variant whose writeFile sends extra
 * parameters (e.g. x-gmkerl-type / x-gmkerl-value for a server-side resize) as request headers.
 * The upload itself is the one of UpYun.
 */
package com.upyun;

import java.io.File;
import java.util.Map;

public class UpYun2 {

    public interface OnProgress {
        /** Returns true to stop the upload. */
        boolean onProgress(int percent);
    }

    private final UpYun upYun;

    public UpYun2(String bucket, String operator, String password) {
        upYun = new UpYun(bucket, operator, password);
    }

    public boolean writeFile(String remotePath, File file, boolean mkdir, Map<String, String> params,
                             final OnProgress progress) {
        return upYun.put(remotePath, file, mkdir, params, progress == null ? null : new UpYun.OnProgress() {
            @Override
            public boolean onProgress(int percent) {
                return progress.onProgress(percent);
            }
        });
    }
}
