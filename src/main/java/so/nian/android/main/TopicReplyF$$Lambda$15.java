/*
 * Func1 bound to one TopicReplyF. It casts its input to BaseResponse and returns whatever
 * _lambda$voteupCancel$257 on that fragment returns.
 */
package so.nian.android.main;

import rx.functions.Func1;

import so.nian.android.datareponse.BaseResponse;

final class TopicReplyF$$Lambda$15 implements Func1 {
   private final TopicReplyF arg$1;

   private TopicReplyF$$Lambda$15(TopicReplyF fragment) {
      this.arg$1 = fragment;
   }

   private static Func1 get$Lambda(TopicReplyF fragment) {
      return new TopicReplyF$$Lambda$15(fragment);
   }

   /**
    * Creates a new function object on each call, capturing the fragment given.
    */
   public static Func1 lambdaFactory$(TopicReplyF fragment) {
      return new TopicReplyF$$Lambda$15(fragment);
   }

   @Override
   public Object call(Object value) {
      return this.arg$1._lambda$voteupCancel$257((BaseResponse)value);
   }
}
