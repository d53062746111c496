/*
 * Action1 that forwards each Throwable it receives to the captured fragment's
 * _lambda$votedown$229.
 */
package so.nian.android.main;

import rx.functions.Action1;

final class TopicReplyDetailF$$Lambda$14 implements Action1 {
    /**
     * Fragment that handles the error; fixed at construction.
     */
    private final TopicReplyDetailF arg$1;

    private TopicReplyDetailF$$Lambda$14(TopicReplyDetailF topicReplyDetailF) {
        this.arg$1 = topicReplyDetailF;
    }

    private static Action1 get$Lambda(TopicReplyDetailF topicReplyDetailF) {
        return new TopicReplyDetailF$$Lambda$14(topicReplyDetailF);
    }

    public static Action1 lambdaFactory$(TopicReplyDetailF topicReplyDetailF) {
        // Each call yields a separate wrapper instance.
        return new TopicReplyDetailF$$Lambda$14(topicReplyDetailF);
    }

    @Override  // rx.functions.Action1
    public void call(Object obj) {
        // Any argument that is neither a Throwable nor null makes this cast throw.
        this.arg$1._lambda$votedown$229((Throwable) obj);
    }
}
