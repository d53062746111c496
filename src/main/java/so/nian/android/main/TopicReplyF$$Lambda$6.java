/*
 * Func1 bound to one TopicReplyF. It casts its input to TopicReplyResponse and returns the result
 * of the fragment's _lambda$putData$248.
 */
package so.nian.android.main;

import rx.functions.Func1;

import so.nian.android.datareponse.TopicReplyResponse;

final class TopicReplyF$$Lambda$6 implements Func1 {
   private final TopicReplyF arg$1;

   private TopicReplyF$$Lambda$6(TopicReplyF fragment) {
      this.arg$1 = fragment;
   }

   private static Func1 get$Lambda(TopicReplyF fragment) {
      return new TopicReplyF$$Lambda$6(fragment);
   }

   /**
    * Returns a new function on each call, each tied to the fragment given.
    */
   public static Func1 lambdaFactory$(TopicReplyF fragment) {
      return new TopicReplyF$$Lambda$6(fragment);
   }

   @Override
   public Object call(Object value) {
      return this.arg$1._lambda$putData$248((TopicReplyResponse)value);
   }
}
