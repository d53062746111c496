/*
 * Success handler subscribed in TopicReplyF$PopMenuClickListener$1.onClick. Each BaseResponse that
 * passed the filter is forwarded to _lambda$onClick$265, which calls the fragment's
 * toNotifyDelTopicReply.
 */
package so.nian.android.main;

import rx.functions.Action1;

import so.nian.android.datareponse.BaseResponse;

final class TopicReplyF$PopMenuClickListener$1$$Lambda$2 implements Action1 {
   private final TopicReplyF$PopMenuClickListener$1 arg$1;

   private TopicReplyF$PopMenuClickListener$1$$Lambda$2(TopicReplyF$PopMenuClickListener$1 listener) {
      this.arg$1 = listener;
   }

   private static Action1 get$Lambda(TopicReplyF$PopMenuClickListener$1 listener) {
      return new TopicReplyF$PopMenuClickListener$1$$Lambda$2(listener);
   }

   public static Action1 lambdaFactory$(TopicReplyF$PopMenuClickListener$1 listener) {
      return new TopicReplyF$PopMenuClickListener$1$$Lambda$2(listener);
   }

   @Override
   public void call(Object value) {
      // Runs on the Android main thread, because the request is observed there before it is
      // filtered.
      this.arg$1._lambda$onClick$265((BaseResponse)value);
   }
}
