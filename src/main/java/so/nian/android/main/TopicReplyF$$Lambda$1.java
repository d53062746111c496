/*
 * Wraps a TopicReplyF so that an RxJava stream can deliver each value to its _lambda$getTopic$243
 * method, cast to TopicResponse.
 */
package so.nian.android.main;

import rx.functions.Action1;

import so.nian.android.datareponse.TopicResponse;

final class TopicReplyF$$Lambda$1 implements Action1 {
   private final TopicReplyF arg$1;

   private TopicReplyF$$Lambda$1(TopicReplyF fragment) {
      this.arg$1 = fragment;
   }

   private static Action1 get$Lambda(TopicReplyF fragment) {
      return new TopicReplyF$$Lambda$1(fragment);
   }

   public static Action1 lambdaFactory$(TopicReplyF fragment) {
      return new TopicReplyF$$Lambda$1(fragment);
   }

   @Override
   public void call(Object value) {
      // A value of any other type fails the cast with ClassCastException.
      this.arg$1._lambda$getTopic$243((TopicResponse)value);
   }
}
