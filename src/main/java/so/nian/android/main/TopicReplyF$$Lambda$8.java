/*
 * Action1 that forwards a Throwable to the captured fragment's _lambda$putData$250.
 */
package so.nian.android.main;

import rx.functions.Action1;

final class TopicReplyF$$Lambda$8 implements Action1 {
   private final TopicReplyF arg$1;

   private TopicReplyF$$Lambda$8(TopicReplyF fragment) {
      this.arg$1 = fragment;
   }

   private static Action1 get$Lambda(TopicReplyF fragment) {
      return new TopicReplyF$$Lambda$8(fragment);
   }

   public static Action1 lambdaFactory$(TopicReplyF fragment) {
      return new TopicReplyF$$Lambda$8(fragment);
   }

   @Override
   public void call(Object value) {
      // The cast runs before the call, so input of the wrong type never reaches the fragment.
      this.arg$1._lambda$putData$250((Throwable)value);
   }
}
