package so.nian.android.datareponse;

/**
 * Reply to an image-cache purge request; no caller reads it.
 */
public class UpyunPurgeResponse {
}
