package so.nian.android.datareponse;

/**
 * Reply to the news page of the expired API; no caller reads it.
 */
public class NewsResponse {
}
