/*
 * Func1 bound to one TopicReplyF. The input is cast to TopicDreamResponse, and the result of the
 * fragment's _lambda$loadDream$245 is returned unchanged.
 */
package so.nian.android.main;

import rx.functions.Func1;

import so.nian.android.datareponse.TopicDreamResponse;

final class TopicReplyF$$Lambda$3 implements Func1 {
   private final TopicReplyF arg$1;

   private TopicReplyF$$Lambda$3(TopicReplyF fragment) {
      this.arg$1 = fragment;
   }

   private static Func1 get$Lambda(TopicReplyF fragment) {
      return new TopicReplyF$$Lambda$3(fragment);
   }

   public static Func1 lambdaFactory$(TopicReplyF fragment) {
      return new TopicReplyF$$Lambda$3(fragment);
   }

   @Override
   public Object call(Object value) {
      // An input that is not a TopicDreamResponse throws ClassCastException instead of returning.
      return this.arg$1._lambda$loadDream$245((TopicDreamResponse)value);
   }
}
