/*
 * Action1 that delivers each BaseResponse to the captured fragment's _lambda$toNotifyMsg$233 and
 * returns nothing.
 */
package so.nian.android.main;

import rx.functions.Action1;

import so.nian.android.datareponse.BaseResponse;

final class TopicReplyDetailF$$Lambda$18 implements Action1 {
    /**
     * Fragment that handles each response; cannot be reassigned after construction.
     */
    private final TopicReplyDetailF arg$1;

    private TopicReplyDetailF$$Lambda$18(TopicReplyDetailF topicReplyDetailF) {
        this.arg$1 = topicReplyDetailF;
    }

    private static Action1 get$Lambda(TopicReplyDetailF topicReplyDetailF) {
        return new TopicReplyDetailF$$Lambda$18(topicReplyDetailF);
    }

    public static Action1 lambdaFactory$(TopicReplyDetailF topicReplyDetailF) {
        // Each call creates its own wrapper bound to the given fragment.
        return new TopicReplyDetailF$$Lambda$18(topicReplyDetailF);
    }

    @Override  // rx.functions.Action1
    public void call(Object obj) {
        // The cast throws ClassCastException if the argument is neither a BaseResponse nor null.
        this.arg$1._lambda$toNotifyMsg$233((BaseResponse) obj);
    }
}
