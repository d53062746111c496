/*
 * Func1 used as the filter predicate in TopicReplyDetailF$1.onClick; it passes each BaseResponse
 * to that listener's _lambda$onClick$210 and returns the Boolean that decides whether the response
 * goes on.
 */
package so.nian.android.main;

import rx.functions.Func1;

import so.nian.android.datareponse.BaseResponse;

final class TopicReplyDetailF$1$$Lambda$1 implements Func1 {
    /**
     * Listener whose method decides the filter result; set once.
     */
    private final TopicReplyDetailF$1 arg$1;

    private TopicReplyDetailF$1$$Lambda$1(TopicReplyDetailF$1 topicReplyDetailF$1) {
        this.arg$1 = topicReplyDetailF$1;
    }

    private static Func1 get$Lambda(TopicReplyDetailF$1 topicReplyDetailF$1) {
        return new TopicReplyDetailF$1$$Lambda$1(topicReplyDetailF$1);
    }

    public static Func1 lambdaFactory$(TopicReplyDetailF$1 topicReplyDetailF$1) {
        // A new predicate is created each time the dialog click builds its request chain.
        return new TopicReplyDetailF$1$$Lambda$1(topicReplyDetailF$1);
    }

    @Override  // rx.functions.Func1
    public Object call(Object obj) {
        // A non-BaseResponse argument, other than null, makes this cast throw ClassCastException.
        return this.arg$1._lambda$onClick$210((BaseResponse) obj);
    }
}
