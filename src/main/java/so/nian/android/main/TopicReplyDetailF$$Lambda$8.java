/*
 * Action1 that hands each BaseResponse to the captured fragment's _lambda$voteup$223 and returns
 * nothing.
 */
package so.nian.android.main;

import rx.functions.Action1;

import so.nian.android.datareponse.BaseResponse;

final class TopicReplyDetailF$$Lambda$8 implements Action1 {
    /**
     * Fragment that handles each response; cannot change after construction.
     */
    private final TopicReplyDetailF arg$1;

    private TopicReplyDetailF$$Lambda$8(TopicReplyDetailF topicReplyDetailF) {
        this.arg$1 = topicReplyDetailF;
    }

    private static Action1 get$Lambda(TopicReplyDetailF topicReplyDetailF) {
        return new TopicReplyDetailF$$Lambda$8(topicReplyDetailF);
    }

    public static Action1 lambdaFactory$(TopicReplyDetailF topicReplyDetailF) {
        // Each call returns its own new wrapper.
        return new TopicReplyDetailF$$Lambda$8(topicReplyDetailF);
    }

    @Override  // rx.functions.Action1
    public void call(Object obj) {
        // Throws ClassCastException if the argument is neither a BaseResponse nor null.
        this.arg$1._lambda$voteup$223((BaseResponse) obj);
    }
}
