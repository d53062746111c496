/*
 * Action1 with no state that passes a Throwable to the static TopicReplyF._lambda$loadDream$247.
 */
package so.nian.android.main;

import rx.functions.Action1;

final class TopicReplyF$$Lambda$5 implements Action1 {
   /**
    * Nothing is captured, so one shared instance serves every caller of lambdaFactory$.
    */
   private static final TopicReplyF$$Lambda$5 instance = new TopicReplyF$$Lambda$5();

   private TopicReplyF$$Lambda$5() {
   }

   public static Action1 lambdaFactory$() {
      return instance;
   }

   @Override
   public void call(Object value) {
      TopicReplyF._lambda$loadDream$247((Throwable)value);
   }
}
