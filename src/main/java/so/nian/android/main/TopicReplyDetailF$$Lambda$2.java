/*
 * Action1 that hands each TopicResponse to the captured fragment's _lambda$getTopic$217 and
 * returns nothing.
 */
package so.nian.android.main;

import rx.functions.Action1;

import so.nian.android.datareponse.TopicResponse;

final class TopicReplyDetailF$$Lambda$2 implements Action1 {
    /**
     * Fragment that receives every call; final, set in the constructor.
     */
    private final TopicReplyDetailF arg$1;

    private TopicReplyDetailF$$Lambda$2(TopicReplyDetailF topicReplyDetailF) {
        this.arg$1 = topicReplyDetailF;
    }

    private static Action1 get$Lambda(TopicReplyDetailF topicReplyDetailF) {
        return new TopicReplyDetailF$$Lambda$2(topicReplyDetailF);
    }

    public static Action1 lambdaFactory$(TopicReplyDetailF topicReplyDetailF) {
        // Builds a separate wrapper on every call; no instance is reused.
        return new TopicReplyDetailF$$Lambda$2(topicReplyDetailF);
    }

    @Override  // rx.functions.Action1
    public void call(Object obj) {
        // A non-TopicResponse argument, other than null, makes this cast throw ClassCastException.
        this.arg$1._lambda$getTopic$217((TopicResponse) obj);
    }
}
