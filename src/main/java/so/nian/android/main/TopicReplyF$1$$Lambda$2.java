/*
 * Action1 passed to subscribe in TopicReplyF$1.onClick as the success handler. It hands each
 * BaseResponse that passed the filter to _lambda$onClick$241.
 */
package so.nian.android.main;

import rx.functions.Action1;

import so.nian.android.datareponse.BaseResponse;

final class TopicReplyF$1$$Lambda$2 implements Action1 {
   private final TopicReplyF$1 arg$1;

   private TopicReplyF$1$$Lambda$2(TopicReplyF$1 listener) {
      this.arg$1 = listener;
   }

   private static Action1 get$Lambda(TopicReplyF$1 listener) {
      return new TopicReplyF$1$$Lambda$2(listener);
   }

   public static Action1 lambdaFactory$(TopicReplyF$1 listener) {
      return new TopicReplyF$1$$Lambda$2(listener);
   }

   @Override
   public void call(Object value) {
      // Reached only for responses that the filter kept.
      this.arg$1._lambda$onClick$241((BaseResponse)value);
   }
}
