/*
 * Action1 that forwards each BaseResponse to the captured fragment's _lambda$votedown$228 and
 * discards nothing, since that method returns void.
 */
package so.nian.android.main;

import rx.functions.Action1;

import so.nian.android.datareponse.BaseResponse;

final class TopicReplyDetailF$$Lambda$13 implements Action1 {
    /**
     * Target fragment for every call; final and set once.
     */
    private final TopicReplyDetailF arg$1;

    private TopicReplyDetailF$$Lambda$13(TopicReplyDetailF topicReplyDetailF) {
        this.arg$1 = topicReplyDetailF;
    }

    private static Action1 get$Lambda(TopicReplyDetailF topicReplyDetailF) {
        return new TopicReplyDetailF$$Lambda$13(topicReplyDetailF);
    }

    public static Action1 lambdaFactory$(TopicReplyDetailF topicReplyDetailF) {
        // Returns a new wrapper per call; no instance is shared.
        return new TopicReplyDetailF$$Lambda$13(topicReplyDetailF);
    }

    @Override  // rx.functions.Action1
    public void call(Object obj) {
        // The cast throws ClassCastException unless the argument is a BaseResponse or null.
        this.arg$1._lambda$votedown$228((BaseResponse) obj);
    }
}
