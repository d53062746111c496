/*
 * Binds one TopicReplyF to RxJava's Action1. Each call passes the received value, cast to
 * TopicReplyResponse, to the fragment's _lambda$putData$252.
 */
package so.nian.android.main;

import rx.functions.Action1;

import so.nian.android.datareponse.TopicReplyResponse;

final class TopicReplyF$$Lambda$10 implements Action1 {
   private final TopicReplyF arg$1;

   private TopicReplyF$$Lambda$10(TopicReplyF fragment) {
      this.arg$1 = fragment;
   }

   private static Action1 get$Lambda(TopicReplyF fragment) {
      return new TopicReplyF$$Lambda$10(fragment);
   }

   /**
    * Returns a fresh wrapper on every call, holding the given fragment.
    */
   public static Action1 lambdaFactory$(TopicReplyF fragment) {
      return new TopicReplyF$$Lambda$10(fragment);
   }

   @Override
   public void call(Object value) {
      this.arg$1._lambda$putData$252((TopicReplyResponse)value);
   }
}
