/*
 * Action1 bound to one TopicReplyF that hands each TopicReplyResponse to the fragment's
 * _lambda$putData$249.
 */
package so.nian.android.main;

import rx.functions.Action1;

import so.nian.android.datareponse.TopicReplyResponse;

final class TopicReplyF$$Lambda$7 implements Action1 {
   private final TopicReplyF arg$1;

   private TopicReplyF$$Lambda$7(TopicReplyF fragment) {
      this.arg$1 = fragment;
   }

   private static Action1 get$Lambda(TopicReplyF fragment) {
      return new TopicReplyF$$Lambda$7(fragment);
   }

   public static Action1 lambdaFactory$(TopicReplyF fragment) {
      return new TopicReplyF$$Lambda$7(fragment);
   }

   @Override
   public void call(Object value) {
      // A value of another type fails the cast with ClassCastException; null is forwarded as null.
      this.arg$1._lambda$putData$249((TopicReplyResponse)value);
   }
}
