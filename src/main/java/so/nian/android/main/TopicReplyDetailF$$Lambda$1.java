/*
 * Func1 that hands each TopicResponse to one TopicReplyDetailF instance's _lambda$getTopic$216 and
 * returns whatever that method returns.
 */
package so.nian.android.main;

import rx.functions.Func1;

import so.nian.android.datareponse.TopicResponse;

final class TopicReplyDetailF$$Lambda$1 implements Func1 {
    /**
     * Fragment that every call is forwarded to; set once when the wrapper is built.
     */
    private final TopicReplyDetailF arg$1;

    private TopicReplyDetailF$$Lambda$1(TopicReplyDetailF topicReplyDetailF) {
        this.arg$1 = topicReplyDetailF;
    }

    private static Func1 get$Lambda(TopicReplyDetailF topicReplyDetailF) {
        return new TopicReplyDetailF$$Lambda$1(topicReplyDetailF);
    }

    public static Func1 lambdaFactory$(TopicReplyDetailF topicReplyDetailF) {
        // Each call builds a new wrapper; nothing is cached between calls.
        return new TopicReplyDetailF$$Lambda$1(topicReplyDetailF);
    }

    @Override  // rx.functions.Func1
    public Object call(Object obj) {
        // The cast throws ClassCastException if the argument is neither a TopicResponse nor null.
        return this.arg$1._lambda$getTopic$216((TopicResponse) obj);
    }
}
