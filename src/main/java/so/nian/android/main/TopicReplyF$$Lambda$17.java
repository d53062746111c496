/*
 * Action1 that forwards a Throwable to the captured fragment's _lambda$voteupCancel$259.
 */
package so.nian.android.main;

import rx.functions.Action1;

final class TopicReplyF$$Lambda$17 implements Action1 {
   private final TopicReplyF arg$1;

   private TopicReplyF$$Lambda$17(TopicReplyF fragment) {
      this.arg$1 = fragment;
   }

   private static Action1 get$Lambda(TopicReplyF fragment) {
      return new TopicReplyF$$Lambda$17(fragment);
   }

   public static Action1 lambdaFactory$(TopicReplyF fragment) {
      return new TopicReplyF$$Lambda$17(fragment);
   }

   @Override
   public void call(Object value) {
      // The cast comes first, so a value of the wrong type throws here and the fragment method is
      // never called.
      this.arg$1._lambda$voteupCancel$259((Throwable)value);
   }
}
