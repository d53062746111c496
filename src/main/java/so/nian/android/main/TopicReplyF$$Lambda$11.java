/*
 * Binds one TopicReplyF to Action1 so that an error value is forwarded to its _lambda$putData$253
 * as a Throwable.
 */
package so.nian.android.main;

import rx.functions.Action1;

final class TopicReplyF$$Lambda$11 implements Action1 {
   private final TopicReplyF arg$1;

   private TopicReplyF$$Lambda$11(TopicReplyF fragment) {
      this.arg$1 = fragment;
   }

   private static Action1 get$Lambda(TopicReplyF fragment) {
      return new TopicReplyF$$Lambda$11(fragment);
   }

   public static Action1 lambdaFactory$(TopicReplyF fragment) {
      return new TopicReplyF$$Lambda$11(fragment);
   }

   @Override
   public void call(Object value) {
      // Only Throwable values are accepted; anything else fails the cast.
      this.arg$1._lambda$putData$253((Throwable)value);
   }
}
