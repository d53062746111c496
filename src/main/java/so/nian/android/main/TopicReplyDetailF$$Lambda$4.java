/*
 * Func1 that passes each TopicReplyCommentResponse to the captured fragment's _lambda$putData$219
 * and returns that method's result unchanged.
 */
package so.nian.android.main;

import rx.functions.Func1;

import so.nian.android.datareponse.TopicReplyCommentResponse;

final class TopicReplyDetailF$$Lambda$4 implements Func1 {
    /**
     * Fragment that every call goes to; fixed for this wrapper's lifetime.
     */
    private final TopicReplyDetailF arg$1;

    private TopicReplyDetailF$$Lambda$4(TopicReplyDetailF topicReplyDetailF) {
        this.arg$1 = topicReplyDetailF;
    }

    private static Func1 get$Lambda(TopicReplyDetailF topicReplyDetailF) {
        return new TopicReplyDetailF$$Lambda$4(topicReplyDetailF);
    }

    public static Func1 lambdaFactory$(TopicReplyDetailF topicReplyDetailF) {
        // Creates a new wrapper on each call rather than sharing one.
        return new TopicReplyDetailF$$Lambda$4(topicReplyDetailF);
    }

    @Override  // rx.functions.Func1
    public Object call(Object obj) {
        // The cast throws ClassCastException if the argument is neither a
        // TopicReplyCommentResponse nor null.
        return this.arg$1._lambda$putData$219((TopicReplyCommentResponse) obj);
    }
}
