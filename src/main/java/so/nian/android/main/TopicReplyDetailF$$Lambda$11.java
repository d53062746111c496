/*
 * Action1 that delivers each BaseResponse to the captured fragment's _lambda$voteupCancel$226 and
 * returns nothing.
 */
package so.nian.android.main;

import rx.functions.Action1;

import so.nian.android.datareponse.BaseResponse;

final class TopicReplyDetailF$$Lambda$11 implements Action1 {
    /**
     * Fragment whose method handles each delivered response; fixed for the life of this wrapper.
     */
    private final TopicReplyDetailF arg$1;

    private TopicReplyDetailF$$Lambda$11(TopicReplyDetailF topicReplyDetailF) {
        this.arg$1 = topicReplyDetailF;
    }

    private static Action1 get$Lambda(TopicReplyDetailF topicReplyDetailF) {
        return new TopicReplyDetailF$$Lambda$11(topicReplyDetailF);
    }

    public static Action1 lambdaFactory$(TopicReplyDetailF topicReplyDetailF) {
        // Creates a fresh wrapper on every call rather than reusing one.
        return new TopicReplyDetailF$$Lambda$11(topicReplyDetailF);
    }

    @Override  // rx.functions.Action1
    public void call(Object obj) {
        // A non-BaseResponse argument, other than null, makes this cast throw ClassCastException.
        this.arg$1._lambda$voteupCancel$226((BaseResponse) obj);
    }
}
