package so.nian.android.datareponse;

/**
 * Reply to acknowledging pulled offline messages; no caller reads it.
 */
public class StateResponse {
}
