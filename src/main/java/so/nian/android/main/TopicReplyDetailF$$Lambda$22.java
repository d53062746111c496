/*
 * Action1 that forwards each Throwable it receives to the captured fragment's
 * _lambda$loadDream$239.
 */
package so.nian.android.main;

import rx.functions.Action1;

final class TopicReplyDetailF$$Lambda$22 implements Action1 {
    /**
     * Fragment that handles the error; set once in the constructor.
     */
    private final TopicReplyDetailF arg$1;

    private TopicReplyDetailF$$Lambda$22(TopicReplyDetailF topicReplyDetailF) {
        this.arg$1 = topicReplyDetailF;
    }

    private static Action1 get$Lambda(TopicReplyDetailF topicReplyDetailF) {
        return new TopicReplyDetailF$$Lambda$22(topicReplyDetailF);
    }

    public static Action1 lambdaFactory$(TopicReplyDetailF topicReplyDetailF) {
        // Every call creates a distinct wrapper.
        return new TopicReplyDetailF$$Lambda$22(topicReplyDetailF);
    }

    @Override  // rx.functions.Action1
    public void call(Object obj) {
        // The cast throws ClassCastException for an argument that is neither a Throwable nor null.
        this.arg$1._lambda$loadDream$239((Throwable) obj);
    }
}
