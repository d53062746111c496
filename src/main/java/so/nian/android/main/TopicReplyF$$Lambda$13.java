/*
 * Action1 that forwards each value, cast to BaseResponse, to the captured fragment's
 * _lambda$voteup$255 and returns nothing.
 */
package so.nian.android.main;

import rx.functions.Action1;

import so.nian.android.datareponse.BaseResponse;

final class TopicReplyF$$Lambda$13 implements Action1 {
   /**
    * Fixed when the wrapper is built, so every call reaches the same fragment instance.
    */
   private final TopicReplyF arg$1;

   private TopicReplyF$$Lambda$13(TopicReplyF fragment) {
      this.arg$1 = fragment;
   }

   private static Action1 get$Lambda(TopicReplyF fragment) {
      return new TopicReplyF$$Lambda$13(fragment);
   }

   public static Action1 lambdaFactory$(TopicReplyF fragment) {
      return new TopicReplyF$$Lambda$13(fragment);
   }

   @Override
   public void call(Object value) {
      this.arg$1._lambda$voteup$255((BaseResponse)value);
   }
}
