/*
 * Stateless error handler for the delete request in TopicReplyF$PopMenuClickListener$1.onClick. It
 * passes the Throwable to _lambda$onClick$266, which calls ErrorHelper.handle.
 */
package so.nian.android.main;

import rx.functions.Action1;

final class TopicReplyF$PopMenuClickListener$1$$Lambda$3 implements Action1 {
   /**
    * A single shared instance is used, as nothing is captured.
    */
   private static final TopicReplyF$PopMenuClickListener$1$$Lambda$3 instance = new TopicReplyF$PopMenuClickListener$1$$Lambda$3();

   private TopicReplyF$PopMenuClickListener$1$$Lambda$3() {
   }

   public static Action1 lambdaFactory$() {
      return instance;
   }

   @Override
   public void call(Object value) {
      TopicReplyF$PopMenuClickListener$1._lambda$onClick$266((Throwable)value);
   }
}
