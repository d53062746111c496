/*
 * Func1 bound to one TopicReplyF. It casts its input to TopicReplyResponse and returns whatever
 * _lambda$putData$251 on that fragment returns.
 */
package so.nian.android.main;

import rx.functions.Func1;

import so.nian.android.datareponse.TopicReplyResponse;

final class TopicReplyF$$Lambda$9 implements Func1 {
   private final TopicReplyF arg$1;

   private TopicReplyF$$Lambda$9(TopicReplyF fragment) {
      this.arg$1 = fragment;
   }

   private static Func1 get$Lambda(TopicReplyF fragment) {
      return new TopicReplyF$$Lambda$9(fragment);
   }

   public static Func1 lambdaFactory$(TopicReplyF fragment) {
      return new TopicReplyF$$Lambda$9(fragment);
   }

   @Override
   public Object call(Object value) {
      // The result is handed back as a plain Object.
      return this.arg$1._lambda$putData$251((TopicReplyResponse)value);
   }
}
