package so.nian.android.datareponse;

/**
 * Letter poll reply: data is true when new letters are waiting.
 */
public class LetterResponse {

  public boolean data;
}
