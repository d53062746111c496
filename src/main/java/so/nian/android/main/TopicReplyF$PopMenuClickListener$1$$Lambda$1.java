/*
 * Func1 used as the filter in TopicReplyF$PopMenuClickListener$1.onClick. Each BaseResponse goes
 * to _lambda$onClick$264, which returns the Boolean from TopicReplyF.access$200 for the enclosing
 * fragment.
 */
package so.nian.android.main;

import rx.functions.Func1;

import so.nian.android.datareponse.BaseResponse;

final class TopicReplyF$PopMenuClickListener$1$$Lambda$1 implements Func1 {
   private final TopicReplyF$PopMenuClickListener$1 arg$1;

   private TopicReplyF$PopMenuClickListener$1$$Lambda$1(TopicReplyF$PopMenuClickListener$1 listener) {
      this.arg$1 = listener;
   }

   private static Func1 get$Lambda(TopicReplyF$PopMenuClickListener$1 listener) {
      return new TopicReplyF$PopMenuClickListener$1$$Lambda$1(listener);
   }

   public static Func1 lambdaFactory$(TopicReplyF$PopMenuClickListener$1 listener) {
      return new TopicReplyF$PopMenuClickListener$1$$Lambda$1(listener);
   }

   @Override
   public Object call(Object value) {
      // A false result makes filter drop the response, so toNotifyDelTopicReply is not called for
      // it.
      return this.arg$1._lambda$onClick$264((BaseResponse)value);
   }
}
