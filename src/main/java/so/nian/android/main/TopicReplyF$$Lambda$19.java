/*
 * Action1 that sends a received Throwable to the captured fragment's _lambda$votedown$261.
 */
package so.nian.android.main;

import rx.functions.Action1;

final class TopicReplyF$$Lambda$19 implements Action1 {
   private final TopicReplyF arg$1;

   private TopicReplyF$$Lambda$19(TopicReplyF fragment) {
      this.arg$1 = fragment;
   }

   private static Action1 get$Lambda(TopicReplyF fragment) {
      return new TopicReplyF$$Lambda$19(fragment);
   }

   public static Action1 lambdaFactory$(TopicReplyF fragment) {
      return new TopicReplyF$$Lambda$19(fragment);
   }

   @Override
   public void call(Object value) {
      // A value that is not a Throwable fails the cast with ClassCastException.
      this.arg$1._lambda$votedown$261((Throwable)value);
   }
}
