package so.nian.android.busEvent;

/**
 * Bus event: a topic was changed or deleted, so the topic lists reload.
 */
public class TopicEditedEvent {
}
