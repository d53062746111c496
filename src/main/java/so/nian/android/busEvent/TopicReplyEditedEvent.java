package so.nian.android.busEvent;

/**
 * Bus event: an answer was edited, so the answer detail screen reloads.
 */
public class TopicReplyEditedEvent {
}
