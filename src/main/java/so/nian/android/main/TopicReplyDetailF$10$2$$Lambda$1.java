/*
 * Action1 that forwards each BaseResponse to the _lambda$onClick$235 method of the
 * TopicReplyDetailF$10$2 instance it was built with, and returns nothing.
 */
package so.nian.android.main;

import rx.functions.Action1;

import so.nian.android.datareponse.BaseResponse;

final class TopicReplyDetailF$10$2$$Lambda$1 implements Action1 {
    /**
     * Instance whose method handles every response; final and assigned once.
     */
    private final TopicReplyDetailF$10$2 arg$1;

    private TopicReplyDetailF$10$2$$Lambda$1(TopicReplyDetailF$10$2 topicReplyDetailF$10$2) {
        this.arg$1 = topicReplyDetailF$10$2;
    }

    private static Action1 get$Lambda(TopicReplyDetailF$10$2 topicReplyDetailF$10$2) {
        return new TopicReplyDetailF$10$2$$Lambda$1(topicReplyDetailF$10$2);
    }

    public static Action1 lambdaFactory$(TopicReplyDetailF$10$2 topicReplyDetailF$10$2) {
        // Each call builds a new wrapper; no instance is shared between calls.
        return new TopicReplyDetailF$10$2$$Lambda$1(topicReplyDetailF$10$2);
    }

    @Override  // rx.functions.Action1
    public void call(Object obj) {
        // The cast throws ClassCastException if the argument is neither a BaseResponse nor null.
        this.arg$1._lambda$onClick$235((BaseResponse) obj);
    }
}
