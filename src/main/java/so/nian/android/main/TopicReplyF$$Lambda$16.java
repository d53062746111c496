/*
 * Action1 bound to one TopicReplyF that hands each BaseResponse to the fragment's
 * _lambda$voteupCancel$258.
 */
package so.nian.android.main;

import rx.functions.Action1;

import so.nian.android.datareponse.BaseResponse;

final class TopicReplyF$$Lambda$16 implements Action1 {
   private final TopicReplyF arg$1;

   private TopicReplyF$$Lambda$16(TopicReplyF fragment) {
      this.arg$1 = fragment;
   }

   private static Action1 get$Lambda(TopicReplyF fragment) {
      return new TopicReplyF$$Lambda$16(fragment);
   }

   public static Action1 lambdaFactory$(TopicReplyF fragment) {
      return new TopicReplyF$$Lambda$16(fragment);
   }

   @Override
   public void call(Object value) {
      // The cast fails with ClassCastException for values of another type; a null value is passed
      // on as null.
      this.arg$1._lambda$voteupCancel$258((BaseResponse)value);
   }
}
