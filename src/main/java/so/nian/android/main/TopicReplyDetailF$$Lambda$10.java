/*
 * Func1 that passes each BaseResponse to the captured fragment's _lambda$voteupCancel$225 and
 * returns that method's result unchanged.
 */
package so.nian.android.main;

import rx.functions.Func1;

import so.nian.android.datareponse.BaseResponse;

final class TopicReplyDetailF$$Lambda$10 implements Func1 {
    /**
     * Fragment that receives every call; final, so one wrapper always targets the same fragment.
     */
    private final TopicReplyDetailF arg$1;

    private TopicReplyDetailF$$Lambda$10(TopicReplyDetailF topicReplyDetailF) {
        this.arg$1 = topicReplyDetailF;
    }

    private static Func1 get$Lambda(TopicReplyDetailF topicReplyDetailF) {
        return new TopicReplyDetailF$$Lambda$10(topicReplyDetailF);
    }

    public static Func1 lambdaFactory$(TopicReplyDetailF topicReplyDetailF) {
        // Returns a new instance per call; two calls with the same fragment give distinct objects.
        return new TopicReplyDetailF$$Lambda$10(topicReplyDetailF);
    }

    @Override  // rx.functions.Func1
    public Object call(Object obj) {
        // The cast fails with ClassCastException for anything that is not a BaseResponse or null.
        return this.arg$1._lambda$voteupCancel$225((BaseResponse) obj);
    }
}
