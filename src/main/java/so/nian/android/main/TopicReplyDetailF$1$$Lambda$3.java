/*
 * Stateless error callback that sends every Throwable to the static
 * TopicReplyDetailF$1._lambda$onClick$212.
 */
package so.nian.android.main;

import rx.functions.Action1;

final class TopicReplyDetailF$1$$Lambda$3 implements Action1 {
    /**
     * One shared instance serves all calls, since nothing needs to be captured.
     */
    private static final TopicReplyDetailF$1$$Lambda$3 instance = new TopicReplyDetailF$1$$Lambda$3();

    private TopicReplyDetailF$1$$Lambda$3() {
    }

    public static Action1 lambdaFactory$() {
        // Always returns the same object, unlike the capturing wrappers.
        return instance;
    }

    @Override  // rx.functions.Action1
    public void call(Object obj) {
        TopicReplyDetailF$1._lambda$onClick$212((Throwable) obj);
    }
}
