package so.nian.android.datareponse;

/**
 * Reply to /game/over; no caller reads it.
 */
public class GameoverResponse {
}
