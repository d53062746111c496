/*
 * Binds one TopicReplyF to RxJava's Func1. Each BaseResponse passed in goes to _lambda$voteup$254,
 * and that method's result becomes this function's return value.
 */
package so.nian.android.main;

import rx.functions.Func1;

import so.nian.android.datareponse.BaseResponse;

final class TopicReplyF$$Lambda$12 implements Func1 {
   private final TopicReplyF arg$1;

   private TopicReplyF$$Lambda$12(TopicReplyF fragment) {
      this.arg$1 = fragment;
   }

   private static Func1 get$Lambda(TopicReplyF fragment) {
      return new TopicReplyF$$Lambda$12(fragment);
   }

   public static Func1 lambdaFactory$(TopicReplyF fragment) {
      return new TopicReplyF$$Lambda$12(fragment);
   }

   @Override
   public Object call(Object value) {
      // The result is returned as Object, so callers see it untyped.
      return this.arg$1._lambda$voteup$254((BaseResponse)value);
   }
}
