/*
 * Action1 bound to one TopicReplyF that passes each received value, as a BaseResponse, to its
 * _lambda$votedown$260.
 */
package so.nian.android.main;

import rx.functions.Action1;

import so.nian.android.datareponse.BaseResponse;

final class TopicReplyF$$Lambda$18 implements Action1 {
   private final TopicReplyF arg$1;

   private TopicReplyF$$Lambda$18(TopicReplyF fragment) {
      this.arg$1 = fragment;
   }

   private static Action1 get$Lambda(TopicReplyF fragment) {
      return new TopicReplyF$$Lambda$18(fragment);
   }

   /**
    * Each call yields a distinct wrapper; two wrappers made for the same fragment still forward to
    * that one fragment.
    */
   public static Action1 lambdaFactory$(TopicReplyF fragment) {
      return new TopicReplyF$$Lambda$18(fragment);
   }

   @Override
   public void call(Object value) {
      this.arg$1._lambda$votedown$260((BaseResponse)value);
   }
}
