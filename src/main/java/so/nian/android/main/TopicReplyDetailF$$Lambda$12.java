/*
 * Action1 that passes each Throwable it receives to the captured fragment's
 * _lambda$voteupCancel$227.
 */
package so.nian.android.main;

import rx.functions.Action1;

final class TopicReplyDetailF$$Lambda$12 implements Action1 {
    /**
     * Fragment that handles the error; assigned once in the constructor.
     */
    private final TopicReplyDetailF arg$1;

    private TopicReplyDetailF$$Lambda$12(TopicReplyDetailF topicReplyDetailF) {
        this.arg$1 = topicReplyDetailF;
    }

    private static Action1 get$Lambda(TopicReplyDetailF topicReplyDetailF) {
        return new TopicReplyDetailF$$Lambda$12(topicReplyDetailF);
    }

    public static Action1 lambdaFactory$(TopicReplyDetailF topicReplyDetailF) {
        // Every call allocates a new wrapper bound to the given fragment.
        return new TopicReplyDetailF$$Lambda$12(topicReplyDetailF);
    }

    @Override  // rx.functions.Action1
    public void call(Object obj) {
        // Throws ClassCastException if the argument is neither a Throwable nor null.
        this.arg$1._lambda$voteupCancel$227((Throwable) obj);
    }
}
