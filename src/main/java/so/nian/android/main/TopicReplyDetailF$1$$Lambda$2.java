/*
 * Action1 that serves as the success callback in TopicReplyDetailF$1.onClick; each response that
 * passes the filter goes to that listener's _lambda$onClick$211.
 */
package so.nian.android.main;

import rx.functions.Action1;

import so.nian.android.datareponse.BaseResponse;

final class TopicReplyDetailF$1$$Lambda$2 implements Action1 {
    /**
     * Listener that receives every filtered response; final, so it never changes.
     */
    private final TopicReplyDetailF$1 arg$1;

    private TopicReplyDetailF$1$$Lambda$2(TopicReplyDetailF$1 topicReplyDetailF$1) {
        this.arg$1 = topicReplyDetailF$1;
    }

    private static Action1 get$Lambda(TopicReplyDetailF$1 topicReplyDetailF$1) {
        return new TopicReplyDetailF$1$$Lambda$2(topicReplyDetailF$1);
    }

    public static Action1 lambdaFactory$(TopicReplyDetailF$1 topicReplyDetailF$1) {
        // Returns a new callback per request chain built in onClick.
        return new TopicReplyDetailF$1$$Lambda$2(topicReplyDetailF$1);
    }

    @Override  // rx.functions.Action1
    public void call(Object obj) {
        // The cast throws ClassCastException unless the argument is a BaseResponse or null.
        this.arg$1._lambda$onClick$211((BaseResponse) obj);
    }
}
