/*
 * Action1 that delivers each TopicReplyCommentResponse to the captured fragment's
 * _lambda$putData$220 and returns nothing.
 */
package so.nian.android.main;

import rx.functions.Action1;

import so.nian.android.datareponse.TopicReplyCommentResponse;

final class TopicReplyDetailF$$Lambda$5 implements Action1 {
    /**
     * Fragment that handles each response; final, assigned in the constructor.
     */
    private final TopicReplyDetailF arg$1;

    private TopicReplyDetailF$$Lambda$5(TopicReplyDetailF topicReplyDetailF) {
        this.arg$1 = topicReplyDetailF;
    }

    private static Action1 get$Lambda(TopicReplyDetailF topicReplyDetailF) {
        return new TopicReplyDetailF$$Lambda$5(topicReplyDetailF);
    }

    public static Action1 lambdaFactory$(TopicReplyDetailF topicReplyDetailF) {
        // Returns a separate wrapper on every call.
        return new TopicReplyDetailF$$Lambda$5(topicReplyDetailF);
    }

    @Override  // rx.functions.Action1
    public void call(Object obj) {
        // Throws ClassCastException unless the argument is a TopicReplyCommentResponse or null.
        this.arg$1._lambda$putData$220((TopicReplyCommentResponse) obj);
    }
}
