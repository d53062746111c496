/*
 * Action1 that forwards a Throwable to the captured fragment's _lambda$votedownCancel$263.
 */
package so.nian.android.main;

import rx.functions.Action1;

final class TopicReplyF$$Lambda$21 implements Action1 {
   private final TopicReplyF arg$1;

   private TopicReplyF$$Lambda$21(TopicReplyF fragment) {
      this.arg$1 = fragment;
   }

   private static Action1 get$Lambda(TopicReplyF fragment) {
      return new TopicReplyF$$Lambda$21(fragment);
   }

   public static Action1 lambdaFactory$(TopicReplyF fragment) {
      return new TopicReplyF$$Lambda$21(fragment);
   }

   @Override
   public void call(Object value) {
      // A value of any other type throws ClassCastException at the cast.
      this.arg$1._lambda$votedownCancel$263((Throwable)value);
   }
}
