/*
 * Func1 that passes each BaseResponse to the captured fragment's _lambda$voteup$222 and returns
 * that method's result as is.
 */
package so.nian.android.main;

import rx.functions.Func1;

import so.nian.android.datareponse.BaseResponse;

final class TopicReplyDetailF$$Lambda$7 implements Func1 {
    /**
     * Fragment that receives every call; final and assigned once.
     */
    private final TopicReplyDetailF arg$1;

    private TopicReplyDetailF$$Lambda$7(TopicReplyDetailF topicReplyDetailF) {
        this.arg$1 = topicReplyDetailF;
    }

    private static Func1 get$Lambda(TopicReplyDetailF topicReplyDetailF) {
        return new TopicReplyDetailF$$Lambda$7(topicReplyDetailF);
    }

    public static Func1 lambdaFactory$(TopicReplyDetailF topicReplyDetailF) {
        // Builds a fresh wrapper per call; nothing is cached.
        return new TopicReplyDetailF$$Lambda$7(topicReplyDetailF);
    }

    @Override  // rx.functions.Func1
    public Object call(Object obj) {
        // The cast throws ClassCastException unless the argument is a BaseResponse or null.
        return this.arg$1._lambda$voteup$222((BaseResponse) obj);
    }
}
