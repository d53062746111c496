/*
 * Func1 that TopicReplyF$1.onClick uses as the filter on the deleteTopic response. For each
 * BaseResponse it returns the Boolean from the listener's _lambda$onClick$240.
 */
package so.nian.android.main;

import rx.functions.Func1;

import so.nian.android.datareponse.BaseResponse;

final class TopicReplyF$1$$Lambda$1 implements Func1 {
   private final TopicReplyF$1 arg$1;

   private TopicReplyF$1$$Lambda$1(TopicReplyF$1 listener) {
      this.arg$1 = listener;
   }

   private static Func1 get$Lambda(TopicReplyF$1 listener) {
      return new TopicReplyF$1$$Lambda$1(listener);
   }

   public static Func1 lambdaFactory$(TopicReplyF$1 listener) {
      return new TopicReplyF$1$$Lambda$1(listener);
   }

   @Override
   public Object call(Object value) {
      // RxJava's filter drops the response when this yields false, and the success handler then
      // never runs for it.
      return this.arg$1._lambda$onClick$240((BaseResponse)value);
   }
}
