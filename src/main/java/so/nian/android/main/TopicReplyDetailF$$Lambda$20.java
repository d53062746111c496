/*
 * Func1 that passes each TopicDreamResponse to the captured fragment's _lambda$loadDream$237 and
 * returns that method's result unchanged.
 */
package so.nian.android.main;

import rx.functions.Func1;

import so.nian.android.datareponse.TopicDreamResponse;

final class TopicReplyDetailF$$Lambda$20 implements Func1 {
    /**
     * Fragment that handles every call; final and assigned once.
     */
    private final TopicReplyDetailF arg$1;

    private TopicReplyDetailF$$Lambda$20(TopicReplyDetailF topicReplyDetailF) {
        this.arg$1 = topicReplyDetailF;
    }

    private static Func1 get$Lambda(TopicReplyDetailF topicReplyDetailF) {
        return new TopicReplyDetailF$$Lambda$20(topicReplyDetailF);
    }

    public static Func1 lambdaFactory$(TopicReplyDetailF topicReplyDetailF) {
        // Returns a fresh wrapper per call; nothing is cached.
        return new TopicReplyDetailF$$Lambda$20(topicReplyDetailF);
    }

    @Override  // rx.functions.Func1
    public Object call(Object obj) {
        // Throws ClassCastException unless the argument is a TopicDreamResponse or null.
        return this.arg$1._lambda$loadDream$237((TopicDreamResponse) obj);
    }
}
