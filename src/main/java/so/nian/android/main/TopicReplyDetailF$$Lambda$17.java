/*
 * Func1 that passes each BaseResponse to the captured fragment's _lambda$toNotifyMsg$232 and
 * returns that method's result as is.
 */
package so.nian.android.main;

import rx.functions.Func1;

import so.nian.android.datareponse.BaseResponse;

final class TopicReplyDetailF$$Lambda$17 implements Func1 {
    /**
     * Fragment that every call is routed to; final and assigned once.
     */
    private final TopicReplyDetailF arg$1;

    private TopicReplyDetailF$$Lambda$17(TopicReplyDetailF topicReplyDetailF) {
        this.arg$1 = topicReplyDetailF;
    }

    private static Func1 get$Lambda(TopicReplyDetailF topicReplyDetailF) {
        return new TopicReplyDetailF$$Lambda$17(topicReplyDetailF);
    }

    public static Func1 lambdaFactory$(TopicReplyDetailF topicReplyDetailF) {
        // A new wrapper is allocated on each call; instances are never shared.
        return new TopicReplyDetailF$$Lambda$17(topicReplyDetailF);
    }

    @Override  // rx.functions.Func1
    public Object call(Object obj) {
        // Throws ClassCastException unless the argument is a BaseResponse or null.
        return this.arg$1._lambda$toNotifyMsg$232((BaseResponse) obj);
    }
}
