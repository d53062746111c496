/*
 * Action1 that binds a fragment and two strings, then calls the fragment's _lambda$loadDream$238
 * with both strings followed by each TopicDreamResponse it receives.
 */
package so.nian.android.main;

import rx.functions.Action1;

import so.nian.android.datareponse.TopicDreamResponse;

final class TopicReplyDetailF$$Lambda$21 implements Action1 {
    private final TopicReplyDetailF arg$1;
    /**
     * First bound string; it is always passed as the first argument.
     */
    private final String arg$2;
    /**
     * Second bound string; it is always passed as the second argument, just before the response.
     */
    private final String arg$3;

    private TopicReplyDetailF$$Lambda$21(TopicReplyDetailF topicReplyDetailF, String str, String str2) {
        this.arg$1 = topicReplyDetailF;
        this.arg$2 = str;
        this.arg$3 = str2;
    }

    private static Action1 get$Lambda(TopicReplyDetailF topicReplyDetailF, String str, String str2) {
        return new TopicReplyDetailF$$Lambda$21(topicReplyDetailF, str, str2);
    }

    public static Action1 lambdaFactory$(TopicReplyDetailF topicReplyDetailF, String str, String str2) {
        // For example, lambdaFactory$(f, "a", "b") followed by call(r) runs
        // f._lambda$loadDream$238("a", "b", r); each factory call makes a new wrapper.
        return new TopicReplyDetailF$$Lambda$21(topicReplyDetailF, str, str2);
    }

    @Override  // rx.functions.Action1
    public void call(Object obj) {
        // The bound strings keep their order; swapping the fields would swap the arguments. A
        // non-TopicDreamResponse argument, other than null, makes the cast throw.
        this.arg$1._lambda$loadDream$238(this.arg$2, this.arg$3, (TopicDreamResponse) obj);
    }
}
