/*
 * Action1 that carries one TopicReplyF and two strings captured when it is made. On each call it
 * passes both strings, in that order, followed by the value cast to TopicDreamResponse, to the
 * fragment's _lambda$loadDream$246.
 */
package so.nian.android.main;

import rx.functions.Action1;

import so.nian.android.datareponse.TopicDreamResponse;

final class TopicReplyF$$Lambda$4 implements Action1 {
   private final TopicReplyF arg$1;
   /**
    * Passed as the first argument to _lambda$loadDream$246, with arg$3 following it.
    */
   private final String arg$2;
   private final String arg$3;

   private TopicReplyF$$Lambda$4(TopicReplyF fragment, String first, String second) {
      this.arg$1 = fragment;
      this.arg$2 = first;
      this.arg$3 = second;
   }

   private static Action1 get$Lambda(TopicReplyF fragment, String first, String second) {
      return new TopicReplyF$$Lambda$4(fragment, first, second);
   }

   public static Action1 lambdaFactory$(TopicReplyF fragment, String first, String second) {
      return new TopicReplyF$$Lambda$4(fragment, first, second);
   }

   @Override
   public void call(Object value) {
      this.arg$1._lambda$loadDream$246(this.arg$2, this.arg$3, (TopicDreamResponse)value);
   }
}
