/*
 * Action1 that hands each BaseResponse to the captured fragment's _lambda$votedownCancel$230 for
 * handling.
 */
package so.nian.android.main;

import rx.functions.Action1;

import so.nian.android.datareponse.BaseResponse;

final class TopicReplyDetailF$$Lambda$15 implements Action1 {
    /**
     * Fragment receiving every forwarded response; final, so it never changes.
     */
    private final TopicReplyDetailF arg$1;

    private TopicReplyDetailF$$Lambda$15(TopicReplyDetailF topicReplyDetailF) {
        this.arg$1 = topicReplyDetailF;
    }

    private static Action1 get$Lambda(TopicReplyDetailF topicReplyDetailF) {
        return new TopicReplyDetailF$$Lambda$15(topicReplyDetailF);
    }

    public static Action1 lambdaFactory$(TopicReplyDetailF topicReplyDetailF) {
        // Builds a new wrapper each time it is called; nothing is cached.
        return new TopicReplyDetailF$$Lambda$15(topicReplyDetailF);
    }

    @Override  // rx.functions.Action1
    public void call(Object obj) {
        // ClassCastException results if the argument is neither a BaseResponse nor null.
        this.arg$1._lambda$votedownCancel$230((BaseResponse) obj);
    }
}
