/*
 * Action1 bound to one TopicReplyF that hands each value, cast to BaseResponse, to the fragment's
 * _lambda$votedownCancel$262.
 */
package so.nian.android.main;

import rx.functions.Action1;

import so.nian.android.datareponse.BaseResponse;

final class TopicReplyF$$Lambda$20 implements Action1 {
   private final TopicReplyF arg$1;

   private TopicReplyF$$Lambda$20(TopicReplyF fragment) {
      this.arg$1 = fragment;
   }

   private static Action1 get$Lambda(TopicReplyF fragment) {
      return new TopicReplyF$$Lambda$20(fragment);
   }

   public static Action1 lambdaFactory$(TopicReplyF fragment) {
      return new TopicReplyF$$Lambda$20(fragment);
   }

   @Override
   public void call(Object value) {
      // Values that are not BaseResponse fail the cast; null is forwarded as null.
      this.arg$1._lambda$votedownCancel$262((BaseResponse)value);
   }
}
