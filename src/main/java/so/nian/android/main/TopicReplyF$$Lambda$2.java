/*
 * Action1 that delivers a Throwable to the captured fragment's _lambda$getTopic$244.
 */
package so.nian.android.main;

import rx.functions.Action1;

final class TopicReplyF$$Lambda$2 implements Action1 {
   /**
    * The fragment that receives every call; it is set once and never replaced.
    */
   private final TopicReplyF arg$1;

   private TopicReplyF$$Lambda$2(TopicReplyF fragment) {
      this.arg$1 = fragment;
   }

   private static Action1 get$Lambda(TopicReplyF fragment) {
      return new TopicReplyF$$Lambda$2(fragment);
   }

   public static Action1 lambdaFactory$(TopicReplyF fragment) {
      return new TopicReplyF$$Lambda$2(fragment);
   }

   @Override
   public void call(Object value) {
      // Input of the wrong type throws ClassCastException before the fragment method runs.
      this.arg$1._lambda$getTopic$244((Throwable)value);
   }
}
