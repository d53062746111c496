/*
 * Action1 that passes a received Throwable to the captured fragment's _lambda$voteup$256.
 */
package so.nian.android.main;

import rx.functions.Action1;

final class TopicReplyF$$Lambda$14 implements Action1 {
   private final TopicReplyF arg$1;

   private TopicReplyF$$Lambda$14(TopicReplyF fragment) {
      this.arg$1 = fragment;
   }

   private static Action1 get$Lambda(TopicReplyF fragment) {
      return new TopicReplyF$$Lambda$14(fragment);
   }

   public static Action1 lambdaFactory$(TopicReplyF fragment) {
      return new TopicReplyF$$Lambda$14(fragment);
   }

   @Override
   public void call(Object value) {
      // A value that is not a Throwable makes the cast throw ClassCastException before the
      // fragment is reached.
      this.arg$1._lambda$voteup$256((Throwable)value);
   }
}
