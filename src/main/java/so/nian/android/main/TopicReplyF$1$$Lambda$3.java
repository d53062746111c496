/*
 * Stateless error handler for the delete request in TopicReplyF$1.onClick. It sends the Throwable
 * to the static _lambda$onClick$242.
 */
package so.nian.android.main;

import rx.functions.Action1;

final class TopicReplyF$1$$Lambda$3 implements Action1 {
   /**
    * One shared instance is enough, since nothing is captured.
    */
   private static final TopicReplyF$1$$Lambda$3 instance = new TopicReplyF$1$$Lambda$3();

   private TopicReplyF$1$$Lambda$3() {
   }

   public static Action1 lambdaFactory$() {
      return instance;
   }

   @Override
   public void call(Object value) {
      TopicReplyF$1._lambda$onClick$242((Throwable)value);
   }
}
